/*
 * Provides a settings screen that shows the cache size and app version, and keeps a switch in step
 * with the stored image-only-on-wifi preference. It also handles row taps: dialing customer
 * service, confirming logout, clearing the cache, opening an app market, checking for a newer
 * version, and opening the about and feedback screens. onCreate stores the context that every
 * handler uses. onAfterViews runs once the annotated views are bound: it sets the switch from the
 * saved preference, attaches its listener, and fills in the text labels. The update check compares
 * the installed version name with a value from HMApplication's init info and, when they differ,
 * posts a notification that starts UpdateService with the update url.
 */
package cn.selmenex.hm.pai.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.LoginUtil;
import cn.selmenex.hm.pai.service.UpdateService;
import cn.selmenex.hm.pai.util.AppMarketUtil;
import cn.selmenex.hm.pai.util.DataCleanManager;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.util.Version;
import cn.selmenex.hm.pai.widget.CommonDialog;
import cn.selmenex.hm.pai.widget.HMActionBar;
import cn.selmenex.hm.pai.widget.MySwitchButton;
import cn.selmenex.hm.pai.widget.OnSwitchListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    private static String tag = SettingActivity.class.getSimpleName();
    /**
     * Assigned to this in onCreate; the dialogs, utilities and intents below all read it, so the
     * handlers depend on onCreate having run first.
     */
    private Context context;

    @ViewById
    HMActionBar action_bar;
    @ViewById
    MySwitchButton swt_wifi_image;
    @ViewById
    TextView tv_cache_size;
    @ViewById
    TextView tv_current_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }


    @Click(R.id.rl_customer_service)
    public void customerServiceBtnClickHandler(){
        // Read when the row is tapped and captured as final, so the number dialed by the positive
        // button is the same one shown as the dialog message.
        final String sys_service_phone = HMApplication.getInitInfo().sys_service_phone;
        CommonDialog.Builder customBuilder = new CommonDialog.Builder(context);
        customBuilder.setMessage(sys_service_phone)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL places the call directly rather than opening the dialer,
                        // which requires the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sys_service_phone));
                        startActivity(intent);
                    }
                });
        customBuilder.create().show();

    }

    @Click(R.id.btn_client_logout)
    public void clientLogoutBtnClickHandler(){
        CommonDialog.Builder customBuilder = new CommonDialog.Builder(context);
        customBuilder.setMessage("确定要退出软件？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before logout runs, so it is closed before
                        // LoginUtil.logout starts its work.
                        dialog.dismiss();
                        LoginUtil.logout(context);
                    }
                });
        customBuilder.create().show();


    }

    @Click(R.id.rl_clear_cache)
    public void clearCacheBtnClickHandler(){
        DataCleanManager.cleanCache(context);
        ToastUtil.showToastwithImage(context, "清除成功", R.drawable.icon_sure);
        // The label is set to a fixed "0 M" instead of being measured again; note that setEntity
        // writes the size with no space before the M.
        tv_cache_size.setText("0 M");
    }

    @Click(R.id.rl_grade)
    public void gradeBtnClickHandler(){
        Intent i = AppMarketUtil.getIntent(context);
        // The market intent is started only when AppMarketUtil.judge returns false for it.
        if(!AppMarketUtil.judge(context,i)){
            startActivity(i);
        }
    }

    @Click(R.id.rl_check_upgrade)
    public void checkUpgradeBtnClickHandler(){
        /** 检测版本号,如果和最新版本相同那么只提示已是最新版本 */
        if(!Version.getVersionName(context).equals(HMApplication.getInitInfo().android_last_version)){
            // The ticker, title and content texts are all built by adding fixed text before or
            // after the app_name string resource.
            String tickerText = context.getResources().getText(R.string.app_name)
                    .toString()+"发现新版本，建议您更新！";
            String title = context.getResources().getText(R.string.app_name)
                    .toString()+"更新";
            String content = "点击更新"+
                    context.getResources().getText(R.string.app_name)
                            .toString();
            int icon = R.drawable.ic_launcher;

            Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());

            Intent updateinte = new Intent(context,UpdateService.class);
            String url = HMApplication.getInitInfo().getAndroid_update_url();

            updateinte.putExtra("url", url);

            // Request code 0 with FLAG_UPDATE_CURRENT means a later check with the same target
            // replaces the stored extras, so tapping the notification uses the most recent url.
            PendingIntent pendingIntent = PendingIntent.getService(context,
                    0, updateinte, PendingIntent.FLAG_UPDATE_CURRENT);


            notification.setLatestEventInfo(context, title, content, pendingIntent);
            notification.defaults = Notification.DEFAULT_SOUND;
            // Assigning here, rather than combining with |=, leaves FLAG_AUTO_CANCEL as the only
            // flag, so the notification is removed once it is tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 101 makes repeated checks replace one notification instead of stacking
            // several.
            manager.notify(101, notification);
        } else {
            // Reached only when the installed version name equals android_last_version exactly, as
            // a string.
            ToastUtil.simpleToast(context, "已是最新版本");
        }
    }

    @Click(R.id.rl_about_us)
    public void aboutUsBtnClickHandler(){
        Intent intent = new Intent(context,AboutUsActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.rl_feed_back)
    public void feedBackBtnClickHandler(){
        Intent intent = new Intent(context,FeedBackActivity_.class);
        startActivity(intent);
    }

    /**
     * 初始化数据
     */
    @AfterViews
    void onAfterViews() {
        setActionBar();
        // In both branches the switch state and its image are set together, so the drawn switch
        // matches the stored preference.
        boolean bool = HMApplication.getInstance().getSpUtil().getImageOnlyWifi();
        if (bool) {
            swt_wifi_image.setSwitchState(true);
            swt_wifi_image.setImageResource(R.drawable.icon_switch_on,R.drawable.icon_switch_round);
        } else {
            swt_wifi_image.setSwitchState(false);
            swt_wifi_image.setImageResource(R.drawable.icon_switch_off,R.drawable.icon_switch_round);
        }
        // The listener is attached only after the initial state and image have been set.
        setListeners();
        setEntity();
    }


    public void setEntity(){
        // The total cache size is shown with "M" appended directly.
        tv_cache_size.setText(DataCleanManager.getTotalCacheSize(context)+"M");
        tv_current_version.setText(Version.getVersionName(context));
    }

    public void setListeners() {
        swt_wifi_image.setOnSwitchStateListener(new OnSwitchListener() {
            @Override
            public void onSwitched(boolean isSwitchOn) {
                // Each toggle updates the switch image and persists the new value to SpUtil in the
                // same branch, so the next onAfterViews reads it back.
                if (isSwitchOn) {
                    swt_wifi_image.setImageResource(R.drawable.icon_switch_on,R.drawable.icon_switch_round);
                    HMApplication.getInstance().getSpUtil().setImageOnlyWifi(true);
                } else {
                    swt_wifi_image.setImageResource(R.drawable.icon_switch_off,R.drawable.icon_switch_round);
                    HMApplication.getInstance().getSpUtil().setImageOnlyWifi(false);
                }

            }
        });
    }

    private void setActionBar() {
        action_bar.setTitle("设置");
        action_bar.setLeftImageResource(R.drawable.common_back_icon);
    }

}
