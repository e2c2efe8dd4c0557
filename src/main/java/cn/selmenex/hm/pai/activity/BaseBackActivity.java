/*
 * Base activity that opens the app's private preferences with an editor, registers itself with
 * AppManager from onCreate to onDestroy, and makes the back key a double press: the first press
 * shows a "press once more to exit" toast, and a second press within two seconds ends the process.
 */
package cn.selmenex.hm.pai.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.selmenex.hm.pai.AppManager;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.ToastUtil;

public class BaseBackActivity extends BaseActivity {
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press show
	 * it.
	 */
	private long exitTime = 0l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences(Constants.PREFERENCE_NAME, MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Example: presses at 10000 ms and 11500 ms are 1500 ms apart, so the second one
			// exits; at 12500 ms it would show the toast and reset the time.
			if (System.currentTimeMillis() - exitTime > 2000) {
				ToastUtil.simpleToast(getApplicationContext(), "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
