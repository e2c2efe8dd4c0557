/*
 * Gives an editable version of the works/services pager for the user passed in the "entity" extra;
 * both pages are AbstractEditableFragments. When UserUtil.isMyHomePage(entity) holds, a toolbar
 * lets the user enter edit mode, check all, delete checked items or open a publish screen for the
 * selected item. Every toolbar action goes to the fragment at currIndex. Edit mode is held in the
 * text of btn_edit, which onResume, onEditBtnClickHandler and onPageSelected read or reset.
 * InitTextView must run before InitViewPager, because the fragment factories hand btn_edit2 to
 * each fragment.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.fragment.AbstractEditableFragment;
import cn.selmenex.hm.pai.fragment.Service2EditableListFragment;
import cn.selmenex.hm.pai.fragment.Work2EditableListFragment;
import cn.selmenex.hm.pai.rp.PostListRequestParams;

import java.util.LinkedList;
import java.util.List;

public class WorkAndServiceEditableActivity extends BaseActivity implements View.OnClickListener{
	private static String tag=WorkAndServiceEditableActivity.class.getSimpleName();
	private ViewPager mPager;
	private List<AbstractEditableFragment> mFragments;
	private List<CharSequence> mPageTitleList;
	private ImageView cursor;
	private Context context;
	private int bmpWidth;
	private int offset=0;
	/**
	 * Position last reported by onPageSelected; all toolbar actions target
	 * mFragments.get(currIndex). It starts at 0 to match setCurrentItem(0).
	 */
	private int currIndex=0;
	private String flag = "0";
	
	private TextView tv_tab_text1,tv_tab_text2,btn_edit;
	private LinearLayout con_delete;
	private Button btn_edit2,btn_delete;
	private CheckBox cb_check_alll;
	private ImageButton imgb_back;
	private User entity;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editable_work_service);
        context=this;
        flag = getIntent().getStringExtra("flag");
        // The user whose lists are shown. Its id becomes client_id in both queries, and it decides
        // whether editing is offered.
        entity=(User) getIntent().getSerializableExtra("entity");
        // Order matters here: the cursor must be measured before InitViewPager builds the page
        // listener, and the views from InitTextView must exist before the fragment factories pass
        // btn_edit2 along.
        InitImageView();
        InitTextView();
        InitViewPager();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including a return from a publish screen, so the toolbar goes back
		// to the not-editing state each time. On other users' pages the edit button is made
		// INVISIBLE, which keeps its space in the layout.
		if(UserUtil.isMyHomePage(entity)){
			btn_edit.setText("编辑");
			con_delete.setVisibility(View.GONE);
			// This runs after setListeners has registered a click listener, which marks the button
			// clickable, so this later call is what leaves it unclickable.
			btn_edit2.setClickable(false);
		}else{
			btn_edit.setVisibility(View.INVISIBLE);
		}
	}

	private void InitTextView() {
		tv_tab_text1=(TextView)findViewById(R.id.tv_tab_text1);
		tv_tab_text2=(TextView)findViewById(R.id.tv_tab_text2);
		btn_edit=(TextView)findViewById(R.id.btn_edit);
		con_delete=(LinearLayout)findViewById(R.id.con_delete);
		cb_check_alll=(CheckBox)findViewById(R.id.cb_check_all);
		btn_delete=(Button)findViewById(R.id.btn_delete);
		btn_edit2=(Button)findViewById(R.id.btn_edit2);
		imgb_back=(ImageButton)findViewById(R.id.imgb_back);
		setListeners();
	}
    public void setListeners(){
    	// Forwards the check-all state to the page in view. onPageSelected calls setChecked(false)
    	// before it updates currIndex, so when the box was checked, that unchecking reaches the
    	// page being left.
    	cb_check_alll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				AbstractEditableFragment abstractEditableFragment=mFragments.get(currIndex);
				abstractEditableFragment.checkAll(isChecked);
			}
		});
    	
    	tv_tab_text1.setOnClickListener(new MyOnClickListener(0));
    	tv_tab_text2.setOnClickListener(new MyOnClickListener(1));
    	imgb_back.setOnClickListener(this);
    	btn_edit.setOnClickListener(this);
    	btn_delete.setOnClickListener(this);
    	btn_edit2.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imgb_back:
			finish();
			break;
		case R.id.btn_edit:
			onEditBtnClickHandler();
			break;
		case R.id.btn_edit2:
			onEdit2BtnClickHandler();
			break;
		case R.id.btn_delete:
			// Deletes from the visible page only; checked items on the other page are untouched.
			AbstractEditableFragment abstractEditableFragment=mFragments.get(currIndex);
			abstractEditableFragment.remove();
			break;
		}
	}
	public void onEditBtnClickHandler(){
			AbstractEditableFragment abstractEditableFragment=mFragments.get(currIndex);
			// btn_edit2 is shown on both pages; each fragment makes it clickable while exactly one
			// item is checked.
			btn_edit2.setVisibility(View.VISIBLE);
			// The label is the mode flag: "编辑" enters edit mode and shows the delete bar, and "完成"
			// leaves it. Any other label matches neither branch, so these strings must stay
			// identical to the ones set in onResume and onPageSelected.
			if(btn_edit.getText().toString().equals("编辑")){
				con_delete.setVisibility(View.VISIBLE);
				btn_edit.setText("完成");
				abstractEditableFragment.edit(true);
			}else if(btn_edit.getText().toString().equals("完成")){
				con_delete.setVisibility(View.GONE);
				btn_edit.setText("编辑");
				abstractEditableFragment.edit(false);
			}
	}
	/**
	 * Opens the publisher that matches the visible page and passes the fragment's selected item
	 * under "data". Any currIndex other than 0 or 1 does nothing.
	 */
	public void onEdit2BtnClickHandler(){
		if(currIndex==0){
			AbstractEditableFragment abstractEditableFragment=mFragments.get(0);
			Intent intent=new Intent(context,PublishWorkActivity.class);
			Bundle data=new Bundle();
			data.putSerializable("data",abstractEditableFragment.getSelected());
			intent.putExtras(data);
			startActivity(intent);
		}else if(currIndex==1){
			AbstractEditableFragment abstractEditableFragment=mFragments.get(1);
			Intent intent=new Intent(context,PublishServiceActivity.class);
			Bundle data=new Bundle();
			data.putSerializable("data", abstractEditableFragment.getSelected());
			intent.putExtras(data);
			startActivity(intent);
		}
	}
	
	
	/**
	 * Fragment order fixes positions: 0 is works and 1 is services. currIndex, the tab indexes and
	 * onEdit2BtnClickHandler depend on this order.
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		mFragments= new LinkedList<AbstractEditableFragment>();
		mFragments.add(getWorkFragmentInstance());
		mFragments.add(getServiceFragmentInstance());
		mPageTitleList=new LinkedList<CharSequence>();
		mPageTitleList.add("作品");
		mPageTitleList.add("服务");
		mPager.setAdapter(new ShowImagePagerAdapter(getSupportFragmentManager(), mFragments));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	public AbstractEditableFragment getWorkFragmentInstance(){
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
		// Lists the posts of the user being shown, unlike the fixed client_id on the read-only
		// screen. The keyword is a fixed string.
		postListRequestParams.client_id=""+(entity.getId());
		postListRequestParams.page="0";
		postListRequestParams.keyword="无";
		Bundle arguments1=new Bundle();
		arguments1.putSerializable("requestParams", postListRequestParams);
		AbstractEditableFragment fragment1=new Work2EditableListFragment();
		// btn_edit2 is assigned by InitTextView, which onCreate runs first, so the fragment
		// receives the real button rather than null.
		fragment1.setEditButton(btn_edit2);
		fragment1.setArguments(arguments1);
		return fragment1;
	}
	
	public AbstractEditableFragment getServiceFragmentInstance(){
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
		postListRequestParams1.client_id=""+(entity.getId());
		postListRequestParams1.page="0";
		postListRequestParams1.keyword="无";
		Bundle arguments2=new Bundle();
		arguments2.putSerializable("requestParams", postListRequestParams1);
		AbstractEditableFragment fragment2=new Service2EditableListFragment();
		fragment2.setEditButton(btn_edit2);
		fragment2.setArguments(arguments2);
		return fragment2;
	}
	
	
	 private void InitImageView() {  
		 cursor = (ImageView) findViewById(R.id.cursor);
		 bmpWidth = BitmapFactory.decodeResource(getResources(), R.drawable.icon_line).getWidth();  
		  DisplayMetrics dm = new DisplayMetrics();  
		  getWindowManager().getDefaultDisplay().getMetrics(dm);   
		  int screenW = dm.widthPixels;// 获取分辨率宽度   
		  // Here twice the bitmap width is subtracted. For example, a 720 px screen and a 60 px
		  // bitmap give (360-120)/2 = 120.
		  offset = (screenW / 2 - bmpWidth*2) / 2;// 计算偏移量  
		  
		  Matrix matrix = new Matrix();   
		  matrix.postTranslate(offset, 0);   
		  cursor.setImageMatrix(matrix);// 设置动画初始位置  
	 }
	 
	 private class ShowImagePagerAdapter extends FragmentPagerAdapter{

		 public List<AbstractEditableFragment> fragments;
		 
		 
		 
		 private ShowImagePagerAdapter(FragmentManager fm,List<AbstractEditableFragment> fragments) {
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
			return mPageTitleList.get(position);
		}
		 
	 }
	 
	 
	  private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {  
		  /**
		   * With those numbers, one = 120*2+60 = 300, the x distance each selection animation
		   * covers. It is fixed when InitViewPager creates the listener.
		   */
		  int one = offset*2+bmpWidth;// 移动一页的偏移量  
          int two = one * 2;// 移动两页的偏移量  
		    @Override   
		    public void onPageScrollStateChanged(int state) {}      
		    @Override   
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}  
		    @Override   
		    public void onPageSelected(int position) { 
			   Animation animation = null;
			   AbstractEditableFragment abstractEditableFragment = null;
			   switch (position) {  
			   case 0:  
				     tv_tab_text1.setTextColor(getResources().getColor(R.color.text_color_a));
				     tv_tab_text2.setTextColor(getResources().getColor(R.color.text_color_j));
				     // The newly selected fragment is taken out of edit mode and check-all is
				     // cleared, whichever page was shown before.
				     abstractEditableFragment = mFragments.get(0);
				     abstractEditableFragment.edit(false);
				     cb_check_alll.setChecked(false);
				     animation = new TranslateAnimation(one, 0, 0, 0);  
				     break;  
			   case 1:
				     tv_tab_text1.setTextColor(getResources().getColor(R.color.text_color_j));
					 tv_tab_text2.setTextColor(getResources().getColor(R.color.text_color_a));
					 abstractEditableFragment = mFragments.get(1);
					 abstractEditableFragment.edit(false);
					 cb_check_alll.setChecked(false);
				     animation = new TranslateAnimation(0, one, 0, 0);  
				     break;
			   default:    
				    break;  
			   }
			   // Resets the toolbar to the not-editing state on every selection, to match the
			   // edit(false) call above.
			   con_delete.setVisibility(View.GONE);
			   btn_edit.setText("编辑");
			   // currIndex changes only here, after the fragment calls above have used the new
			   // position directly.
			   currIndex=position;
			   animation.setFillAfter(true);
			   animation.setDuration(300);  
			   cursor.startAnimation(animation); 
		     }
	}
	/**
	 * Tapping the tab already shown does not change the pager's item, so onPageSelected and its
	 * reset do not run.
	 */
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
