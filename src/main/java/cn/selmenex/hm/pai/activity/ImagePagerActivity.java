/*
 * Shows the URL list full screen in a ViewPager. Its pages are ImageViews created on demand and
 * loaded through ImageService with one shared set of options. The start page comes from the
 * intent, or from the saved state after the activity is re-created, and the indicator text follows
 * each page change.
 */
package cn.selmenex.hm.pai.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selmenex.hm.pai.util.ImageService;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 图片全屏浏览：pages through the "image_urls" extra (ArrayList of String), starting at
 * "image_index". A tap on an image closes the screen; the bottom line shows "3/5". The views are
 * built in code.
 */
public class ImagePagerActivity extends BaseActivity {
	private static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView tv_indicator;
	private ArrayList<String> urls;

	/**
	 * Images are cached in memory and on disk, follow their EXIF rotation and are decoded to the
	 * view's size. RGB_565 uses two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		// A missing extra becomes an empty list, which gives zero pages and an empty indicator
		// instead of a failure in getCount.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		mPager = new ViewPager(this);
		root.addView(mPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		tv_indicator = new TextView(this);
		tv_indicator.setTextColor(Color.WHITE);
		tv_indicator.setTextSize(16);
		FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// 20 dp converted to pixels and rounded: at density 2 this is 40.
		indicatorParams.bottomMargin = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
		root.addView(tv_indicator, indicatorParams);

		setContentView(root);

		mPager.setAdapter(new ImagePagerAdapter());
		// Registered before setCurrentItem. The explicit showIndicator call below still sets the
		// first text, whether or not the listener fires for it.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The page is kept over a rotation.
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt(EXTRA_IMAGE_INDEX, index);
		}
		mPager.setCurrentItem(index);
		// Reads the pager back instead of using index, so the text matches the page the pager
		// actually shows.
		showIndicator(mPager.getCurrentItem());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_IMAGE_INDEX, mPager.getCurrentItem());
	}

	private void showIndicator(int position) {
		tv_indicator.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key that instantiateItem returns for a page is the ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Pages must be added to the container here and removed in destroyItem, because the
			// pager keeps only a few pages alive at a time.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageService.displayImage(urls.get(position), imageView, options);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
