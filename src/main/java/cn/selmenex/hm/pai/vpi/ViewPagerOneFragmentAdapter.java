/*
 * Feeds a list of IndexAd items to a ViewPager as one ViewPagerOneFragment per ad, and gives every
 * created page the same click listener. The page count is the list size, and every page has an
 * empty title.
 */
package cn.selmenex.hm.pai.vpi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import cn.selmenex.hm.pai.entity.IndexAd;

import java.util.List;

public class ViewPagerOneFragmentAdapter extends FragmentPagerAdapter {

	private List<IndexAd> ads;
	OnItemClickListener onItemClickListener;

	public ViewPagerOneFragmentAdapter(FragmentManager fm,List<IndexAd> ads,OnItemClickListener onItemClickListener) {
		super(fm);
		this.ads=ads;
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager asks only for positions 0 to getCount()-1, so the position indexes the list
		// directly.
		IndexAd indexAd=ads.get(position);

		ViewPagerOneFragment fragment = ViewPagerOneFragment.newInstance(indexAd);
		fragment.setOnImageViewClick(onItemClickListener);
		return fragment;
	}

	@Override
	public int getCount() {
		return ads.size();
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	/**
	 * Called by a page when its image is tapped, with that page's fragment, the tapped view and
	 * its ad.
	 */
	public interface OnItemClickListener{

		public void onItemClick(Fragment fragment,View view,IndexAd ad);
	}
}
