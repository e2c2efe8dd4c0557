/*
 * Shows short toasts in several forms: plain text at the bottom, plain text in the centre, a fixed
 * network notice, and an icon above text in a view built in code. Each method returns without
 * showing anything on a null context, and every toast uses LENGTH_SHORT.
 */
package cn.selmenex.hm.pai.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtil {

	/**
	 * 普通提示，显示在屏幕下方
	 */
	public static void simpleToast(Context context, String text) {
		// Some listeners are built without a context; there is then nothing to show the toast on.
		if (context == null) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示在屏幕中间的提示
	 */
	public static void simpleToastCenter(Context context, String text) {
		if (context == null) {
			return;
		}
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// Offsets of zero keep the toast exactly centred, so only the gravity differs from the
		// default toast.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 网络不可用时的提示
	 */
	public static void checkNetToast(Context context) {
		// This goes through simpleToast, so a null context is ignored the same way.
		simpleToast(context, "请检查网络");
	}

	/**
	 * 带图标的提示，图标在文字上方，整体显示在屏幕中间
	 * 
	 * @param drawableRes 图标的资源id
	 */
	public static void showToastwithImage(Context context, String text, int drawableRes) {
		if (context == null) {
			return;
		}
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 16dp to pixels, rounding to the nearest pixel. At density 2.0 this gives 32px,
		// so the box gets 64px on each side and 32px above and below.
		int padding = (int) (16 * density + 0.5f);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding * 2, padding, padding * 2, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#b3000000"));
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);

		ImageView imageView = new ImageView(context);
		imageView.setImageResource(drawableRes);
		layout.addView(imageView);

		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(15);
		textView.setGravity(Gravity.CENTER);
		// Half the padding separates the text from the icon, which is 16px at density 2.0.
		textView.setPadding(0, padding / 2, 0, 0);
		layout.addView(textView);

		// A toast created with new Toast has no view, so setView must come before show or show
		// throws.
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
