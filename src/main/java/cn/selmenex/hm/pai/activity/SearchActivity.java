/*
 * Runs the search screen: the user types a keyword, picks a category from a drop-down popup and
 * submits it from the keyboard. While the editor is empty the content area shows
 * SearchTextGroupFragment, and once it has text it shows a search-history list. On submit,
 * onSearchEditor saves the keyword to SearchHistoryDB and builds artist or service request
 * parameters depending on the popup label. The matching load method then sends a probe request,
 * and its callback opens a result activity or SearchNoResultActivity.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.db.SearchHistoryDB;
import cn.selmenex.hm.pai.fragment.SearchTextGroupFragment;
import cn.selmenex.hm.pai.fragment.ServiceSearchHistoryListFragment;
import cn.selmenex.hm.pai.rp.ClientListRequestParams;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DensityUtil;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.widget.ClearEditText;
import cn.selmenex.hm.pai.widget.HMActionBar;

import com.amap.api.location.AMapLocation;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener{

	private static String tag = SearchActivity.class.getSimpleName();
	private Context context;	
	private HMActionBar mActionBar;

	/**
	 * Built again on every click of the category label; onTouchEvent dismisses it and sets it to
	 * null, so code that uses it must check for null.
	 */
	private PopupWindow popupWindow;
	private TextView popup;
	private ClearEditText actv_search_editer;
	/**
	 * Holds the latest history fragment; the item-click listener reads items through this field,
	 * so it always sees the instance created by the most recent text change.
	 */
	ServiceSearchHistoryListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window pans rather than resizes when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_search);
		context = this;

		findViews();
	}

	public void replaceFragment(){

		Fragment fragment = new SearchTextGroupFragment();
		FragmentUtil.replaceFragment(this, fragment, new Bundle(), R.id.content);
	}

	private void findViews() {

		setActionBar();		
		popup = (TextView) this.findViewById(R.id.popup);

		actv_search_editer=(ClearEditText)this.findViewById(R.id.actv_search_editer);
		addListeners();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from a result screen always shows the text-group
		// fragment, even if the editor still holds text.
		replaceFragment();
	}

	//弹出下拉列表框响应事件
	public void onPopClickListener() {
		// Builds the popup from scratch each time; each option writes its label into the popup
		// TextView, and onSearchEditor later compares that label text to choose the search type.
		View root = this.getLayoutInflater().inflate(R.layout.popup_search_layout, null);

		root.findViewById(R.id.popup_artist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.setText("艺术家");
				popupWindow.dismiss();
			}
		});
		root.findViewById(R.id.popup_service).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.setText("服  务");
				popupWindow.dismiss();
			}
		});
		// Passing true makes the popup focusable, so it takes touch and key input while it is
		// shown.
		popupWindow=new PopupWindow(root,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,true);
		// An empty BitmapDrawable background is set together with outside-touchable, which lets
		// touches outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Anchored under the label, shifted 100 px to the left and 10 dp (converted to pixels)
		// down.
		popupWindow.showAsDropDown(popup,-100,DensityUtil.dip2px(SearchActivity.this,10));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.popup:
				onPopClickListener();
				break;
			default:break;
		}
	}

	//搜索栏内容改变的响应事件
	public void onSearchTextChanged(CharSequence s) {

		// Each keystroke swaps the content fragment: empty text restores the text-group fragment,
		// and any other text creates a new history fragment.
		if (s.length() == 0) {
			replaceFragment();
		}else{
			Bundle arguments = new Bundle();
			fragment = new ServiceSearchHistoryListFragment();

			//历史记录条目点击事件：清除历史或填入搜索框
			fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SearchHistoryDB.SearchHistoryItem searchHistoryItem = fragment.getmListItems().get(position);
					// The history list can hold a "清除历史记录" entry, which wipes the history instead
					// of filling the editor.
					if(searchHistoryItem.content.equals("清除历史记录")){
						fragment.clear();
					}else{
						// Setting the text fires onTextChanged again, which replaces the history
						// fragment with a new one.
						actv_search_editer.setText(searchHistoryItem.content);
					}
				}
			});

			FragmentUtil.replaceFragment(this, fragment, arguments, R.id.content);
		}		
	}

	//艺术家搜索
	public void onLoadArtist(){
		String keyword = actv_search_editer.getText().toString();
		ClientListRequestParams clientListRequestParams = new ClientListRequestParams();
		clientListRequestParams.token = HMApplication.getCurrentUser().getToken();
		clientListRequestParams.keytype = "2";
		clientListRequestParams.keyid = "0";
		clientListRequestParams.order = "1";

		// Without a location fix, lat and lng are sent as the literal "无" instead of numbers.
		if (HMApplication.getLocationInstance() != null) {
			AMapLocation location = HMApplication.getLocationInstance();
			clientListRequestParams.lat = "" + location.getLatitude();
			clientListRequestParams.lng = "" + location.getLongitude();
		} else {
			clientListRequestParams.lat = "无";
			clientListRequestParams.lng = "无";
		}

		// Always requests the first page; the result screen sends its own request for the list it
		// shows.
		clientListRequestParams.page = "0";
		clientListRequestParams.keyword = keyword;

		loadJsonArtistData(clientListRequestParams);
	}

	//服务搜索
	public void onLoadService(){
		String keyword = actv_search_editer.getText().toString();
		PostListRequestParams postListRequestParams1 = new PostListRequestParams();
		postListRequestParams1.token = HMApplication.getCurrentUser().getToken();
		postListRequestParams1.keytype = "3";
		// A service search covers all services and uses no particular ordering, while
		// SearchServiceResultActivity asks for MULTIPLE ordering.
		postListRequestParams1.keyid = PostListRequestParams.KeyType3.ALL_SERVICE;
		postListRequestParams1.orderby = PostListRequestParams.OrderBy.WHATEVER;
		postListRequestParams1.client_id = "无";
		postListRequestParams1.page = "0";
		postListRequestParams1.keyword = keyword;

		loadJsonServiceData(postListRequestParams1);
	}

	//搜索按钮
	public boolean onSearchEditor(TextView v, int actionId, KeyEvent event) {
		String keyword = actv_search_editer.getText().toString();
		SearchHistoryDB searchHistoryDB = new SearchHistoryDB(context);
		// The keyword is saved before the action id is checked, so every editor action records it
		// under the user's id, including an empty keyword.
		searchHistoryDB.addContent(HMApplication.getCurrentUser().getId()+"", keyword);//添加搜索历史内容

		// Only the search key on the keyboard starts a query; other editor actions just save
		// history.
		if (actionId == EditorInfo.IME_ACTION_SEARCH){
			//关闭键盘
			InputMethodManager inputManager = (InputMethodManager)actv_search_editer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard for the window of whatever view currently has focus.
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

			// Only the exact label "艺术家" selects the artist search; any other label text runs the
			// service search.
			if (popup.getText().toString().equals("艺术家")){
				onLoadArtist();
			}else{
				onLoadService();
			}
		}
		// Returns true for every action, so the editor never handles the action itself.
		return true;
	}

	//三个响应事件
	public void addListeners(){

		popup.setOnClickListener(this);

		//搜索框搜索按键触发事件
		actv_search_editer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return onSearchEditor(v,actionId,event);
			}
		});

		//搜索框内容改变事件
		actv_search_editer.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				onSearchTextChanged(s);
				// Asks for focus again right after the fragment swap, so typing continues in the
				// editor.
				actv_search_editer.requestFocus();

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	// setActionBarLayout
	private void setActionBar()
	{
		mActionBar = (HMActionBar) findViewById(R.id.action_bar);
		mActionBar.setTitle("搜索");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
	}

	//点击边框外事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside any child view closes an open popup and takes focus away from the
		// editor.
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
			popupWindow =null;
		}
		actv_search_editer.clearFocus();
		return super.onTouchEvent(event);
	}

	//艺术家加载
	private void loadJsonArtistData(ClientListRequestParams requestParams){

		Map<String, String> params = requestParams.toMap();
		String url = "";
		String comment="";
		// The endpoint depends on whether the parameter map has a keytype entry: with one it calls
		// the client list, without one the recommended-artist list.
		if(params.get("keytype")!=null){
			url = HMApplication.getRemoteInterfaceUrl(Constants.CLIENT_LIST_URL_SUFFIX);
			comment = "获取艺术家列表";
		}else{
			url= HMApplication.getRemoteInterfaceUrl(Constants.RECOMMEND_ARTIST_LIST_URL_SUFFIX);
			comment = "获取推荐艺术家列表";
		}

		HttpUtil.loadJsonObject(url, params, comment, new HttpUtil.SimpleOnVolleyLoadDataListener(context) {

			@Override
			public void onSuccess(JSONObject response) {

				try {
					JSONObject infor = response.getJSONObject("infor");
					// Checks for results by searching the serialized "infor" object for the text
					// "listItems":null; if that text is present, the no-result screen opens.
					boolean hasResult = !infor.toString().contains("\"listItems\":null");

					if (hasResult) {
						Log.d("TAG", "SearchArtistResultActivity");
						Intent intent=new Intent();
						intent.setClass(context,SearchArtistResultActivity.class);
						Bundle bundle=new Bundle();
						// The keyword is read from the editor when the response arrives, not when
						// the request was sent.
						bundle.putSerializable("keyword", actv_search_editer.getText().toString());
						intent.putExtras(bundle);
						startActivity(intent);//结果显示，跳转进行列表展示
					} else {
						Log.d("TAG", "SearchNoResultActivity");
						Intent intent=new Intent();
						intent.setClass(context, SearchNoResultActivity.class);
						startActivity(intent);//未查询到信息，返回空页面
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//服务加载
	private void loadJsonServiceData(PostListRequestParams requestParams){

		// client_id is set to null here, so the "无" set by onLoadService is replaced before the
		// map is built.
		requestParams.client_id = null;
		Map<String, String> params = requestParams.toMap();
		String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_LIST_URL_SUFFIX);

		HttpUtil.loadJsonObject(url, params, "获取服务列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {

			@Override
			public void onSuccess(JSONObject response) {

				try {
					JSONObject infor = response.getJSONObject("infor");
					// Uses the same "listItems":null test as the artist callback, but a hit opens
					// SearchServiceResultActivity.
					boolean hasResult = !infor.toString().contains("\"listItems\":null");

					if (hasResult) {
						Log.d("TAG", "SearchArtistResultActivity");
						Intent intent=new Intent();
						Bundle bundle=new Bundle();
						bundle.putSerializable("keyword", actv_search_editer.getText().toString());
						intent.setClass(SearchActivity.this,SearchServiceResultActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);//结果显示，跳转进行列表展示
					} else {
						Log.d("TAG", "SearchNoResultActivity");
						Intent intent=new Intent();
						intent.setClass(context, SearchNoResultActivity.class);
						startActivity(intent);//未查询到信息，返回空页面
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
}
