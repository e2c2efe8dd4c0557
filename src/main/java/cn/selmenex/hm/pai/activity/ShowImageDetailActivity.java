/*
 * Shows one blog post passed in the "data" extra, fetching the full record by id with
 * BlogUtil.getOne and filling the header, text, image strip and counts once it arrives. The lower
 * area R.id.list_comment holds one fragment at a time, which is either the reply list or the
 * like-user list; the like-user list is fetched again each time it is shown. The passed blog
 * (showImage) supplies the id for every request and also the like and sex state. The fetched blog
 * (entity) stays null until the first fetch succeeds, so avatar and share clicks do nothing before
 * then. When the post belongs to the current user, the action bar also gets a delete action.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.BlogUtil;
import cn.selmenex.hm.pai.butil.CollectionUtil;
import cn.selmenex.hm.pai.butil.OnFailureListener;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.ImgItem;
import cn.selmenex.hm.pai.fragment.GoodClientsFragment;
import cn.selmenex.hm.pai.fragment.ReplayFixedListFragment;
import cn.selmenex.hm.pai.util.DateUtil;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.ImageInfoAsyncTask;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.PhotoViewUtil;
import cn.selmenex.hm.pai.util.ShareUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShowImageDetailActivity extends BaseActivity implements View.OnClickListener{

	private static String tag=ShowImageDetailActivity.class.getSimpleName();
	private LinearLayout lbtn_share,ll_like,lbtn_like,lbtn_replay,ll_comment;
	private ImageView img_avatar;
	private ImageButton btn_share,btn_like,btn_replay;
	private LinearLayout con_images;
	private TextView tv_name,tv_clocktext,tv_content,tv_commentnum,tv_sharenum,tv_likenum,tv_replaynum,tv_like_count;
	private Context context;
	private Fragment fragment;
	/**
	 * Blog from the starting intent; its id keys every server call here, and its goodflag and sex
	 * pick the like and sex icons.
	 */
	private Blog showImage;
	/**
	 * Full blog returned by getOne; null until that call succeeds and never cleared afterwards.
	 */
	private Blog entity=null;
	private HMActionBar mActionBar;
	private ImageView img_sex;
	/**
	 * Overwritten in onCreate by getInt, which yields 0 when the extra is absent, so the back
	 * button then just finishes.
	 */
	private int fromflag=-1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image_detail);
		context = this;
		Bundle b=this.getIntent().getExtras();
		// The intent must carry extras with a Blog under "data"; getExtras returns null when there
		// are none, and the next lines would then throw.
		showImage=(Blog)b.getSerializable("data");
		fromflag=b.getInt("fromflag");
		// Views are looked up first because the fragment setup and the async fill below write into
		// them and into mActionBar.
		findViews();
		replaceReplayFiexdListFragment();
		loadShowImageDetail();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Requests the blog by its id as a string; success stores it in entity and fills the views,
	 * and failure is ignored, so the screen keeps its layout defaults.
	 */
	public void loadShowImageDetail(){
		BlogUtil.getOne(context, ""+showImage.getId(), new OnSuccessListener<cn.selmenex.hm.pai.entity.Blog>() {

			@Override
			public void onSuccess(Blog object) {
				entity=object;
				setEntity(entity);
			}
		}, new OnFailureListener<String>() {
			
			@Override
			public void onFailure(String object) {
				
			}
		});
	}
	
	/**
	 * setActionBar and setListeners run last because they use the fields assigned just above.
	 */
	public void findViews(){
		img_avatar=(ImageView)findViewById(R.id.icon_trade_type);
		tv_name=(TextView)findViewById(R.id.tv_nickname);
		img_sex=(ImageView)findViewById(R.id.img_sex);
		tv_clocktext=(TextView)findViewById(R.id.tv_clock);
		tv_content=(TextView)findViewById(R.id.et_content);
		con_images=(LinearLayout)findViewById(R.id.con_images);
		tv_commentnum=(TextView)findViewById(R.id.tv_comment_num);
		tv_sharenum=(TextView)findViewById(R.id.tv_share_num);
		tv_likenum=(TextView)findViewById(R.id.tv_like_num);
		tv_replaynum=(TextView)findViewById(R.id.tv_replay_num);
		tv_like_count=(TextView)findViewById(R.id.tv_like_count);
		btn_share=(ImageButton)findViewById(R.id.btn_share);
		btn_like=(ImageButton)findViewById(R.id.btn_like);
		btn_replay=(ImageButton)findViewById(R.id.btn_replay);
		lbtn_share=(LinearLayout)findViewById(R.id.lbtn_share);
		lbtn_like=(LinearLayout)findViewById(R.id.lbtn_like);
		lbtn_replay=(LinearLayout)findViewById(R.id.lbtn_replay);
		ll_like=(LinearLayout)findViewById(R.id.ll_like);
		ll_comment=(LinearLayout)findViewById(R.id.ll_comment);
		setActionBar();
		setListeners();
	}
	
	/**
	 * Reads the author from entity, so it does nothing until loadShowImageDetail has succeeded.
	 */
	private void OnAvatarClickListener(){
		if (entity == null) return;
		Intent intent=new Intent(context,HomePageActivity_.class);
		Bundle b=new Bundle();
		b.putSerializable("data", entity.getUserEntity());
		intent.putExtras(b);
		context.startActivity(intent);
	}
	
	/**
	 * Uses showImage rather than entity, so liking works before the fetch completes;
	 * CollectionUtil gets both like-count views and the button, and on success the list area
	 * switches to a fresh like-user list.
	 */
	public void onLikeBtnClickListener(){
		CollectionUtil.likeBlog(context, showImage, new TextView[]{tv_likenum,tv_like_count}, btn_like, new OnSuccessListener<JSONObject>() {

			@Override
			public void onSuccess(JSONObject object) {
				replaceLikeClientFragment();
			}
		});
		
	}
	
	/**
	 * Opens the full comment screen with a new Blog that carries only the id.
	 */
	public void onReplayBtnClickHandler(){
		Intent intent = new Intent(context,MoreCommentActivity.class);
		Bundle b=new Bundle();
		Blog blog=new Blog();
		blog.id = showImage.getId();
		b.putSerializable("data", blog);
		intent.putExtras(b);
		this.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Only the containers and the avatar are registered in setListeners, so taps land here by
		// their ids, not the inner ImageButtons.
		switch(v.getId()){
		case R.id.icon_trade_type:
			OnAvatarClickListener();
			break;
		case R.id.ll_comment:
			onLLCommentClickHandler();
			break;
		case R.id.ll_like:
			onLLLikeClickHandler();
			break;	
		case R.id.lbtn_share:
			// Sharing needs the fetched blog, so a tap before loading finishes is dropped.
			if (entity != null) ShareUtil.share(context, entity);
			break;
		case R.id.lbtn_like:
			onLikeBtnClickListener();
			break;
		case R.id.lbtn_replay:
			onReplayBtnClickHandler();
			break;
		}
		
	}
	
	public void onLLLikeClickHandler(){
		replaceLikeClientFragment();
	}
	
	public void onLLCommentClickHandler(){
		replaceReplayFiexdListFragment();
	}
	
	//查找点赞用户
	public void replaceLikeClientFragment(){
		// Fetches the blog again instead of reusing entity, so the like list shows the server's
		// current likers; on failure the current fragment stays.
		BlogUtil.getOne(context, ""+showImage.getId(), new OnSuccessListener<cn.selmenex.hm.pai.entity.Blog>() {

			@Override
			public void onSuccess(Blog object) {
				Bundle arg=new Bundle();
				arg.putParcelableArray("data", object.getGoodClients());
				fragment=new GoodClientsFragment();
				fragment.setArguments(arg);
				// Uses the same container as the reply list, so showing likers replaces the
				// replies and vice versa.
				getSupportFragmentManager().beginTransaction().replace(R.id.list_comment, fragment).commit();
			}
		}, new OnFailureListener<String>() {
			
			@Override
			public void onFailure(String object) {
				
			}
		});
		
	}
	
	/**
	 * Builds the reply list with string arguments (keytype "2", the blog id, page "0"); its "more"
	 * button passes entity, which is still null if the fetch has not yet returned.
	 */
	public void replaceReplayFiexdListFragment(){
		Bundle b=new Bundle();
		b.putString("keytype", "2");
		b.putString("keyid", ""+showImage.getId());
		b.putString("page", "0");
		fragment=new ReplayFixedListFragment();
		((ReplayFixedListFragment)fragment).setBtnMoreOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,MoreCommentActivity.class);
				Bundle b=new Bundle();
				b.putSerializable("data", entity);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		// Arguments and the listener are set before commit, while the fragment is not yet
		// attached.
		fragment.setArguments(b);
		getSupportFragmentManager().beginTransaction().replace(R.id.list_comment, fragment).commit();
	}
	
	public void setListeners(){
		ll_like.setOnClickListener(this);
		ll_comment.setOnClickListener(this);
		img_avatar.setOnClickListener(this);
		lbtn_share.setOnClickListener(this);
		lbtn_like.setOnClickListener(this);
		lbtn_replay.setOnClickListener(this);
	}
	
	/**
	 * The parameter hides the field of the same name; both refer to the object that was just
	 * fetched.
	 */
	private void setEntity(final Blog entity){
		ImageService.displayImage(entity.avatar, img_avatar, DisplayImageOptionsConstants.AVATAR_OPTIONS_NOROUND);
		tv_name.setText(entity.getNickname());
		// Like state comes from the passed blog: goodflag 0 selects the not-liked colour and icon,
		// any other value the liked pair.
		if(showImage.getGoodflag()==0){
			tv_likenum.setTextColor(getResources().getColor(R.color.text_color_c));
			btn_like.setImageResource(R.drawable.showimg_show_zan_icon);
		}else{
			tv_likenum.setTextColor(getResources().getColor(R.color.text_color_a));
			btn_like.setImageResource(R.drawable.showimg_show_yizan_icon);
		}
		// Also read from showImage: exactly "男" selects the male icon, and every other value,
		// including an empty string, selects the female icon.
		if(showImage.getSex().equals("男"))
			img_sex.setImageResource(R.drawable.showimg_userhead_male_icon);
		else
			img_sex.setImageResource(R.drawable.showimg_userhead_female_icon);
			
		tv_clocktext.setText(DateUtil.getDateStr(entity.regdate));
		tv_content.setText(entity.content);
		// Clearing first keeps a second fill from stacking another copy of the images.
		con_images.removeAllViews();
		// Big-image URLs are collected in item order, so index i in the viewer matches the i-th
		// image; with three images, tapping the second opens the viewer at index 1.
		final ArrayList<String> arrayList=new ArrayList<String>();
		for(ImgItem imgItem:entity.imgItems){
			arrayList.add(imgItem.getImgurlbig());
		}
		for(int i = 0; i < entity.imgItems.length; i++){
			final int index=i;
			// One async task per image, each given the container and a click listener bound to
			// that image's index.
			ImageInfoAsyncTask task = new ImageInfoAsyncTask(
					context,new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							PhotoViewUtil.imageBrower(context, index, arrayList);
						}
					},entity.imgItems[i].getImgurlbig(), con_images);
			task.execute();
		}
		
		// Reply count and like count each appear in two views, and all of them are refreshed
		// together here.
		tv_commentnum.setText("" + entity.replycount);
		tv_sharenum.setText("" + entity.sharecount);
		tv_likenum.setText("" + entity.goodcount);
		tv_like_count.setText("" + entity.goodcount);
		tv_replaynum.setText("" + entity.replycount);
		// Delete is offered only when the post's client id equals the logged-in user's id;
		// confirming calls deleteOne and closes the screen on success, a failure leaves it open,
		// and cancel just dismisses the dialog.
		if (entity.getClient_id() == HMApplication.getCurrentUser().getId().longValue()) {
			mActionBar.setRightText("删除");
			mActionBar.setRightTextOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.buildHorDialog2Btn(context, "确认删除？", "取消", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BlogUtil.deleteOne(context, "" + entity.getId(), new OnSuccessListener<JSONObject>() {
								@Override
								public void onSuccess(JSONObject object) {
									ShowImageDetailActivity.this.finish();
								}
							}, new OnFailureListener<JSONObject>() {
								@Override
								public void onFailure(JSONObject object) {

								}
							});
						}
					});
				}
			});
		}
	}
	/**
	 * Back depends on fromflag: for 0 or -1 this screen finishes, and for any other value, e.g. 1,
	 * HMTabHostActivity is started while this activity stays on the stack.
	 */
	private void setActionBar(){
		mActionBar=(HMActionBar)findViewById(R.id.action_bar);
		mActionBar.setTitle("详情");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
		mActionBar.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(tag, "fromflag:"+fromflag);
				if(fromflag!=-1&&fromflag!=0){
					Intent intent=new Intent(context,HMTabHostActivity.class);
					ShowImageDetailActivity.this.startActivity(intent);
				}else{
					ShowImageDetailActivity.this.finish();
				}
			}
		});
	}
}
