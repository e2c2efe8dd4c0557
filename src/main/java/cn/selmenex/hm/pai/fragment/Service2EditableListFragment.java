/*
 * Shows post entries in a pull-to-refresh grid whose cells can be checked, then edited one at a
 * time or deleted together. loadJsonData fetches one page with requestParams, parses
 * infor.listItems into Blog objects with Gson and appends them to mListItems, the list
 * ImageAdapter draws from. Pull-down and onResume clear the list and restart at page "0"; pull-up
 * asks for the next page. The selected counter is shared by the fragment, the adapter and every
 * cell's checkbox listener, and each change is sent to showEditButton, which drives the static
 * btn_edit.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.ServiceDetailActivity;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.MoneyUtil;
import cn.selmenex.hm.pai.util.ToastUtil;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Service2EditableListFragment extends AbstractEditableFragment {
	
	private Context context;
	
	private PullToRefreshGridView mPullToRefreshGridView;
	
	private GridView actualGridView; //GridView实际对象
	
	private LinkedList<Blog> mListItems; //数据集合列表
	
	private static String tag = Service2EditableListFragment.class.getSimpleName();
	
	private ImageAdapter mAdapter; //GridView数据适配器
	
	private PostListRequestParams requestParams;
	
	/**
	 * Count of checked cells. It is shared by the adapter and every holder's checkbox listener, is
	 * set again by a reload, a removal and checkAll, and the edit button is enabled only when it
	 * equals 1.
	 */
	public AtomicLong selected = new AtomicLong(0);
	
	/**
	 * Static so the static showEditButton can reach it; it is null until setEditButton runs, and
	 * all instances of this fragment share the last button set.
	 */
	public static Button btn_edit;
	
	@Override
	public void setEditButton(Button btn_edit) {
		Service2EditableListFragment.btn_edit = btn_edit;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_service_list, container, false);
		mPullToRefreshGridView = (PullToRefreshGridView)rootView.findViewById(R.id.pull_refresh_grid);
		actualGridView = mPullToRefreshGridView.getRefreshableView();
		actualGridView.setSelector(R.color.transparent);
		
		//数据集合列表初始化
		mListItems = new LinkedList<Blog>();
		
		// The argument bundle must hold a PostListRequestParams under "requestParams"; its page
		// field is rewritten by the refresh listeners and onResume.
		requestParams = (PostListRequestParams)getArguments().getSerializable("requestParams");
		
		// The adapter keeps this same list and counter, so later changes to mListItems appear
		// after notifyDataSetChanged.
		mAdapter = new ImageAdapter(context, mListItems, selected);
		actualGridView.setAdapter(mAdapter);
		
		setListeners(); //设置事件监听器
		
		return rootView;
	}
	
	@Override
	public void setListeners() {
		// Set a listener to be invoked when the list should be refreshed.
		
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				mListItems.clear(); //数据集合清空
				mAdapter.notifyDataSetChanged();
				// Every item is dropped, so no cell stays checked; passing 0 to showEditButton
				// hides the button because 0 is not 1.
				selected.set(0);
				ViewHolder.showEditButton(context, 0);
				requestParams.page = "0";
				loadJsonData(); //重新请求数据
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page is kept as a string, so it is parsed, incremented and stored back, e.g.
				// "2" becomes "3"; the result is appended to the loaded items.
				requestParams.page = (Integer.parseInt(requestParams.page) + 1) + "";
				loadJsonData();
			}
			
		});
		
		mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//跳转到服务详情Activity
				Blog serviceblog = mListItems.get(new Integer("" + id));
				Intent intent = new Intent(context, ServiceDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", serviceblog);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
		
	}
	
	/**
	 * Caches one cell's views so recycled cells are rebound rather than looked up again.
	 */
	static class ViewHolder {
		Context context;
		boolean editable;
		ImageView service_image; //工艺图片对象
		TextView name; //商品名称对象
		TextView price; //商品价格对象
		CheckBox check;
		public ViewHolder(Context context, boolean editable) {
			this.context = context;
			this.editable = editable;
		}
		/**
		 * Binds image, name and formatted price, then checkbox state and visibility from the
		 * item's own flags, and last attaches a listener for this item.
		 */
		public void setEntity(final Blog service, final AtomicLong selected){
			ImageService.displayImage(service.imgurl, service_image, DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
			name.setText(service.name);
			price.setText(MoneyUtil.toString(service.price));
			// The previous bind's listener goes first, so the state set here is not reported to
			// that item or to the counter.
			check.setOnCheckedChangeListener(null);
			check.setChecked(service.isChecked);
			// The item's editable flag is the one set by edit(), so it decides whether the
			// checkbox shows.
			if(service.editable) {
				check.setVisibility(View.VISIBLE);
			} else {
				check.setVisibility(View.GONE);
			}
			setListeners(service, selected);
		}
		
		/**
		 *	设置一些事件监听器
		 */
		public void setListeners(final Blog service, final AtomicLong selected) {
			// Writes the state into the bound Blog and moves the shared counter, e.g. checking two
			// cells gives 2 and hides the edit button, and unchecking one gives 1 and shows it.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					service.isChecked = isChecked;
					if(isChecked) {
						selected.incrementAndGet(); //原子+1
					} else {
						selected.decrementAndGet(); //原子-1
					}
					Log.d(tag, "selected.get():" + selected.get());
					showEditButton(context, selected.get());
				}
			});
		}

		/**
		 * The button looks enabled and is clickable only when exactly one cell is checked; for any
		 * other count it is hidden and not clickable, and nothing happens while btn_edit is null.
		 */
		static void showEditButton(Context context, long selected) {
			if(btn_edit != null) {
				if(selected != 1) {
					btn_edit.setVisibility(View.INVISIBLE);
					btn_edit.setBackgroundResource(R.drawable.btn_uneditwork_update);
					btn_edit.setTextColor(context.getResources().getColor(R.color.text_color_c));
					btn_edit.setClickable(false);
				} else {
					btn_edit.setVisibility(View.VISIBLE);
					btn_edit.setBackgroundResource(R.drawable.btn_editwork_update);
					btn_edit.setTextColor(context.getResources().getColor(R.color.text_color_a));
					btn_edit.setClickable(true);
				}
			}
		}
	}
	
	/**
	 * Every resume refetches the list from scratch, with nothing checked.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mListItems.clear();
		mAdapter.notifyDataSetChanged();
		selected.set(0);
		ViewHolder.showEditButton(context, 0);
		requestParams.page = "0";
		loadJsonData();
	}

	private static class ImageAdapter extends BaseAdapter {
		
		private Context context;
		private List<Blog> items;
		private LayoutInflater inflater;
		private AtomicLong selected;
		/**
		 * Handed to each holder the adapter creates; setEditable reaches only holders created
		 * afterwards.
		 */
		private boolean editable = true;
		
		public void setEditable(boolean editable) {
			this.editable = editable;
		}

		ImageAdapter(Context context, List<Blog> items, AtomicLong selected) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
			this.selected = selected;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A new cell is inflated only when there is no recycled view, and its holder travels
			// in the view's tag.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_service_editable, parent, false);
				holder = new ViewHolder(context, editable);
				holder.service_image = (ImageView)view.findViewById(R.id.img_service_image);
				holder.name = (TextView)view.findViewById(R.id.tv_nickname);
				holder.price = (TextView)view.findViewById(R.id.tv_price);
				holder.check = (CheckBox)view.findViewById(R.id.check);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Runs on every call, so a recycled view shows the item now at this position.
			holder.setEntity(items.get(position), selected);
			return view;
		}
	}
	
	/**
	 * Only checkbox visibility changes; checked flags and the counter stay as they are.
	 */
	public void edit(boolean editable) {
		for (Blog item : mListItems) {
			item.editable = editable;
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets the flags directly, then the selected counter to the number checked.
	 */
	public void checkAll(boolean isChecked) {
		for (Blog item : mListItems) {
			item.isChecked = isChecked;
		}
		// The counter is set to the item count, e.g. 5 loaded items give 5, so the edit button
		// shows only when exactly one item is loaded.
		selected.set(isChecked ? mListItems.size() : 0);
		ViewHolder.showEditButton(context, selected.get());
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the first checked item in list order, or the parent's result when none is checked.
	 */
	public Blog getSelected() {
		for (Blog blog : mListItems) {
			if(blog.isChecked) {
				return blog;
			}
		}
		return super.getSelected();
	}
	
	/**
	 * 批量删除
	 */
	public void remove() {
		List<Blog> toBeRemoved = new LinkedList<Blog>();
		// Checked items are collected and removed through the iterator, so the list can be changed
		// while it is walked.
		for (Iterator<Blog> it = mListItems.iterator(); it.hasNext();) {
			Blog item = it.next();
			if(item.isChecked) {
				toBeRemoved.add(item);
				it.remove();
			}
		}
		
		// The items have already left the local list; each one then gets its own delete request.
		for (Blog blog : toBeRemoved) {
			blogDelete(blog);
		}
		// every checked post is gone
		selected.set(0);
		ViewHolder.showEditButton(context, 0);
		
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sends the user's token, keytype "1" and the post id to the save-operator endpoint; onSuccess
	 * does nothing, so the grid does not change on the response.
	 */
	public void blogDelete(Blog blog) {
		String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_SAVE_OPERATOR_URL_SUFFIX);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", HMApplication.getCurrentUser().getToken());
		params.put("keytype", "1");
		params.put("id", "" + blog.id);
		HttpUtil.loadJsonObject(url, params, "删除帖子", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {

			@Override
			public void onSuccess(JSONObject response) {

			}
		});
	}
	
	/**
	 * 请求数据
	 */
	private void loadJsonData() {
		String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_LIST_URL_SUFFIX);
		// With an empty URL, no current user or no request parameters, no request is sent and the
		// network toast is shown instead.
		if (!TextUtils.isEmpty(url) && HMApplication.getCurrentUser() != null) {
			if(requestParams == null) {
				ToastUtil.checkNetToast(context);
				return;
			}
			HttpUtil.loadJsonObject(url, requestParams.toMap(), "获取服务列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
				@Override
				public void onSuccess(JSONObject response) {
					JSONObject infor;
					try {
						// The response is read as {"infor":{"listItems":[...]}}; infor is repaired
						// with repairJsonString and parsed again before Gson maps the array.
						infor = response.getJSONObject("infor");
						String json = infor.toString();
						json = HttpUtil.repairJsonString(json); //修复Json字符串
						//将json数据装入列表中
						JSONObject jsonObject = new JSONObject(json);
						JSONArray jsonArray = jsonObject.getJSONArray("listItems"); 
						
						Gson gson = new Gson();
						Blog[] list = gson.fromJson(jsonArray.toString(), Blog[].class);
						//数据集合列表增加列表项
						mListItems.addAll(Arrays.asList(list));
						mAdapter.notifyDataSetChanged();
						mPullToRefreshGridView.onRefreshComplete();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			ToastUtil.checkNetToast(context);
		}
	}

	
}
