/*
 * Replaces whatever fragment sits in the container resid with the given one, after setting its
 * arguments, and returns the same fragment so the caller can keep a reference.
 */
package cn.selmenex.hm.pai.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtil {

	public static <T extends Fragment> T replaceFragment(FragmentActivity fragmentActivity, T fragment, Bundle arguments, int resid) {
		fragment.setArguments(arguments);
		FragmentManager fm = fragmentActivity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(resid, fragment);
		// commitAllowingStateLoss also commits after the activity's state was saved, in which case
		// the replacement may be lost when the activity is restored.
		ft.commitAllowingStateLoss();
		return fragment;
	}
	
}
