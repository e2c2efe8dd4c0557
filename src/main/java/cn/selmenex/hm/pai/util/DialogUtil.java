/*
 * Shows the app's reusable dialogs: bottom sheets with two choices, a centered message dialog, a
 * timed payment-success notice and an appointment-cancel form. Most bottom-sheet builders pass the
 * dialog through setSizeAndPosition before show, which pins it to the bottom edge at 95% of screen
 * width. Several methods cast the given Context to Activity, so callers must pass an Activity or a
 * ClassCastException is thrown. The photo pickers start other activities for a result, so the
 * calling Activity must handle onActivityResult with the matching request codes.
 */
package cn.selmenex.hm.pai.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.BillUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.entity.Order;
import cn.selmenex.hm.pai.widget.AppointmentCancelDialog;
import cn.selmenex.hm.pai.widget.CommonBottomDialog;
import cn.selmenex.hm.pai.widget.CommonDialog;
import cn.selmenex.hm.pai.widget.PaySuccessDialog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.hybridsquad.android.library.CropHelper;

public class DialogUtil {


	/**
	 * Edits the dialog window's layout attributes in place, so it is called after create and
	 * before show in every caller here.
	 */
	public static void setSizeAndPosition(Activity activity, Dialog dialog) {
		Window win = dialog.getWindow();
		WindowManager manager = activity.getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = win.getAttributes();
		//锁定为底部居中显示
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // verticalMargin is a fraction of the container height, so with bottom gravity a 1920 px
        // tall screen lifts the dialog by about 19 px.
        layoutParams.verticalMargin = 0.01f;
		// Width is truncated to an int, for example a 1080 px wide display gives 1026 px.
		layoutParams.width = (int) (display.getWidth() * 0.95);  //设置dialog的宽度为当前手机屏幕宽度的95%
	}
	
	/**
	 * Each button dismisses the sheet first and then hands the Context to PhotoUtils to start the
	 * camera or the gallery.
	 */
	public static void callOutPhotoSelectorDialog(final Context context){
		CommonBottomDialog.Builder customBuilder = new CommonBottomDialog.Builder(context);
        customBuilder.setTitan("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PhotoUtils.captureImage(context);
            }
        })
                .setZous("从相册选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PhotoUtils.systemPhoto(context);
                    }
                });
        CommonBottomDialog dialog = customBuilder.create();
		setSizeAndPosition((Activity) context, dialog);
		dialog.show();
	}

	/**
	 * Unlike callOutPhotoSelectorDialog, the camera result comes back through
	 * CropHelper.REQUEST_CAMERA and the gallery result through album's request code.
	 */
	public static void callOutPhotoSelectorDialog2(final Context context){
		CommonBottomDialog.Builder customBuilder = new CommonBottomDialog.Builder(context);
		customBuilder.setTitan("拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The capture target is a new file under external storage, and its URI is written
				// into the shared Constants.mCropParams before the intent is built from it.
				Constants.mCropParams.uri = Uri.fromFile(new File(FileUtil.getFilePathInExternalStorageDirectory()));
				Intent intent= CropHelper.buildCaptureIntent(Constants.mCropParams.uri);
				((Activity)context).startActivityForResult(intent, CropHelper.REQUEST_CAMERA);

			}
		})
				.setZous("从相册选择", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Constants.mCropParams.uri = Uri.fromFile(new File(FileUtil.getFilePathInExternalStorageDirectory()));
						DialogUtil.album((Activity)context);

					}
				});
		CommonBottomDialog dialog = customBuilder.create();
		setSizeAndPosition((Activity) context, dialog);
		dialog.show();
	}




	/**
	 * Starts the system image picker, and the chosen image comes back to onActivityResult of this
	 * Activity with request code 127, which the caller must check for.
	 */
	public static void album(Activity context) {
		Intent intent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		context.startActivityForResult(intent,127);
	}
	
	/**
	 * Two-button bottom sheet: each wrapper runs the caller's listener, if it is not null, and
	 * then always dismisses the sheet.
	 */
	public static void buildVerDialog2Btn(final Context context, String titanTitle, String zousTitle, final DialogInterface.OnClickListener titanOnClickListener, final DialogInterface.OnClickListener zousOnClickListener) {
		CommonBottomDialog.Builder customBuilder = new CommonBottomDialog.Builder(context);
        customBuilder.setTitan(titanTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if (titanOnClickListener != null) {
            		titanOnClickListener.onClick(dialog, which);
				}
                dialog.dismiss();
            }
        })
                .setZous(zousTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	if (zousOnClickListener != null) {
                    		zousOnClickListener.onClick(dialog, which);
        				}
                    	dialog.dismiss();
                    }
                });
        CommonBottomDialog dialog = customBuilder.create();
		setSizeAndPosition((Activity) context, dialog);
		dialog.show();
	}
	
	/**
	 * Centered message dialog where titan becomes the negative button and zous the positive one;
	 * these wrappers skip null listeners and do not call dismiss themselves.
	 */
	public static void buildHorDialog2Btn(Context context, String message, String titanTitle, String zousTitle, final DialogInterface.OnClickListener titanOnClickListener, final DialogInterface.OnClickListener zousOnClickListener) {
		CommonDialog.Builder customBuilder = new CommonDialog.Builder(context);
		customBuilder.setMessage(message)
		.setNegativeButton(titanTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (titanOnClickListener != null) {
					titanOnClickListener.onClick(dialog, which);
				}
			}
		}).setPositiveButton(zousTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (zousOnClickListener != null) {
					zousOnClickListener.onClick(dialog, which);
				}
			}
		});
		customBuilder.create().show();
	}


	/**
	 * Shows the success dialog, then after 2000 ms dismisses it and finishes the calling Activity,
	 * so the screen closes without user action.
	 */
	public static void paySuccessDialog(final Context context) {
		PaySuccessDialog.Builder builder = new PaySuccessDialog.Builder(context);
		final Dialog dialog = builder.create();
		dialog.show();
		// A new Timer is made for each call and cancelled inside its own task, so its thread stops
		// after the single run.
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				dialog.dismiss();
				t.cancel();
				((Activity)context).finish();
			}
		},2000);//启动定时器，延迟时间
	}

	/**
	 * Male and female choices are forwarded to the listeners with no dismiss in the wrappers, and
	 * a null listener makes that button do nothing here.
	 */
	public static void sexDialog(Context context, final DialogInterface.OnClickListener maleClickListener, final DialogInterface.OnClickListener femaleClickListner) {
		CommonBottomDialog.Builder customBuilder = new CommonBottomDialog.Builder(context);
		customBuilder.setTitan("男", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (maleClickListener != null) {
					maleClickListener.onClick(dialog, which);
				}
			}
		})
				.setZous("女", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (femaleClickListner != null) {
							femaleClickListner.onClick(dialog, which);
						}
					}
				});
		CommonBottomDialog dialog = customBuilder.create();
		setSizeAndPosition((Activity) context, dialog);
		dialog.show();
	}

	/**
	 * Sends a cancel request with the typed reason and, on success, greys out and disables
	 * btn_submit so the same order cannot be cancelled again from it.
	 */
	public static void cancelAppointDialog(final Context context, final Order order, final Button btn_submit) {
		final AppointmentCancelDialog.Builder builder = new AppointmentCancelDialog.Builder(context);
		builder.setTitanOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String reason = builder.getReason();
				// An empty or null reason shows a toast and leaves the dialog open so the user can
				// type one.
				if (TextUtils.isEmpty(reason)) {
					ToastUtil.simpleToastCenter(context,"请填写取消原因");
				} else {
					// The order id is turned into a string by concatenation with an empty string
					// before it is sent.
					BillUtil.cancelAppointment(context, order.id + "", reason, new OnSuccessListener<String>() {
						@Override
						public void onSuccess(String s) {
							ToastUtil.simpleToast(context, "取消成功");
							btn_submit.setBackgroundColor(context.getResources().getColor(R.color.text_color_c));
							btn_submit.setClickable(false);
						}
					});
					// The dialog closes as soon as the request is sent, before any reply, and only
					// the success callback changes the button.
					dialog.dismiss();
				}
			}
		});
		final Dialog dialog = builder.create();
		// A touch outside the dialog closes it without sending anything.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

}
