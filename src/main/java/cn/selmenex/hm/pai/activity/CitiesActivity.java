/*
 * Builds the whole layout in code: an action bar above a ListView whose header holds the history
 * grid and the popular grid. The history is read synchronously from CityHistoryDB, while the
 * popular cities and all cities come from two HttpUtil requests. Their callbacks refill the shared
 * lists and notify the adapters that wrap them. All three views share one click listener, which
 * records the pick and finishes with the result. The adapters keep references to the activity's
 * lists, so the lists are cleared and refilled in place and never replaced.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.db.CityHistoryDB;
import cn.selmenex.hm.pai.entity.District;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.PinyinComparator;
import cn.selmenex.hm.pai.widget.FixedGridView;
import cn.selmenex.hm.pai.widget.HMActionBar;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市. Shows the current user's recently picked cities (CityHistoryDB), the popular cities
 * (popular_city_list) and all cities (district_list, parentid -1) grouped by pinyin initial in
 * PinyinComparator order. Picking one stores it in the history and returns it under "city"
 * (District); going back returns no data. Started for result with request code 7. The views are
 * built in code.
 */
public class CitiesActivity extends BaseActivity {
	private static String tag = CitiesActivity.class.getSimpleName();

	private static final int TEXT_COLOR = Color.parseColor("#2f2f2f");
	private static final int SECTION_COLOR = Color.parseColor("#999999");
	private static final int BACKGROUND_COLOR = Color.parseColor("#f2f2f2");

	private HMActionBar mActionBar;
	private ListView lv_cities;
	private TextView tv_history_title;
	private FixedGridView gv_history;
	private TextView tv_popular_title;
	private FixedGridView gv_popular;

	private List<District> historyList = new ArrayList<District>();
	private List<District> popularList = new ArrayList<District>();
	private List<District> allList = new ArrayList<District>();
	private CityGridAdapter historyAdapter;
	private CityGridAdapter popularAdapter;
	private CityListAdapter allAdapter;

	private CityHistoryDB cityHistoryDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the views so that loadHistory can query it. buildViews must run before
		// setListeners and the loads, because they use the views and adapters it creates.
		cityHistoryDB = new CityHistoryDB(this);
		setContentView(buildViews());
		setActionBar();
		setListeners();

		loadHistory();
		loadPopularCities();
		loadAllCities();
	}

	private View buildViews() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(BACKGROUND_COLOR);

		mActionBar = new HMActionBar(this);
		root.addView(mActionBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));

		LinearLayout header = new LinearLayout(this);
		header.setOrientation(LinearLayout.VERTICAL);
		tv_history_title = newSectionTitle("历史访问城市");
		header.addView(tv_history_title);
		historyAdapter = new CityGridAdapter(this, historyList);
		gv_history = newCityGrid(historyAdapter);
		header.addView(gv_history);
		tv_popular_title = newSectionTitle("热门城市");
		header.addView(tv_popular_title);
		popularAdapter = new CityGridAdapter(this, popularList);
		gv_popular = newCityGrid(popularAdapter);
		header.addView(gv_popular);
		header.addView(newSectionTitle("全部城市"));

		lv_cities = new ListView(this);
		// Added with isSelectable false, so the header can't be clicked as a list item, and its
		// grids handle their own taps.
		lv_cities.addHeaderView(header, null, false);
		allAdapter = new CityListAdapter(this, allList);
		lv_cities.setAdapter(allAdapter);
		// A height of 0 with weight 1 lets the list take all the height left under the action bar.
		root.addView(lv_cities, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	private TextView newSectionTitle(String text) {
		TextView textView = new TextView(this);
		textView.setText(text);
		textView.setTextColor(SECTION_COLOR);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		textView.setPadding(dp(15), dp(10), dp(15), dp(6));
		return textView;
	}

	private FixedGridView newCityGrid(CityGridAdapter adapter) {
		FixedGridView gridView = new FixedGridView(this);
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(dp(10));
		gridView.setVerticalSpacing(dp(10));
		gridView.setPadding(dp(15), 0, dp(15), dp(4));
		gridView.setSelector(android.R.color.transparent);
		gridView.setAdapter(adapter);
		return gridView;
	}

	/**
	 * Converts dp to whole pixels, rounding to the nearest: 15 dp at density 1.5 gives 22.5 + 0.5
	 * = 23 px.
	 */
	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private void setActionBar() {
		mActionBar.setTitle("选择城市");
		mActionBar.setLeftImageResource(R.drawable.common_back_icon);
	}

	public void setListeners() {
		// One listener serves both grids and the list. Each parent resolves the position through
		// its own adapter, so the same cast to District works in all three views.
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition skips the list's header, so position needs no correction.
				onCitySelected((District) parent.getItemAtPosition(position));
			}
		};
		gv_history.setOnItemClickListener(onItemClickListener);
		gv_popular.setOnItemClickListener(onItemClickListener);
		lv_cities.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Stores the city first in the history and returns it to the caller.
	 */
	private void onCitySelected(District district) {
		// Keyed by the same client id that loadHistory reads with.
		cityHistoryDB.addContent(getClientId(), district);
		Intent data = new Intent();
		data.putExtra("city", district);
		// setResult must come before finish so the caller receives RESULT_OK together with the
		// city.
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The history belongs to the logged-in user; without one it is kept under "".
	 */
	private String getClientId() {
		User user = HMApplication.getCurrentUser();
		return user == null ? "" : "" + user.getId();
	}

	private void loadHistory() {
		historyList.clear();
		// Read synchronously, so the history section is settled before the screen shows. An empty
		// history hides its title and grid.
		historyList.addAll(cityHistoryDB.getCityHitorys(getClientId()));
		showSection(tv_history_title, gv_history, historyList);
		historyAdapter.notifyDataSetChanged();
	}

	private void loadPopularCities() {
		// Called before the request while popularList is still empty, so the popular section stays
		// hidden until a response fills it.
		showSection(tv_popular_title, gv_popular, popularList);
		String url = HMApplication.getRemoteInterfaceUrl(Constants.POPULAR_CITY_LIST_URL_SUFFIX);
		Map<String, String> params = new HashMap<String, String>();
		HttpUtil.loadJsonObject(url, params, "获取热门城市", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// Clearing and then adding replaces the content in place, so the list the
					// adapter holds stays the same object.
					popularList.clear();
					popularList.addAll(parseDistricts(response));
					showSection(tv_popular_title, gv_popular, popularList);
					popularAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadAllCities() {
		String url = HMApplication.getRemoteInterfaceUrl(Constants.DISTRICT_LIST_URL_SUFFIX);
		Map<String, String> params = new HashMap<String, String>();
		// -1 asks for all cities.
		params.put("parentid", "-1");
		HttpUtil.loadJsonObject(url, params, "获取城市列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					allList.clear();
					allList.addAll(parseDistricts(response));
					// Sorting makes equal charindex values adjacent, and CityListAdapter relies on
					// that to show each letter only once.
					Collections.sort(allList, new PinyinComparator());
					allAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads infor.listItems as District[].
	 */
	private List<District> parseDistricts(JSONObject response) throws JSONException {
		JSONArray jsonArray = response.getJSONObject("infor").getJSONArray("listItems");
		String districtJson = HttpUtil.repairJsonString(jsonArray.toString());
		District[] districts = new Gson().fromJson(districtJson, District[].class);
		// Arrays.asList returns a fixed-size view, so the callers copy it into their own lists
		// with addAll.
		return Arrays.asList(districts);
	}

	/**
	 * An empty section is hidden together with its title.
	 */
	private void showSection(TextView title, View grid, List<District> list) {
		// GONE rather than INVISIBLE, so a hidden section takes no room in the header.
		int visibility = list.isEmpty() ? View.GONE : View.VISIBLE;
		title.setVisibility(visibility);
		grid.setVisibility(visibility);
	}

	/**
	 * 城市格子
	 */
	private class CityGridAdapter extends BaseAdapter {
		private Context context;
		private List<District> mListItems;

		private CityGridAdapter(Context context, List<District> list) {
			this.context = context;
			this.mListItems = list;
		}

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is already styled, so only a new cell gets the styling below. The
			// text is set again for every position.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = new TextView(context);
				textView.setGravity(Gravity.CENTER);
				textView.setSingleLine(true);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setTextColor(TEXT_COLOR);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				textView.setPadding(dp(4), dp(8), dp(4), dp(8));
				GradientDrawable background = new GradientDrawable();
				background.setColor(Color.WHITE);
				// The stroke width is 1 raw pixel and is not converted through dp.
				background.setStroke(1, Color.parseColor("#dddddd"));
				background.setCornerRadius(dp(4));
				textView.setBackgroundDrawable(background);
			}
			textView.setText(mListItems.get(position).getName());
			return textView;
		}
	}

	/**
	 * 全部城市列表：同一首字母的第一个城市上方显示该字母
	 */
	private class CityListAdapter extends BaseAdapter {
		private Context context;
		private List<District> mListItems;

		private CityListAdapter(Context context, List<District> list) {
			this.context = context;
			this.mListItems = list;
		}

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			if (view == null) {
				LinearLayout row = new LinearLayout(context);
				row.setOrientation(LinearLayout.VERTICAL);
				holder = new ViewHolder();
				holder.tv_letter = new TextView(context);
				holder.tv_letter.setTextColor(SECTION_COLOR);
				holder.tv_letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				holder.tv_letter.setPadding(dp(15), dp(5), dp(15), dp(5));
				holder.tv_letter.setBackgroundColor(BACKGROUND_COLOR);
				row.addView(holder.tv_letter);
				holder.tv_name = new TextView(context);
				holder.tv_name.setTextColor(TEXT_COLOR);
				holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				holder.tv_name.setPadding(dp(15), dp(12), dp(15), dp(12));
				holder.tv_name.setBackgroundColor(Color.WHITE);
				row.addView(holder.tv_name);
				row.setTag(holder);
				view = row;
			} else {
				holder = (ViewHolder) view.getTag();
			}
			District district = mListItems.get(position);
			String letter = district.getCharindex();
			// A letter shows above a row when its charindex differs from the previous row's. For
			// charindex a, a, b, position 0 shows A, position 1 shows nothing and position 2 shows
			// B. TextUtils.equals treats two nulls as equal.
			boolean firstOfLetter = position == 0
					|| !TextUtils.equals(letter, mListItems.get(position - 1).getCharindex());
			// A null or empty charindex never shows a letter bar; toUpperCase turns "a" into "A".
			if (firstOfLetter && !TextUtils.isEmpty(letter)) {
				holder.tv_letter.setText(letter.toUpperCase());
				holder.tv_letter.setVisibility(View.VISIBLE);
			} else {
				// Must be hidden explicitly, because a recycled row may still show the letter of
				// its earlier position.
				holder.tv_letter.setVisibility(View.GONE);
			}
			holder.tv_name.setText(district.getName());
			return view;
		}
	}

	/**
	 * Stored as the row's tag, so a recycled row hands back its two TextViews without being
	 * rebuilt.
	 */
	static class ViewHolder {
		TextView tv_letter;
		TextView tv_name;
	}
}
