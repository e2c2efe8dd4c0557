/*
 * Lists collection entries in a pull-to-refresh grid with checkboxes and lets the checked ones be
 * removed from the collection together. loadJsonData fetches a page with requestParams, parses
 * infor.listItems into CollectionListItem objects and appends them to mListItems, which
 * ImageAdapter draws from. Pull-down and onResume clear the list and restart at page "0", and
 * pull-up asks for the next page. The checked state lives only in each entry's isChecked flag, set
 * by the cell listeners and by checkAll; remove reads it to choose which entries to drop.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.ServiceDetailActivity;
import cn.selmenex.hm.pai.entity.CollectionListItem;
import cn.selmenex.hm.pai.rp.CollectionListRequestParams;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEditableListFragment extends AbstractEditableFragment {
	
	private Context context;
	
	private PullToRefreshGridView mPullToRefreshGridView; //下拉刷新网格视图
	
	private GridView actualGridView; //GridView实际对象
	
	private LinkedList<CollectionListItem> mListItems; //数据集合列表
	
	private static String tag = ServiceEditableListFragment.class.getSimpleName();
	
	private ImageAdapter mAdapter; //GridView数据适配器
	
	private CollectionListRequestParams requestParams;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_service_list, container, false);
		mPullToRefreshGridView = (PullToRefreshGridView)rootView.findViewById(R.id.pull_refresh_grid);
		actualGridView = mPullToRefreshGridView.getRefreshableView();
		actualGridView.setSelector(R.color.transparent);
		
		//数据集合列表初始化
		mListItems = new LinkedList<CollectionListItem>();
		
		// The argument bundle must hold a CollectionListRequestParams under "requestParams"; its
		// page field is rewritten by the refresh listeners and onResume.
		requestParams = (CollectionListRequestParams)getArguments().getSerializable("requestParams");
		
		Log.d("TAG", String.format("ServiceEditableListFragment接收到的参数为：%s", requestParams));
		
		mAdapter = new ImageAdapter(context, mListItems);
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
				// Paging restarts after the list is cleared, so the next result is page "0" alone.
				requestParams.page = "0";
				loadJsonData(); //重新请求数据
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page string is parsed and incremented, e.g. "0" becomes "1", and the result
				// is appended.
				requestParams.page = (Integer.parseInt(requestParams.page) + 1) + "";
				loadJsonData();
			}
			
		});
		
		mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//跳转到服务详情Activity
				CollectionListItem serviceOrWork = mListItems.get(new Integer("" + id));
				Intent intent = new Intent(context, ServiceDetailActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen receives the Blog that getBlogEntity returns, not the
				// collection entry.
				bundle.putSerializable("data", serviceOrWork.getBlogEntity());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
		
	}
	
	/**
	 * Caches one cell's views so recycled cells are rebound rather than looked up again.
	 */
	static class ViewHolder {
		ImageView service_image; //工艺图片对象
		TextView name; //商品名称对象
		TextView price; //商品价格对象
		CheckBox check;
		boolean editable;
		public ViewHolder(boolean editable) {
			this.editable = editable;
		}
		public void setEntity(final CollectionListItem service){
			// Uses imgurlbig as the picture and formats the price with MoneyUtil.
			ImageService.displayImage(service.imgurlbig, service_image, DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
			name.setText(service.name);
			price.setText(MoneyUtil.toString(service.price));
			// The previous bind's listener goes first, so the state set here is not written to that item.
			check.setOnCheckedChangeListener(null);
			check.setChecked(service.isChecked);
			// Shows the checkbox only while the entry's editable flag, set by edit(), is true.
			if(service.editable) {
				check.setVisibility(View.VISIBLE);
			} else {
				check.setVisibility(View.GONE);
			}
			setListeners(service);
		}
		
		/**
		 *	设置一些事件监听器
		 */
		public void setListeners(final CollectionListItem service) {
			// Writes only the entry's flag; no counter or button is updated here.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					service.isChecked = isChecked;
					Log.d("TAG", "service.editable:" + service.isChecked);
				}
			});
		}
		
	}

	private static class ImageAdapter extends BaseAdapter {
		
		private List<CollectionListItem> items;
		private LayoutInflater inflater;
		private boolean editable = true;
		
		public void setEditable(boolean editable) {
			this.editable = editable;
		}

		ImageAdapter(Context context, List<CollectionListItem> items) {
			this.items = items;
			inflater = LayoutInflater.from(context);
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
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_service_editable, parent, false);
				// New holders take the adapter's editable value; setEditable reaches only holders
				// created afterwards.
				holder = new ViewHolder(editable);
				holder.service_image = (ImageView)view.findViewById(R.id.img_service_image);
				holder.name = (TextView)view.findViewById(R.id.tv_nickname);
				holder.price = (TextView)view.findViewById(R.id.tv_price);
				holder.check = (CheckBox)view.findViewById(R.id.check);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Runs on every call, so a recycled view shows the entry now at this position.
			holder.setEntity(items.get(position));
			return view;
		}
	}
	
	/**
	 * Only checkbox visibility changes; checked flags stay as they are.
	 */
	public void edit(boolean editable) {
		for (CollectionListItem item : mListItems) {
			item.editable = editable;
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets the flags directly and redraws, which rebinds every visible checkbox to the new state.
	 */
	public void checkAll(boolean isChecked) {
		for (CollectionListItem item : mListItems) {
			item.isChecked = isChecked;
		}
		mAdapter.notifyDataSetChanged();
	}
	
	public void remove() {
		List<CollectionListItem> collectionListItems = new LinkedList<CollectionListItem>();
		// Checked entries are collected and removed through the iterator, so the list can be
		// changed while it is walked.
		for (Iterator<CollectionListItem> it = mListItems.iterator(); it.hasNext();) {
			CollectionListItem item = it.next();
			if(item.isChecked) {
				collectionListItems.add(item);
				it.remove();
			}
		}
		
		// One request per entry with keytype "2", the entry's blog_id as keyid and oper "2"; each
		// success shows its own toast.
		for (CollectionListItem collectionListItem : collectionListItems) {
			String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_OPERATOR_URL_SUFFIX);
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", HMApplication.getCurrentUser().getToken());
			params.put("keytype", "2");
			params.put("keyid", "" + collectionListItem.blog_id);
			params.put("oper", "2");
			HttpUtil.loadJsonObject(url, params, "批量取消收藏", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {

				@Override
				public void onSuccess(JSONObject response) {
					ToastUtil.simpleToastCenter(context, "取消收藏");
				}
			});
		}
		// Redraws at once with the entries already removed, before any response arrives.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		// Every resume refetches from page "0" into an emptied list.
		super.onResume();
		mListItems.clear();
		mAdapter.notifyDataSetChanged();
		requestParams.page = "0";
		loadJsonData(); //加载数据
	}
	
	/**
	 * 加载数据
	 */
	private void loadJsonData() {
		// Fetches one page of entries described by requestParams.toMap().
		String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_LIST_URL_SUFFIX);
		HttpUtil.loadJsonObject(url, requestParams.toMap(), "获取服务列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
			@Override
			public void onSuccess(JSONObject response) {
				JSONObject infor;
				try {
					// The response is read as {"infor":{"listItems":[...]}}; infor is repaired and
					// parsed again before Gson maps the array.
					infor = response.getJSONObject("infor");
					String json = infor.toString();
					json = HttpUtil.repairJsonString(json); //修复Json字符串
					//将json数据装入列表中
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.getJSONArray("listItems"); 
					
					Gson gson = new Gson();
					CollectionListItem[] list = gson.fromJson(jsonArray.toString(), CollectionListItem[].class);
					//数据集合列表增加列表项
					mListItems.addAll(Arrays.asList(list));
					mAdapter.notifyDataSetChanged();
					mPullToRefreshGridView.onRefreshComplete();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}

	
}
