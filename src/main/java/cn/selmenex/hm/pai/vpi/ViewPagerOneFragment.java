/*
 * Shows one IndexAd as a full-size, center-cropped image page and reports taps on it to a click
 * listener. Pages are made through newInstance, which puts the ad into the argument bundle, and
 * the listener is then passed in with setOnImageViewClick. onCreateView reads the ad back from the
 * arguments, loads its image URL through ImageService and wraps the image in a LinearLayout that
 * fills its parent. The listener must be set before the image is tapped, because the click handler
 * calls it without a check.
 */
package cn.selmenex.hm.pai.vpi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.selmenex.hm.pai.entity.IndexAd;
import cn.selmenex.hm.pai.util.ImageService;

public final class ViewPagerOneFragment extends Fragment {
	private ImageView imageView;
	private IndexAd ad;
	private ViewPagerOneFragmentAdapter.OnItemClickListener onItemClickListener;
	/**
	 * Keeps the ad in the arguments rather than only in a field, so the framework can hand it back
	 * when it recreates the fragment.
	 */
	public static ViewPagerOneFragment newInstance(IndexAd indexAd) {
		final ViewPagerOneFragment fragment = new ViewPagerOneFragment();
		final Bundle args = new Bundle();
		args.putSerializable("indexad", indexAd);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// The key must match the one written in newInstance, or the lookup returns null.
		ad = (IndexAd)getArguments().getSerializable("indexad");
		imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageService.displayImage(ad.imgurl, imageView, null);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		layout.addView(imageView);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes this page, the tapped view and its ad, so one shared listener can tell
				// which page was clicked.
				onItemClickListener.onItemClick(ViewPagerOneFragment.this,v,ad);

			}
		});
		return layout;
	}

	public void setOnImageViewClick(ViewPagerOneFragmentAdapter.OnItemClickListener onClickListener)
	{
		onItemClickListener = onClickListener;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
