/*
 * Shows two swipeable lists, works on the first page and services on the second, for the media
 * kind chosen by the intent extra "flag". A tab label row and a sliding underline image follow the
 * selected page. onCreate measures the underline first, then wires the tab labels, then builds the
 * pager. The page-change listener reads offset and bmpWidth when it is constructed, so that order
 * is required. Tapping a label moves the pager, and the pager's selection callback recolours the
 * labels and animates the underline.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.ServicePListFragment;
import cn.selmenex.hm.pai.fragment.WorkPListFragment;
import cn.selmenex.hm.pai.rp.PostListRequestParams;

import java.util.LinkedList;
import java.util.List;

public class WorkAndServiceActivity extends BaseActivity {
	private static String tag=WorkAndServiceActivity.class.getSimpleName();
	private ViewPager mPager;
	private List<Fragment> mFragments;
	private List<CharSequence> mPageTitleList;
	private ImageView cursor;
	private Context context;
	private int bmpWidth;
	private TextView t1,t2;
	private int offset=0;
	private int currIndex=0;
	/**
	 * Replaced in onCreate by the intent extra; "0", "1" and "2" pick the ALL_CARMEA_*,
	 * ALL_VIDEO_* or ALL_MOVIE_* keys in both queries.
	 */
	private String flag = "0";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_service);
        context=this;
        flag = getIntent().getStringExtra("flag");
        InitImageView();
        InitTextView();
        InitViewPager();
    }
    
    
    
    
	private void InitTextView() {
		t1=(TextView)findViewById(R.id.tv_tab_text1);
		t2=(TextView)findViewById(R.id.tv_tab_text2);
		// Each index is a pager position: 0 is the works page and 1 the services page, matching
		// the order in which InitViewPager adds the fragments.
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
	}




	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		mFragments= new LinkedList<Fragment>();

		// Works page query uses keytype "3" with a keyid taken from flag. If flag is none of "0",
		// "1" or "2", keyid keeps whatever PostListRequestParams holds by default.
		PostListRequestParams postListRequestParams=new PostListRequestParams();
		postListRequestParams.token=HMApplication.getCurrentUser().getToken();
		postListRequestParams.keytype="3";
		if(flag.equals("0")){
			postListRequestParams.keyid=PostListRequestParams.KeyType3.ALL_CARMEA_WORK;
		}else if(flag.equals("1")){
			postListRequestParams.keyid=PostListRequestParams.KeyType3.ALL_VIDEO_WORK;
		}else if(flag.equals("2")){
			postListRequestParams.keyid=PostListRequestParams.KeyType3.ALL_MOVIE_WORK;
		}
		postListRequestParams.orderby=PostListRequestParams.OrderBy.WHATEVER;
		postListRequestParams.client_id="17";
		postListRequestParams.page="0";
		Bundle arguments1=new Bundle();
		// The fragment gets its query only through these arguments, stored as a Serializable under
		// "requestParams".
		arguments1.putSerializable("requestParams", postListRequestParams);
		
		
		
		Fragment fragment1=new WorkPListFragment();
		fragment1.setArguments(arguments1);
		
		
		// Services page query, built the same way but with the matching *_SERVICE key for the same
		// flag.
		PostListRequestParams postListRequestParams1=new PostListRequestParams();
		postListRequestParams1.token=HMApplication.getCurrentUser().getToken();
		postListRequestParams1.keytype="3";
		if(flag.equals("0")){
			postListRequestParams1.keyid=PostListRequestParams.KeyType3.ALL_CARMEA_SERVICE;
		}else if(flag.equals("1")){
			postListRequestParams1.keyid=PostListRequestParams.KeyType3.ALL_VIDEO_SERVICE;
		}else if(flag.equals("2")){
			postListRequestParams1.keyid=PostListRequestParams.KeyType3.ALL_MOVIE_SERVICE;
		}
		postListRequestParams1.orderby=PostListRequestParams.OrderBy.WHATEVER;
		postListRequestParams1.client_id="17";
		postListRequestParams1.page="0";
		Bundle arguments2=new Bundle();
		arguments2.putSerializable("requestParams", postListRequestParams1);
		
		
		
		Fragment fragment2=new ServicePListFragment();
		fragment2.setArguments(arguments2);
		
		
		
		// The list order fixes page positions, which the tab indexes, the title list and the
		// onPageSelected cases all rely on.
		mFragments.add(fragment1);
		mFragments.add(fragment2);
		
		mPageTitleList=new LinkedList<CharSequence>();
		mPageTitleList.add("作品");
		mPageTitleList.add("服务");
		mPager.setAdapter(new ShowImagePagerAdapter(getSupportFragmentManager(), mFragments));
		mPager.setCurrentItem(0);
		// The listener is registered after setCurrentItem(0), so that initial selection fires no
		// callback and the first tab's look comes from the layout and InitImageView.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	 private void InitImageView() {  
		 cursor = (ImageView) findViewById(R.id.cursor);
		 // Decodes the underline bitmap only to read its width in pixels.
		 bmpWidth = BitmapFactory.decodeResource(getResources(), R.drawable.icon_line).getWidth();  
		  DisplayMetrics dm = new DisplayMetrics();  
		  getWindowManager().getDefaultDisplay().getMetrics(dm);   
		  int screenW = dm.widthPixels;// 获取分辨率宽度   
		  // Centres the underline within the left half of the screen. For example, a 720 px screen
		  // and a 60 px bitmap give (360-60)/2 = 150.
		  offset = (screenW / 2 - bmpWidth) / 2;// 计算偏移量  
		  Matrix matrix = new Matrix();   
		  // The matrix shifts the bitmap inside the ImageView; later TranslateAnimations move the
		  // whole view on top of this shift.
		  matrix.postTranslate(offset, 0);   
		  cursor.setImageMatrix(matrix);// 设置动画初始位置  
	 }
	 
	 /**
	  * Serves the prebuilt fragments by position. FragmentPagerAdapter asks getItem only for pages
	  * the fragment manager does not already hold.
	  */
	 private class ShowImagePagerAdapter extends FragmentPagerAdapter{

		 public List<Fragment> fragments;
		 
		 
		 
		 private ShowImagePagerAdapter(FragmentManager fm,List<Fragment> fragments) {
			super(fm);
			this.fragments=fragments;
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
			// Titles come from the outer list, which must be as long as the fragment list.
			return mPageTitleList.get(position);
		}
		 
	 }
	 
	 
	  private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {  
		  /**
		   * Computed once, when the listener is created. With offset 150 and bitmap 60, one =
		   * 150*2+60 = 360, which is half of a 720 px screen, so the cursor lands over the second
		   * tab.
		   */
		  int one = offset * 2 + bmpWidth;// 移动一页的偏移量  
          int two = one * 2;// 移动两页的偏移量  
		    @Override   
		    public void onPageScrollStateChanged(int state) {}      
		    @Override   
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}  
		    @Override   
		    public void onPageSelected(int position) { 
			   Animation animation = null;  
			   switch (position) {  
			   case 0:  
				     t1.setTextColor(getResources().getColor(R.color.text_color_a));
				   	 t2.setTextColor(getResources().getColor(R.color.text_color_j));
				    // Slides back from the second slot to the resting place. Fill-after keeps the
				    // view at the end point, so the next animation starts where this one stopped.
				    animation = new TranslateAnimation(one, 0, 0, 0);  
				    break;  
			   case 1:
				    t1.setTextColor(getResources().getColor(R.color.text_color_j));
					t2.setTextColor(getResources().getColor(R.color.text_color_a));
				    animation = new TranslateAnimation(0, one, 0, 0);  
				    break;
			   default:    
				    break;  
			   }
			   currIndex=position;
			   animation.setFillAfter(true);
			   animation.setDuration(300);  
			   cursor.startAnimation(animation); 
		     }
	}
	private class MyOnClickListener implements View.OnClickListener{
			private int index=0;
			public MyOnClickListener(int pageIndex){
				index=pageIndex;
			}
			@Override
			public void onClick(View v) {
				 mPager.setCurrentItem(index);
			}
	}
}
