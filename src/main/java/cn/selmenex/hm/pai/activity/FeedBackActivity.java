/*
 * Sends the user's feedback text to the server's advice endpoint and closes the screen once the
 * request succeeds. The layout and the action_bar and et_content fields are bound by the
 * AndroidAnnotations generated subclass, so setup that touches views runs in onAfterViews rather
 * than onCreate. Tapping the action bar's right text calls submit, which trims and validates the
 * text, resolves the URL, and posts the token and content.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 描述：意见反馈
 */

@EActivity(R.layout.activity_feedback)
public class FeedBackActivity extends BaseActivity{
	private static String tag = FeedBackActivity.class.getSimpleName();
	private Context context;

	/**
	 * The field name matches the view id that the annotation binds it to.
	 */
	@ViewById
	HMActionBar action_bar;

	@ViewById
	EditText et_content;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
	}

	@AfterViews
	void onAfterViews() {
		setActionBar();
	}

	public void submit(){
		String content = et_content.getText().toString().trim();

		// Because of the trim above, whitespace-only input is rejected here as empty.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.simpleToast(context, "请输入意见");
		} else {
			String url = HMApplication.getRemoteInterfaceUrl(Constants.ADVICE_ADD_URL_SUFFIX);
			// A missing URL and a missing logged-in user both produce the same "请检查网络" toast and
			// send no request.
			if (url != null && !"".equals(url)) {
				if (HMApplication.getCurrentUser() == null) {
					ToastUtil.simpleToast(context, "请检查网络");
				} else {
					Map<String,String> params = new HashMap<String, String>();
					// The token of the logged-in user, checked non-null just above, identifies the
					// sender.
					params.put("token",HMApplication.getCurrentUser().getToken());
					params.put("content",content);
					HttpUtil.loadJsonObject(url, params, "意见反馈", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
						@Override
						public void onSuccess(JSONObject data) {
							// Calling super first keeps the shared listener's default success
							// handling before the toast and finish.
							super.onSuccess(data);
							ToastUtil.simpleToastCenter(FeedBackActivity.this.context,"意见提交成功");
							FeedBackActivity.this.finish();
						}
					});
				}
			} else {
				ToastUtil.simpleToast(context, "请检查网络");
			}
		}
	}

	/**
	 * 意见反馈 - actionBar
	 */
	private void setActionBar(){
		action_bar.setTitle("意见反馈");
		action_bar.setLeftImageResource(R.drawable.common_back_icon);
		action_bar.setRightText("提交");
		/**
		 * 提交监听器
		 */
		action_bar.setRightViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
}
