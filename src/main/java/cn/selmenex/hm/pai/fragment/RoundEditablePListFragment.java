/*
 * Shows a paged, pull-to-refresh list of collected items that the user can check and remove in
 * bulk. The page number lives in requestParams as a string: resume and pull-down reset it to "0",
 * and pull-up increments it. loadJsonData then appends the parsed CollectionListItem rows to
 * mListItems, the same list the adapter reads. checkAll and edit change flags on every item and
 * redraw; each ViewHolder reads those flags and writes checkbox taps back to its item. remove
 * drops the checked items locally and sends one request per item.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.RoundDetailActivity;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.entity.CollectionListItem;
import cn.selmenex.hm.pai.rp.CollectionListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.ToastUtil;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子列表
 */
public class RoundEditablePListFragment extends AbstractEditableFragment {
  /**
   * Static so the static ViewHolder class can log with it.
   */
  private static String tag = RoundEditablePListFragment.class.getSimpleName();
  private PullToRefreshListView mPullToRefreshListView;
  private ListView          actualListView;
  /**
   * The adapter is given this same list instance, so adding, clearing or removing here changes the
   * rows once notifyDataSetChanged runs.
   */
  private LinkedList<CollectionListItem> mListItems;
  private ImageAdapter mAdapter;
  private CollectionListRequestParams requestParams;
  private Context context;

  @Override @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    context = getActivity();
    View rootView = inflater.inflate(R.layout.fragment_round_list, container, false);
    mPullToRefreshListView = ((PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list));
    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    actualListView = mPullToRefreshListView.getRefreshableView();

    mListItems = new LinkedList<>();

    // The fragment needs an arguments bundle with a serializable request object under this key;
    // without a bundle, getArguments() returns null and this call throws before the list is built.
    requestParams = (CollectionListRequestParams) getArguments()
        .getSerializable("requestParams");
    Log.d("TAG", String.format("ArtistListFragment接收到的参数为：%s", requestParams));

    mAdapter = new ImageAdapter(context, mListItems);
    actualListView.setAdapter(mAdapter);

    setListeners();

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Each resume starts over at page "0"; because loadJsonData only appends, clearing first keeps
    // the reloaded page from following the old rows.
    mListItems.clear();
    mAdapter.notifyDataSetChanged();
    requestParams.page = "0";
    loadJsonData();
  }

  @Override
  public void setListeners() {
    // With Mode.BOTH both gestures are live: pull-down restarts at page "0", and pull-up asks for
    // the next page.
    mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        mListItems.clear();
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

    mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id comes from getItemId, which returns the adapter position, so it indexes
        // mListItems directly; the item's blog entity is passed to RoundDetailActivity under the
        // key data.
        CollectionListItem roundListItem = mListItems.get(new Integer(id + ""));
        Intent intent = new Intent(context, RoundDetailActivity.class);
        Bundle bundle = new Bundle();
        Blog blog = roundListItem.getBlogEntity();
        bundle.putSerializable("data", blog);
        intent.putExtras(bundle);
        startActivity(intent);
      }
    });
  }

  @Override
  public void nextPage() {
    // page holds a decimal string, so it is parsed, incremented and turned back into a string: "2"
    // becomes "3".
    requestParams.page = (Integer.parseInt(requestParams.page) + 1) + "";
    loadJsonData();
  }

  @Override
  public void checkAll(boolean isChecked) {
    // Only the flags change here; the redraw makes each bound holder set its checkbox from
    // isChecked.
    for (CollectionListItem item : mListItems) {
      item.isChecked = isChecked;
    }

    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void remove() {
    // Checked items are taken out through the iterator, because removing from mListItems inside a
    // for-each loop would throw ConcurrentModificationException.
    List<CollectionListItem> collectionListItems = new LinkedList<>();
    for (Iterator<CollectionListItem> iterator = mListItems.iterator(); iterator.hasNext(); ) {
      CollectionListItem item = iterator.next();
      if (item.isChecked) {
        collectionListItems.add(item);
        iterator.remove();
      }
    }

    // One request per removed item carries the current user's token and that item's blog_id; a
    // success only shows a toast.
    for (final CollectionListItem collectionListItem : collectionListItems) {
      String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_OPERATOR_URL_SUFFIX);
      Map<String, String> params = new HashMap<>();
      params.put("token", HMApplication.getCurrentUser().getToken());
      params.put("keytype", "3");
      params.put("keyid", collectionListItem.blog_id + "");
      params.put("oper", "2");

      HttpUtil.loadJsonObject(url, params, "批量取消周边", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
        @Override
        public void onSuccess(JSONObject response) {
          ToastUtil.simpleToastCenter(context, "操作成功");
        }
      });
    }

    // Redraws right after the requests are sent, so the removed rows vanish without waiting for
    // any response.
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void edit(boolean editable) {
    for (CollectionListItem item : mListItems) {
      // The holder shows the checkbox only when editable is true, so this switches every loaded
      // row in or out of edit mode.
      item.editable = editable;
    }
    mAdapter.notifyDataSetChanged();
  }

  private void loadJsonData() {
    // The parameters are rebuilt from requestParams on every call, so whatever page value the
    // caller set is what gets sent.
    Map<String, String> params = requestParams.toMap();
    String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_LIST_URL_SUFFIX);

    HttpUtil.loadJsonObject(url, params, "获取收藏周边列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
      @Override
      public void onSuccess(JSONObject response) {
        try {
          // The rows sit under infor.listItems; the infor text goes through repairJsonString and
          // is parsed again before the array is read.
          JSONObject infor = response.getJSONObject("infor");
          String inforstr = HttpUtil.repairJsonString(infor.toString());
          String listItems = new JSONObject(inforstr).getJSONArray("listItems").toString();
          Gson gson = new Gson();
          CollectionListItem[] list = gson.fromJson(listItems, CollectionListItem[].class);
          // An empty page past page 0 steps the counter back, so the next pull-up asks for the
          // same page again. For example, an empty page "4" sets page to "3", and the next pull-up
          // requests "4" again.
          if (list.length == 0 && new Integer(requestParams.page) > 0) {
            requestParams.page = new Integer(requestParams.page) - 1 + "";
          }

          // New rows go after the existing ones, which is why resume and pull-down clear the list
          // before loading page "0".
          mListItems.addAll(Arrays.asList(list));

          mAdapter.notifyDataSetChanged();

          // The refresh indicator is stopped only here, after a successful parse and append.
          mPullToRefreshListView.onRefreshComplete();
        } catch (JSONException e) {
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
    CheckBox  checkBox;
    View      v_bottom_line;
    int       position;
    int       count;

    public void setEntity(final CollectionListItem roundListItem) {
      ImageService.displayImage(roundListItem.imgurlbig, avatar, DisplayImageOptionsConstants.AVATAR_OPTIONS);
      name.setText(roundListItem.name);
      // The value is divided by 1000 and shown with one decimal, so 2340 shows as 2.3 km.
      distance.setText(String.format("%.1f km", roundListItem.distance / 1000.0));
      products.setText("主营：" + roundListItem.products);
      // The previous bind's listener goes first, so the state set here is not written to that item.
      checkBox.setOnCheckedChangeListener(null);
      checkBox.setChecked(roundListItem.isChecked);
      if (roundListItem.editable) {
        checkBox.setVisibility(View.VISIBLE);
      } else {
        checkBox.setVisibility(View.GONE);
      }

      // The last row hides its bottom divider but keeps its space: with count 5, only position 4
      // hides it.
      if (position == count - 1) {
        v_bottom_line.setVisibility(View.INVISIBLE);
      } else {
        v_bottom_line.setVisibility(View.VISIBLE);
      }
      // Attached only after setChecked, so only later taps are written to this row's item.
      setListeners(roundListItem);
    }

    public void setListeners(final CollectionListItem roundListItem) {
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Writes the tap straight into the item, where remove() and later binds read it.
          roundListItem.isChecked = isChecked;
          Log.d(tag, "service.editable:" + roundListItem.isChecked);
        }
      });
    }
  }

  private static class ImageAdapter extends BaseAdapter {
    private List<CollectionListItem> items;
    private LayoutInflater inflater;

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
      // The position doubles as the row id, which onItemClick uses as a list index.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      ViewHolder holder;
      // A null convertView means there is no row to recycle, so a new one is inflated and its
      // holder is stored as the tag.
      if (v == null) {
        v = inflater.inflate(R.layout.item_round_editable, parent, false);
        holder = new ViewHolder();
        holder.avatar = ((ImageView) v.findViewById(R.id.icon_trade_type));
        holder.name = ((TextView) v.findViewById(R.id.tv_nickname));
        holder.distance = ((TextView) v.findViewById(R.id.tv_distance));
        holder.products = ((TextView) v.findViewById(R.id.products));
        holder.checkBox = ((CheckBox) v.findViewById(R.id.checkbox));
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
}
