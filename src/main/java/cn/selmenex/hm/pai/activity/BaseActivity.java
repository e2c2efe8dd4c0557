/*
 * Gives every screen a context field that points at the screen itself.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens. Subclasses that do not declare their own context field read this
 * one, which is set to the activity itself in onCreate.
 */
public class BaseActivity extends FragmentActivity {
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so subclasses can use context once their own onCreate has
		// called super.
		context = this;
	}
}
