/*
 * Builds a two-tab screen whose ViewPager holds two ShowImagePListFragment instances, each given a
 * PostListRequestParams under the "requestParams" argument key. The first tab ("发现") uses keytype
 * "1" and keyid "0"; the second ("同城") uses keytype "2" and the current city name. The tab labels
 * and the page-change listener keep the highlight colours in step, and a cursor image slides
 * between the two tab positions. The call order in onCreate matters: context is set before
 * InitImageView, which needs it for DensityUtil. InitImageView computes offset and bmpWidth before
 * InitViewPager creates MyOnPageChangeListener, whose field initializers read both values.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.ShowImagePListFragment;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.DensityUtil;

import java.util.LinkedList;
import java.util.List;

public class ShowImageActivity extends BaseBackActivity {

    private static String tag = ShowImageActivity.class.getSimpleName();

    private TextView t1, t2;// 页卡标题
    private ImageView cursor;// 动画图片
    /**
     * Left margin of the cursor under the first tab, in pixels; computed in InitImageView.
     */
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int bmpWidth;// 动画图片宽度

    private List<Fragment> mFragments;
    private List<CharSequence> mPageTitleList;
    private ViewPager mPager;

    private Fragment mFound;
    private Fragment mOneCityFragment;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        context = this;
        // 初始化动画
        InitImageView();
        //初始化Tab
        InitTextView();
        //初始化ViewPager
        InitViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 初始化标题
     */
    private void InitTextView() {
        t1 = (TextView) findViewById(R.id.tv_tab_text1);
        t2 = (TextView) findViewById(R.id.tv_tab_text2);
        t1.setOnClickListener(new MyOnClickListener(0));
        t2.setOnClickListener(new MyOnClickListener(1));
    }

    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);

        // Order of insertion fixes page positions: index 0 is the discovery list and index 1 the
        // same-city list, matching the titles added below and the indices given to
        // MyOnClickListener.
        mFragments = new LinkedList<>();
        getFoundShowImageListFragment();
        getOneCityShowImageListFragment();
        mFragments.add(mFound);
        mFragments.add(mOneCityFragment);

        mPageTitleList = new LinkedList<>();
        mPageTitleList.add("发现");
        mPageTitleList.add("同城");

        ShowImagePagerAdapter adapter = new ShowImagePagerAdapter(getSupportFragmentManager(), mFragments);

        mPager.setAdapter(adapter);

        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    public void getFoundShowImageListFragment() {
        Bundle arguments = new Bundle();
        PostListRequestParams requestParams = new PostListRequestParams();
        // The token is set only when a user is logged in; otherwise the field keeps whatever
        // default PostListRequestParams gives it.
        if (HMApplication.getCurrentUser() != null) {
            requestParams.token = HMApplication.getCurrentUser().getToken();
        }
        requestParams.keytype = "1";
        requestParams.keyid = "0";
        requestParams.orderby = PostListRequestParams.OrderBy.WHATEVER;
        requestParams.page = "0";
        arguments.putSerializable("requestParams", requestParams);

        mFound = new ShowImagePListFragment();
        mFound.setArguments(arguments);
    }

    public void getOneCityShowImageListFragment() {
        Bundle arguments2 = new Bundle();
        PostListRequestParams requestParams2 = new PostListRequestParams();
        if (HMApplication.getCurrentUser() != null) {
            requestParams2.token = HMApplication.getCurrentUser().getToken();
        }
        requestParams2.keytype = "2";
        // The city name is used only when the city object and its name are both non-null and the
        // name is non-empty; every other case falls back to a fixed default city name.
        if (HMApplication.getCurrentCity() != null &&
                HMApplication.getCurrentCity().getName() != null && !"".equals(HMApplication.getCurrentCity().getName())) {
            requestParams2.keyid = HMApplication.getCurrentCity().getName();
        } else {
            requestParams2.keyid = "济南市";
        }
        requestParams2.orderby = PostListRequestParams.OrderBy.MULTIPLE;
        requestParams2.page = "0";

        arguments2.putSerializable("requestParams", requestParams2);

        mOneCityFragment = new ShowImagePListFragment();
        mOneCityFragment.setArguments(arguments2);
    }

    private class ShowImagePagerAdapter extends FragmentPagerAdapter {
        /**
         * The activity's own fragment list is used here, so position i in getItem, getCount and
         * getPageTitle refers to the same entry in mFragments and mPageTitleList.
         */
        public List<Fragment> fragments;

        private ShowImagePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPageTitleList.get(position);
        }
    }

    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);
        // Width of the decoded cursor bitmap in pixels; it feeds both offset here and the per-tab
        // step in MyOnPageChangeListener.
        bmpWidth = BitmapFactory.decodeResource(getResources(), R.drawable.icon_line).getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;  //获取分辨率宽度
        // Centres the cursor within the first half of the screen after a 40dp allowance. For
        // example, with a screen width of 1080, bmpWidth 60 and dip2px returning 120: (540 - 60 -
        // 120) / 2 = 180.
        offset = (screenW / 2 - bmpWidth - DensityUtil.dip2px(context, 40f)) / 2;
        Matrix matrix = new Matrix();
        Log.d("TAG", String.format("图片平移到%s,%s", offset, 0));
        // Shifts the cursor right by offset so that it starts under the first tab; the page
        // animations move it relative to this position.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * 头标点击监听
     *
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            // Colours are set immediately on tap; setCurrentItem then also fires onPageSelected
            // when the page actually changes, which sets the same colours and animates the cursor.
            if (index == 0) {
                t1.setTextColor(getResources().getColor(R.color.text_color_a));
                t2.setTextColor(getResources().getColor(R.color.text_color_j));
            } else {
                t1.setTextColor(getResources().getColor(R.color.text_color_j));
                t2.setTextColor(getResources().getColor(R.color.text_color_a));
            }
            mPager.setCurrentItem(index);
        }
    }

    /**
     * 页卡切换监听
     *
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance between the cursor positions under the two tabs. With the example values
         * (offset 180, bmpWidth 60), this is 180 * 2 + 60 = 420 pixels.
         */
        int one = offset * 2 + bmpWidth;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量


        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            Animation animation = null;
            switch (index) {
                case 0:
                    // Slides from one back to 0, returning the cursor under the first tab.
                    animation = new TranslateAnimation(one, 0, 0, 0);
                    t1.setTextColor(getResources().getColor(R.color.text_color_a));
                    t2.setTextColor(getResources().getColor(R.color.text_color_j));
                    break;
                case 1:
                    // Slides from 0 to one, moving the cursor under the second tab.
                    animation = new TranslateAnimation(0, one, 0, 0);
                    t1.setTextColor(getResources().getColor(R.color.text_color_j));
                    t2.setTextColor(getResources().getColor(R.color.text_color_a));
                    break;
                default:
                    break;
            }
            // The animations always use fixed start and end points for each target page, not
            // currIndex; this field only records the selected page.
            currIndex = index;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            // Each slide takes 300 ms, and setFillAfter keeps the cursor at its new position once
            // it ends.
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
    }
}
