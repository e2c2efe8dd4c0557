/*
 * Shows a paged, pull-to-refresh list of Blog entries that can be searched, reordered and filtered
 * by location. Every loaded page is appended to both mListItems and allDateList. The adapter
 * starts on mListItems; typing in the search box built through setSearchInputText repoints it to a
 * filtered list drawn from allDateList. changeOrderBy and changeFilter set requestParams fields,
 * reset the page to "0" and clear both lists before reloading. Pull-up increments the page.
 * Tapping a row opens RoundDetailActivity with the Blog the adapter currently shows at that
 * position.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.RoundDetailActivity;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.widget.ClearEditText;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子列表
 */
public class RoundPListFragment extends Fragment {
  private static String tag = RoundPListFragment.class.getSimpleName();
  private PullToRefreshListView mPullToRefreshListView;

  private ListView          actualListView;
  /**
   * The adapter gets this instance at creation, so appends and clears here show up once it is
   * redrawn.
   */
  private LinkedList<Blog> mListItems;
  private ImageAdapter      mAdapter;
  private PostListRequestParams requestParams;
  private Context context;
  /**
   * Every loaded page is appended here as well, and it is cleared with mListItems. The search
   * filter reads this list, not mListItems.
   */
  private LinkedList<Blog> allDateList = new LinkedList<>();
  private ClearEditText search_attention;
  /**
   * Holds the last search result; when the search text is empty it is allDateList itself rather
   * than a copy.
   */
  private LinkedList<Blog> filterDateList;

  @Override @Nullable public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    context = getActivity();
    View rootView = inflater.inflate(R.layout.fragment_round_list, container, false);
    mPullToRefreshListView =
    ((PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list));
    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    actualListView = mPullToRefreshListView.getRefreshableView();

    mListItems = new LinkedList<>();

    // Needs a PostListRequestParams in the arguments under this key; its page, orderby and keyid
    // fields are rewritten before later requests.
    requestParams = (PostListRequestParams) getArguments().getSerializable("requestParams");
    Log.d("TAG", String.format("ArtistListFragment接收到的参数为：%s", requestParams));

    mAdapter = new ImageAdapter(context, mListItems);
    actualListView.setAdapter(mAdapter);

    setListeners();

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Both lists are cleared, because loadJsonData appends the reloaded page "0" to each of them.
    mListItems.clear();
    allDateList.clear();
    mAdapter.notifyDataSetChanged();
    requestParams.page = "0";
    loadJsonData();
  }

  /**
   * Search works only after this call, since the watcher added here runs filterData on each text
   * change; a null field leaves the list unfiltered.
   */
  public void setSearchInputText(ClearEditText clearEditText) {
    this.search_attention = clearEditText;
    if (search_attention != null) {
      search_attention.addTextChangedListener(new TextChageListener());
    }
  }


  /**
   * 筛选数据
   */
  private void filterData(String filterStr) {
    // The match is a case-sensitive substring test on name first, then products, and each item is
    // added at most once. For example, the filter tea keeps an item named green tea, and also one
    // named shop whose products are tea cups.
    filterDateList = new LinkedList<Blog>();
    if (TextUtils.isEmpty(filterStr)) {
      filterDateList = this.allDateList;
    } else {
      filterDateList.clear();
      for (Blog item : this.allDateList) {
        // 查询条件，名称和主营
        String name = item.name;
        String product = item.products;
        if (name != null && !"".equals(name)
            && name.indexOf(filterStr) != -1) {
          filterDateList.add(item);
        } else if (product != null && !"".equals(product)
            && product.indexOf(filterStr) != -1) {
          filterDateList.add(item);
        }
      }
    }
    Log.d("TAG", "filterDateList:" +filterDateList.size());
    search_attention.isVisibile();
    // From here on, the adapter's rows and click positions follow this list.
    mAdapter.updateListView(filterDateList);
  }

  public void setListeners() {
    mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The same reset as resume: clearing both lists keeps page "0" from being appended after
        // the old rows.
        mListItems.clear();
        allDateList.clear();
        mAdapter.notifyDataSetChanged();

        requestParams.page = "0";

        loadJsonData();
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        nextPage();
      }
    });

    mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
      @Override
      public void onLastItemVisible() {
        Log.d("TAG", "onLastItemVisible()");
      }
    });

    mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // take the item from the adapter, which may be showing the filtered list
        Blog roundListItem = (Blog) mAdapter.getItem(new Integer(id + ""));
        Intent intent = new Intent(context, RoundDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", roundListItem);
        intent.putExtras(bundle);
        startActivity(intent);
      }
    });
  }


  /**
   * Clears and reloads with the new order from page "0".
   */
  public void changeOrderBy(String orderby) {
    mListItems.clear();
    allDateList.clear();
    mAdapter.notifyDataSetChanged();
    requestParams.page = "0";

    // orderby is sent with every later request, so paging continues in the new order.
    requestParams.orderby = orderby;

    loadJsonData();
  }

  public void changeFilter(String type) {
    mListItems.clear();
    allDateList.clear();
    mAdapter.notifyDataSetChanged();
    requestParams.page = "0";

    HMApplication.getCurrentUser();
    AMapLocation location = HMApplication.getLocationInstance();
    if (location != null) {
      // keyid becomes longitude, latitude and type joined by commas; for example 120.5, 30.2 and
      // type 1 give 120.5,30.2,1. With no location, a fixed text is sent instead.
      requestParams.keyid = String.format("%s,%s,%s", location.getLongitude(), location.getLatitude(), type);
    } else {
      requestParams.keyid = "无";
    }

    loadJsonData();
  }

  public void nextPage() {
    // page is a decimal string, so "2" becomes "3" before the request.
    requestParams.page = (Integer.parseInt(requestParams.page) + 1) + "";
    loadJsonData();
  }

  private void loadJsonData() {
    Map<String, String> params = requestParams.toMap();
    String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_LIST_URL_SUFFIX);

    HttpUtil.loadJsonObject(url, params, "获取周边列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
      @Override
      public void onSuccess(JSONObject response) {
        try {
          // The rows sit under infor.listItems; the infor text goes through repairJsonString and
          // is parsed again before the array is read.
          JSONObject infor = response.getJSONObject("infor");
          String str = HttpUtil.repairJsonString(infor.toString());
          JSONArray array
              = new JSONObject(str).getJSONArray("listItems");
          Gson gson = new Gson();
          Blog[] list = gson.fromJson(array.toString(), Blog[].class);
          // An empty page past page 0 steps the counter back, so the next pull-up requests the
          // same page again.
          if (list.length == 0 && new Integer(requestParams.page) > 0) {
            requestParams.page = new Integer(requestParams.page) - 1 + "";
          }

          // Both lists receive each page and are cleared together, so the search source always
          // holds every row loaded since the last reset.
          mListItems.addAll(Arrays.asList(list));
          allDateList.addAll(Arrays.asList(list));

          mAdapter.notifyDataSetChanged();

          // The refresh indicator is stopped only on a successful parse; a JSONException is logged
          // with tag instead.
          mPullToRefreshListView.onRefreshComplete();
        } catch (JSONException e) {
          Log.d(tag, String.format("loadJsonData:%s", e.getMessage()));
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Keeps one row's views so a recycled row skips findViewById; getView sets position and count
   * before every bind.
   */
  static class ViewHolder {
    ImageView avatar;
    TextView  name;
    TextView  distance;
    TextView  products;
    View      v_bottom_line;
    int position;
    int count;

    public void setEntity(final Blog roundListItem) {
      ImageService.displayImage(roundListItem.getAvatar(), avatar, DisplayImageOptionsConstants.AVATAR_OPTIONS);
      name.setText(roundListItem.name);

      // A null or empty distance is replaced with "0" on the entity itself, so parseDouble always
      // gets text. The value prints with two decimals: "1.5" shows as 1.50 km.
      if (roundListItem.distance == null || "".equals(roundListItem.distance)) {
        roundListItem.distance = "0";
      }
      distance.setText(String.format("%.2f km", Double.parseDouble(roundListItem.distance)));
      products.setText("主营：" + roundListItem.products);

      // The last row hides its bottom divider but keeps its space: with count 3, only position 2
      // hides it.
      if (position == count - 1) {
        v_bottom_line.setVisibility(View.INVISIBLE);
      } else {
        v_bottom_line.setVisibility(View.VISIBLE);
      }
    }
  }

  private static class ImageAdapter extends BaseAdapter {
    private List<Blog> items;
    private LayoutInflater inflater;

    ImageAdapter(Context context, List<Blog> items) {
      this.items = items;
      inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the list reference instead of copying it, then redraws; getCount, getItem and getView
     * all read whichever list was passed last.
     */
    public void updateListView(List<Blog> list) {
      this.items = list;
      ImageAdapter.this.notifyDataSetChanged();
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
      // The position doubles as the row id, which onItemClick passes back to getItem.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      ViewHolder holder;
      // A null convertView means there is no row to recycle, so a new one is inflated and its
      // holder is stored as the tag.
      if (v == null) {
        v = inflater.inflate(R.layout.item_round, parent, false);
        holder = new ViewHolder();
        holder.avatar = ((ImageView) v.findViewById(R.id.icon_trade_type));
        holder.name = ((TextView) v.findViewById(R.id.tv_nickname));
        holder.distance = ((TextView) v.findViewById(R.id.tv_distance));
        holder.products = ((TextView) v.findViewById(R.id.products));
        holder.v_bottom_line = v.findViewById(R.id.v_bottom_line);
        v.setTag(holder);
      } else {
        holder = (ViewHolder) v.getTag();
      }
      // recycled views must get the current position, not the one they were created for
      holder.position = position;
      holder.count = items.size();

      holder.setEntity(items.get(position));

      return v;
    }
  }

  /**
   * Only onTextChanged acts: each keystroke refilters on the whole current text.
   */
  private class TextChageListener implements TextWatcher {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      filterData(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
  }

}
