/*
 * A title bar built entirely in code inside a RelativeLayout. It holds a centred single-line title
 * plus a left and a right horizontal group, each centred vertically. init creates every child
 * once, with all side views GONE. The public setters fill a view and make it visible, and the
 * listener setters attach click handlers. All children exist once construction ends, so any setter
 * can be called after that.
 */
package cn.selmenex.hm.pai.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏: a title in the middle, a text and an image on the left, and on the right a text and two
 * images. Each side element stays hidden until it is set. The left image finishes the Activity the
 * bar sits in unless another listener is set for it.
 * <p>
 * Left to right: [left text][left image] ... title ... [right text][right image 2][right image].
 */
public class HMActionBar extends RelativeLayout {

    /**
     * Shared by the title and the side texts.
     */
    private static final int TEXT_COLOR = Color.parseColor("#2f2f2f");

    private TextView tv_title;
    private LinearLayout ll_left;
    private TextView tv_left;
    private ImageView img_left;
    private LinearLayout ll_right;
    private TextView tv_right;
    private ImageView img_right2;
    private ImageView img_right;

    public HMActionBar(Context context) {
        super(context);
        init(context);
    }

    public HMActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HMActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // A background or height from the layout wins; these apply only when it gives none.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        // The minimum height is 48dp, which is 96px at density 2.0.
        setMinimumHeight(dp(48));

        ll_left = new LinearLayout(context);
        ll_left.setOrientation(LinearLayout.HORIZONTAL);
        ll_left.setGravity(Gravity.CENTER_VERTICAL);
        // The left group hugs the left edge and is centred vertically. Its children sit in one row
        // in the order they are added.
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(ll_left, leftParams);

        tv_left = newSideText(context);
        // The left text has no right padding, so it sits right next to the left image.
        tv_left.setPadding(dp(12), dp(10), 0, dp(10));
        ll_left.addView(tv_left, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        img_left = newSideImage(context);
        ll_left.addView(img_left, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Default back action: it walks the context chain to the hosting Activity and finishes it.
        // If no Activity is found, it does nothing.
        img_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });

        ll_right = new LinearLayout(context);
        ll_right.setOrientation(LinearLayout.HORIZONTAL);
        ll_right.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(ll_right, rightParams);

        tv_right = newSideText(context);
        // The right text is padded on both sides, so 12dp keeps it off the right edge when no
        // image follows it.
        tv_right.setPadding(dp(12), dp(10), dp(12), dp(10));
        ll_right.addView(tv_right, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // img_right2 is added before img_right, so it sits to the left of it. Both start hidden.
        img_right2 = newSideImage(context);
        ll_right.addView(img_right2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        img_right = newSideImage(context);
        ll_right.addView(img_right, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The title is added last, so it is drawn on top of the side groups wherever they overlap.
        tv_title = new TextView(context);
        tv_title.setTextColor(TEXT_COLOR);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_title.setGravity(Gravity.CENTER);
        // The title stays on one line with an end ellipsis, so an over-long title is cut short
        // with "…" inside its margins.
        tv_title.setSingleLine(true);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // Keeps a long title clear of the side elements.
        titleParams.leftMargin = dp(80);
        titleParams.rightMargin = dp(80);
        addView(tv_title, titleParams);
    }

    private TextView newSideText(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setVisibility(GONE);
        return textView;
    }

    private ImageView newSideImage(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // 12dp on the sides and 10dp above and below give each icon a tap area larger than the
        // image.
        imageView.setPadding(dp(12), dp(10), dp(12), dp(10));
        imageView.setVisibility(GONE);
        return imageView;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel. For example, 12dp at density 1.5 is 18.5 before the cast,
        // which gives 18.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The Activity the bar was inflated in, looking through context wrappers; null if none.
     */
    private Activity findActivity() {
        Context context = getContext();
        // A themed or otherwise wrapped context is unwrapped one level at a time. The loop stops
        // when an Activity appears or when it reaches a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setTitle(String title) {
        // Unlike the side setters, this leaves visibility alone, because the title view is never
        // hidden.
        tv_title.setText(title);
    }

    public void setLeftText(String text) {
        tv_left.setText(text);
        // The text stays visible from now on. An empty string still shows the padded view.
        tv_left.setVisibility(VISIBLE);
    }

    public void setLeftImageResource(int resId) {
        img_left.setImageResource(resId);
        img_left.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        tv_right.setText(text);
        tv_right.setVisibility(VISIBLE);
    }

    public void setRightImageResource(int resId) {
        img_right.setImageResource(resId);
        img_right.setVisibility(VISIBLE);
    }

    public void setRightImageResource2(int resId) {
        img_right2.setImageResource(resId);
        img_right2.setVisibility(VISIBLE);
    }

    /**
     * Replaces the default back action of the left image.
     */
    public void setLeftImageOnClickListener(OnClickListener listener) {
        img_left.setOnClickListener(listener);
    }

    public void setLeftTextOnClickListener(OnClickListener listener) {
        // A TextView is not clickable until a listener is set, and setOnClickListener makes it
        // clickable.
        tv_left.setOnClickListener(listener);
    }

    public void setRightTextOnClickListener(OnClickListener listener) {
        tv_right.setOnClickListener(listener);
    }

    /**
     * The whole right part; taps on the right images go to their own listeners when those are
     * set.
     */
    public void setRightViewOnClickListener(OnClickListener listener) {
        // The same applies to the right text: once it has its own listener, taps on it no longer
        // reach this one.
        ll_right.setOnClickListener(listener);
    }

    public void setRightViewImageOnClickListener(OnClickListener listener) {
        img_right.setOnClickListener(listener);
    }

    public void setRightViewImageOnClickListener2(OnClickListener listener) {
        img_right2.setOnClickListener(listener);
    }
}
