/*
 * Shows the about page: after the views are bound it sets the action bar, loads the remote about
 * URL into a JavaScript-enabled WebView, and shows the service phone from InitInfo underlined.
 */
package cn.selmenex.hm.pai.activity;

import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.widget.HMActionBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {

    @ViewById
    HMActionBar action_bar;
    @ViewById
    WebView wv_content;
    @ViewById
    TextView tv_contact;
    @AfterViews
    public void setEntity(){
        setActionBar();
        String url = HMApplication.getRemoteInterfaceUrl(Constants.ABOUTUS_URL_SUFFIX);
        // A null URL means InitInfo was not loaded and a toast has already appeared, so the page
        // stays empty and the phone line is not set.
        if (TextUtils.isEmpty(url)){
            return;
        }
            wv_content.getSettings().setJavaScriptEnabled(true);
            wv_content.loadUrl(url);
            tv_contact.setText(Html.fromHtml("<u>全国服务电话："+HMApplication.getInitInfo().sys_service_phone+"</u>"));
    }

    private void setActionBar(){
        action_bar.setTitle("设置");
        action_bar.setLeftImageResource(R.drawable.common_back_icon);
    }
}
