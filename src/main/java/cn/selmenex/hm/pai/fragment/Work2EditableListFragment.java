/*
 * Shows a pull-to-refresh grid of blog posts fetched page by page from the server, and lets the
 * host turn on editing, check all, count and delete them. Resume and pull-down empty the list, set
 * the page to "0" and load. Pull-up asks for the next page and appends it. Edit and check-all set
 * flags on every loaded Blog and redraw, while each cell's checkbox listener writes back to its
 * Blog and moves the shared selected counter. That counter and the static edit button are shared
 * by all instances, and the button is active only while the counter is exactly 1.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.WorkDetailActivity;
import cn.selmenex.hm.pai.entity.Blog;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;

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

/**
 * 可编辑的下拉式列表
 *
 */
public class Work2EditableListFragment extends AbstractEditableFragment {
    private static String tag = Work2EditableListFragment.class.getSimpleName();
    private PullToRefreshGridView mPullToRefreshGridView;
    private PostListRequestParams requestParams;
    private Context context;
    /**
     * Backing list shared with the adapter; posts from each loaded page are appended in order, and
     * a grid position indexes straight into it.
     */
    private LinkedList<Blog> mListItems;
    private GridView actualGridView;
    private ImageAdapter mAdapter;
    /**
     * Shared by every instance of this fragment. It counts checkbox changes reported through
     * ViewHolder listeners; a new list view and a reload start it at 0, and a removal and checkAll
     * set it to the number checked.
     */
    public static AtomicLong selected = new AtomicLong(0);

    /**
     * Supplied by the host through setEditButton; being static, the last instance to receive one
     * sets it for every instance, and showEditButton does nothing while it is null.
     */
    public static Button btn_edit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_service_list, container, false);

        mPullToRefreshGridView = (PullToRefreshGridView) rootView
                .findViewById(R.id.pull_refresh_grid);
        actualGridView = mPullToRefreshGridView.getRefreshableView();

        actualGridView.setSelector(R.color.transparent);

        mListItems = new LinkedList<>();
        // Reset because the counter is static and may still hold a count from an earlier view.
        selected.set(0);

        // getArguments must carry a PostListRequestParams under "requestParams"; its page string
        // is changed in place by the refresh and resume paths.
        requestParams = (PostListRequestParams) this.getArguments().getSerializable("requestParams");
        Log.d("TAG", String.format("ArtistListFragment接收到的参数为：%s", requestParams));

        mAdapter = new ImageAdapter(context, mListItems);
        actualGridView.setAdapter(mAdapter);

        setListeners();

        return rootView;
    }

    /**
     * 初始化事件监听器
     */
    @Override
    public void setListeners() {

        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Emptied before the request, so page "0" replaces the old items rather than
                // joining them; the counter and button are reset since no checked items remain.
                mListItems.clear();
                mAdapter.notifyDataSetChanged();
                selected.set(0);
                ViewHolder.showEditButton(context);
                requestParams.page = "0";
                loadJsonData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // page is kept as a decimal string, so "2" becomes "3", and the new page is
                // appended to what is already shown.
                requestParams.page = "" + (Integer.parseInt(requestParams.page) + 1);
                loadJsonData();
            }
        });

        mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, WorkDetailActivity.class);

                Bundle bundle = new Bundle();

                // id is the position returned by getItemId, so it indexes mListItems directly.
                Blog work = mListItems.get(new Integer("" + id));
                bundle.putSerializable("data", work);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refilled from page "0", whatever page was requested last, with nothing
        // checked.
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
        selected.set(0);
        ViewHolder.showEditButton(context);
        requestParams.page = "0";
        loadJsonData();
    }

    @Override
    public void edit(boolean editable) {
        // Only the Blog flags change; the redraw reads work.editable in setEntity to show or hide
        // each checkbox.
        for (Blog item : mListItems) {
            item.editable = editable;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void checkAll(boolean isChecked) {
        for (Blog item : mListItems) {
            item.isChecked = isChecked;
        }
        // Set directly rather than counted, because setEntity detaches each listener before
        // setChecked, so the redraw reports no changes to the counter.
        selected.set(isChecked ? mListItems.size() : 0);
        ViewHolder.showEditButton(context);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 删除
     */
    @Override
    public void remove() {
        // The iterator's own remove lets the list shrink while it is walked; checked items are
        // collected so their deletes are sent after the loop.
        List<Blog> toBeRemoved = new LinkedList<>();
        Iterator<Blog> it = mListItems.iterator();

        while (it.hasNext()) {
            Blog item = it.next();

            if (item.isChecked) {
                toBeRemoved.add(item);
                it.remove();
            }
        }

        for (Blog blog : toBeRemoved) {
            // One request per removed post; the local list is already updated, and the response
            // changes nothing here.
            blogDelete(blog);
        }
        // every checked item is gone
        selected.set(0);
        ViewHolder.showEditButton(context);

        mAdapter.notifyDataSetChanged();
    }


    /**
     * 删除作品
     */
    public void blogDelete(Blog blog) {

        // The post id and keytype "1" go with the user's token; getCurrentUser must return a user
        // here, since its token is read unconditionally.
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_SAVE_OPERATOR_URL_SUFFIX);
        Map<String, String> params = new HashMap<>();
        params.put("token", HMApplication.getCurrentUser().getToken());
        params.put("keytype", "1");
        params.put("id", "" + blog.id);

        HttpUtil.loadJsonObject(url, params, "删除帖子", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {


            @Override
            public void onSuccess(JSONObject response) {

            }
        });
    }


    @Override
    public Blog getSelected() {
        for (Blog blog : mListItems) {
            if (blog.isChecked)
                return blog;
        }
        return super.getSelected();
    }

    /**
     * 加载数据
     */
    private void loadJsonData() {
        String url = HMApplication.getRemoteInterfaceUrl(Constants.BLOG_LIST_URL_SUFFIX);
        // requestParams.toMap() is read when the request is made, so the page set just before this
        // call is the one sent.
        HttpUtil.loadJsonObject(url, requestParams.toMap(), "获取作品列表", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject infor = response.getJSONObject("infor");
                    // The whole infor object is repaired and parsed again before listItems is
                    // read, and the parsed posts are appended to whatever is already loaded.
                    String str = HttpUtil.repairJsonString(infor.toString());
                    JSONObject json = new JSONObject(str);
                    JSONArray jsonArray = json.getJSONArray("listItems");
                    Gson gson = new Gson();
                    Blog[] list = gson.fromJson(jsonArray.toString(), Blog[].class);
                    mListItems.addAll(Arrays.asList(list));
                    mAdapter.notifyDataSetChanged();
                    // The refresh indicator is completed only after a page parses; on a
                    // JSONException the stack trace is printed and the list stays as it was.
                    mPullToRefreshGridView.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds one grid cell's views and is reused as the cell scrolls to other items; its Context is
     * used to read colours for the edit button.
     */
    static class ViewHolder {
        ImageView img_photo;
        TextView et_content;
        CheckBox checkbox;
        boolean editable;
        private Context context;

        public ViewHolder(Context context, boolean editable) {
            this.context = context;
            this.editable = editable;
        }

        /**
         * 设置实体数据
         */
        public void setEntity(final Blog work) {
            ImageService.displayImage(work.imgurl, img_photo,
                    DisplayImageOptionsConstants.SERVICE_LIST_OPTIONS);
            et_content.setText(work.name);
            // The listener from this view's previous bind goes first, so the state set here is not
            // reported to that earlier item or to the shared counter.
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setChecked(work.isChecked);
            if (work.editable)
                checkbox.setVisibility(View.VISIBLE);
            else
                checkbox.setVisibility(View.GONE);

            setListeners(work);
        }

        /**
         * 为控件设置监听器
         */
        public void setListeners(final Blog work) {
            // The listener captures the Blog bound now; setEntity replaces it on every reuse, so a
            // tap always updates the item currently shown.
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Written back to the Blog so checkAll, remove and getSelected see the state
                    // even after the cell is reused for another item.
                    work.isChecked = isChecked;

                    if (isChecked) {
                        // Counts changes rather than recounting: checking two and unchecking one
                        // leaves 1, which enables the edit button.
                        selected.incrementAndGet();
                    } else {
                        selected.decrementAndGet();
                    }

                    showEditButton(context);
                }
            });
        }

        static void showEditButton(Context context) {
            if (btn_edit != null) {
                // Any count other than one, such as 0 or 2, greys the button and makes it
                // unclickable.
                if (selected.get() != 1) {
                    btn_edit.setBackgroundResource(R.drawable.btn_uneditwork_update);
                    btn_edit.setTextColor(context.getResources().getColor(R.color.text_color_c));
                    btn_edit.setClickable(false);
                } else {
                    btn_edit.setBackgroundResource(R.drawable.btn_editwork_update);
                    btn_edit.setTextColor(context.getResources().getColor(R.color.text_color_a));
                    btn_edit.setClickable(true);
                }
            }
        }
    }

    /**
     * Adapter over the fragment's own list, so changes to mListItems appear after
     * notifyDataSetChanged.
     */
    private static class ImageAdapter extends BaseAdapter {
        private List<Blog> items;

        private LayoutInflater inflater;
        private Context context;

        private boolean editable = true;

        ImageAdapter(Context context, List<Blog> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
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
            // The position doubles as the id, which the click listener uses as the list index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final View view;

            // A new cell is inflated and its views looked up once and stored in the tag; a reused
            // cell takes the holder from its tag and is rebound to the new position.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_work_editable, parent, false);
                holder = new ViewHolder(context, this.editable);
                holder.img_photo = (ImageView) view.findViewById(R.id.icon_trade_type);
                holder.et_content = (TextView) view.findViewById(R.id.con_content);
                holder.checkbox = (CheckBox) view.findViewById(R.id.checkbox);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.setEntity(items.get(position));

            return view;
        }
    }

    @Override
    public void setEditButton(Button button) {
        // Stores into the static field, so the button reflects the selected counter for all
        // instances.
        btn_edit = button;
    }
}
