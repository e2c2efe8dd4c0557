/*
 * Shows a pageable, searchable list of artists: each load sends requestParams through
 * CollectionUtil.followCollectList and appends the returned items both to the displayed list and
 * to a master copy used for filtering. The page number lives in requestParams.page as a decimal
 * string. refresh resets it to "0" and empties both lists, nextPage adds one, and both pull
 * directions plus every onResume end in loadJsonData. When a ClearEditText is attached, each edit
 * filters the master copy by nickname and hands the adapter the filtered list in place of
 * mListItems. Each row is bound by a ViewHolder that, on the user's own home page, opens a
 * three-choice dialog whose follow, blacklist and message-block requests all go to one remote URL
 * and flip flags on the row's item. setIsMyHome must run before onCreateView, because the adapter
 * and its holders copy the flag when they are created.
 */
package cn.selmenex.hm.pai.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.selmenex.hm.pai.activity.HomePageActivity_;
import cn.selmenex.hm.pai.butil.CollectionUtil;
import cn.selmenex.hm.pai.butil.OnFailureListener;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.entity.CollectionListItem;
import cn.selmenex.hm.pai.rp.AuthSaveRequestParams;
import cn.selmenex.hm.pai.rp.CollectionListRequestParams;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.HttpUtil;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.ClearEditText;
import cn.selmenex.hm.pai.widget.CommonBottom3Dialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 画家列表Fragment： 包括：我的关注、我的粉丝的画家列表（可根据from参数区分）
 * 参数： requestParams：CollectionListRequestParams类型对象
 *        isMyHome：是否是我的首页
 *        from: 区分从"我的关注"还是"我的粉丝"跳转而来
 */
public class ArtistEditablePListFragment extends AbstractEditableFragment {
    /**
     * Static, so the nested static ViewHolder can use it as its log tag.
     */
    private static String tag = ArtistEditablePListFragment.class.getSimpleName();

    private ImageAdapter mAdapter;
    private ClearEditText search_attention;

    /**
     * The list the adapter is built on; loadJsonData appends each page here, refresh empties it,
     * and both edit methods walk it.
     */
    private LinkedList<CollectionListItem> mListItems;
    /**
     * Every item loaded since the last refresh, in arrival order; filterData searches this list,
     * so it must be appended wherever mListItems is.
     */
    private LinkedList<CollectionListItem> allDateList = new LinkedList<CollectionListItem>();

    /**
     * Null until the first text change; once set, loadJsonData re-runs the filter after each load
     * so new pages also reach the filtered view.
     */
    private LinkedList<CollectionListItem>  filterDateList;  //过滤后的数据
    /* 这里使用PullToRefresh控件来简化代码*/
    private PullToRefreshListView mPullToRefreshListView;
    private ListView actualListView;

    // 请求参数，可以串行化
    private CollectionListRequestParams requestParams;
    //是否为我的首页
    public boolean isMyHome;
    /**
     * Static: every instance of this fragment and every ViewHolder read the value written by the
     * most recent onCreateView, so two lists open at once share it.
     */
    private static String from;
    private Context context;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept because the adapter, its view holders and loadJsonData all use this Activity;
        // onRemoveClickHandler later casts it to Activity.
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_round_list, container, false);

        // 初始化易拉宝（PullToRefresh）
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        //允许上拉和下拉操作
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // 获取实际的ListView
        actualListView = mPullToRefreshListView.getRefreshableView();
        // Created per view, while allDateList is created once per fragment object and is emptied
        // only by refresh.
        mListItems = new LinkedList<>();

        // Bundle中获取参数
        requestParams = (CollectionListRequestParams)getArguments().getSerializable("requestParams");
        // getArguments() must be non-null and carry requestParams, since refresh and nextPage
        // dereference it directly.
        from = getArguments().getString("from");
        Log.d("TAG", String.format("ArtistListFragment接收到的参数为：%s", requestParams));

        // The adapter starts on mListItems itself, so pages appended there show up on the next
        // notifyDataSetChanged.
        mAdapter = new ImageAdapter(context, mListItems,isMyHome,this);

        actualListView.setAdapter(mAdapter);
        setListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen discards what was loaded and fetches
        // page 0 again.
        refresh();
    }

    /**
     * 刷新操作 - 重新来过
     * 这里意味着应该在requestParams中有刷新操作必要的参数，比如刷新页码，所以检查一下requestParams
     * 1. requestParam → 2. 发送网络请求 → 3. 得到数据 → 4. 更新界面
     */
    public void refresh() {
        // The page counter is a decimal string that nextPage parses back, so only numeric values
        // may be stored here.
        requestParams.page="0";
        mListItems.clear();
        allDateList.clear();
        // Redraws the emptied list before the request goes out, so old rows vanish at once; the
        // reply is appended later in loadJsonData.
        mAdapter.notifyDataSetChanged();
        loadJsonData();
    }

    // 设置是否为我的主页
    public void setIsMyHome(boolean isMyHome ){
        this.isMyHome=isMyHome;
    }

    //设置输入值
    public void setSearchInputText(ClearEditText clearEditText){
        // A null argument attaches no filtering; filterData then never runs, because it is reached
        // only from the watcher or once filterDateList exists.
        search_attention=clearEditText;
        if(search_attention!=null){
            search_attention.addTextChangedListener(new TextChageListener());
        }

    }
    //添加文本框监听事件
    private class TextChageListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * Fires on every edit, so each change rebuilds the filtered list from the full
         * allDateList, not from the previous result.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            //根据输入的内容，对listview的内容进行过滤
            filterData(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    //过程按输入的内容过滤数据
    private void filterData(String filterStr){

        // A new list per call, so the list the adapter already holds is replaced rather than
        // changed in place.
        filterDateList = new LinkedList<>();

        // An empty query shows every loaded item, but still through a copy, so the adapter stays
        // off mListItems once a search has started.
        if(TextUtils.isEmpty(filterStr)){
            filterDateList.addAll(allDateList);
        }else{
            filterDateList.clear();
            for(CollectionListItem item :allDateList){
                String name =item.nickname;
                // Case-sensitive substring match on nickname: with items "Zhang" and "Li", the
                // query "an" keeps only "Zhang".
                if(name.indexOf(filterStr)!=-1){

                    filterDateList.add(item);
                }
            }
        }

        Log.d("TAG","ListSize:"+filterDateList.size());
        //设置输入文本框的状态是否可见
        search_attention.isVisibile();
        //用过滤后的数据更新适配器
        mAdapter.updateListView(filterDateList);
    }

    @Override
    public void setListeners() {

        //设置下拉刷新的事件绑定
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //使用刷新参数刷新内容
                refresh();
            }

            // Pull-up asks for the next page, whose items are appended below the current ones;
            // pull-down above starts over from page 0.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //使用刷新参数翻页刷新
                nextPage();
            }
        });

        //对于“上拉/下拉看到底部/顶部”事件绑定
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Log.d("TAG", "onLastItemVisible()");
            }
        });
        // Row clicks and reaching the last item only log; opening an artist happens through the
        // avatar click bound in ViewHolder.setListeners.
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("TAG", "onItemClick(AdapterView<?> parent, View view, int position, long id)");
            }
        });
    }

    @Override
    public void nextPage() {
        // For example page "2" becomes "3"; if page 3 comes back empty, loadJsonData moves the
        // counter back to "2".
        requestParams.page = "" + (Integer.parseInt(requestParams.page) + 1); //+1
        loadJsonData();
    }

    public LinkedList<CollectionListItem> getListItems() {
        return mListItems;
    }


    @Override
    public void edit(boolean editable) {
        // Sets the flag on every item in mListItems, including items hidden by the current filter,
        // then redraws.
        for (CollectionListItem item : mListItems) {
            item.editable = editable;
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 编辑单条记录
     *
     * @param position
     */
    @Override
    public void edit(int position, boolean editable) {
        // position indexes mListItems, the unfiltered list, so it matches the screen only while no
        // filter is applied; LinkedList.get throws for a position outside 0..size-1.
        mListItems.get(position).editable = editable;
        mAdapter.notifyDataSetChanged();
    }

    // ImageAdapter
    private static class ImageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<CollectionListItem> items;
        private Context context;
        ArtistEditablePListFragment fragment;
        boolean isMyhome;

        /**
         * isMyhome is a copy held for the adapter's lifetime, and each holder it creates copies it
         * again.
         */
        ImageAdapter(Context context , List<CollectionListItem> items,boolean isMyhome, ArtistEditablePListFragment fragment) {
            this.isMyhome=isMyhome;
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);

            this.fragment = fragment;
        }

        //更新列表
        public void updateListView(List<CollectionListItem> list){
            // Swaps the backing list; from here the adapter no longer sees mListItems, only the
            // list passed in.
            items = list;
            this.notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index, not the item; getView reads items directly, so nothing shown here
            // depends on getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // A row is inflated and its views looked up only when there is no recycled view; the
            // holder rides in the view's tag so recycled rows skip findViewById.
            if (view == null) {
                view = inflater.inflate(R.layout.item_artist_editable, parent, false);
                holder = new ViewHolder(context,isMyhome,fragment);

                holder.img_avatar = (ImageView) view.findViewById(R.id.icon_trade_type);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_nickname);
                holder.img_camera_icon = (ImageView) view.findViewById(R.id.img_camera_icon);
                holder.img_video_icon = (ImageView) view.findViewById(R.id.img_video_icon);
                holder.img_movie_icon = (ImageView) view.findViewById(R.id.img_movie_icon);
                holder.tv_seftsign = (TextView) view.findViewById(R.id.tv_seftsign);
                holder.btn_fol_remove = (ImageView) view.findViewById(R.id.tv_distance);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Each call rebinds all fields and listeners, so a recycled row shows only the current
            // item.
            holder.setEntity(items.get(position));

            return view;
        }
    }

    /**
     * Holds one row's views plus copies of the context, home flag and fragment, and sends that
     * row's follow, blacklist and message-block requests.
     */
    static class ViewHolder{

        ImageView img_avatar;
        TextView tv_name;
        ImageView img_camera_icon;
        ImageView img_video_icon;
        ImageView img_movie_icon;
        TextView tv_seftsign;
        ImageView btn_fol_remove;
        boolean isMyHome;
        Context context;
        ArtistEditablePListFragment fragment;

        public ViewHolder(Context context,boolean isMyhome, ArtistEditablePListFragment fragment){
            this.context = context;
            this.isMyHome = isMyhome;
            this.fragment = fragment;
        }

        public void setEntity(CollectionListItem item) {

            ImageService.displayImage(item.avatar, img_avatar,
                    DisplayImageOptionsConstants.AVATAR_OPTIONS);
            tv_name.setText(item.nickname);
            // A null or empty type string becomes "", which splits into [""] so no icon matches;
            // "a,b" splits into ["a","b"] with no trimming. The icons are hidden first because a
            // recycled row may still show another artist's types.
            if(item.artist_type==null || "".equals(item.artist_type)) item.artist_type="";
            List<String> types = Arrays.asList(item.artist_type.split(","));
            img_camera_icon.setVisibility(View.GONE);
            img_video_icon.setVisibility(View.GONE);
            img_movie_icon.setVisibility(View.GONE);
            if(types.contains(AuthSaveRequestParams.AuthType.CAMERA)) img_camera_icon.setVisibility(View.VISIBLE);
            if(types.contains(AuthSaveRequestParams.AuthType.VIDEO))  img_video_icon.setVisibility(View.VISIBLE);
            if(types.contains(AuthSaveRequestParams.AuthType.MOVIE))  img_movie_icon.setVisibility(View.VISIBLE);

            tv_seftsign.setText(item.selfsign);

            // Both branches below pick the same icon: followflag 0 shows the add icon, any other
            // value the followed icon. A from value other than "attention" or "fans" leaves
            // whatever image the row already had.
            if (isMyHome) {
                if(ArtistEditablePListFragment.from.equals("attention")) {
                    if (item.followflag == 0) {
                        btn_fol_remove.setImageResource(R.drawable.icon_add);
                    } else {
                        btn_fol_remove.setImageResource(R.drawable.icon_myattention);
                    }
                }
                else if(ArtistEditablePListFragment.from.equals("fans")){
                    if (item.followflag == 0) {
                        btn_fol_remove.setImageResource(R.drawable.icon_add);
                    } else {
                        btn_fol_remove.setImageResource(R.drawable.icon_myattention);
                    }
                }

            }else {
                // On someone else's list the button is hidden; isMyHome never changes for a
                // holder, so it is not shown again.
                btn_fol_remove.setVisibility(View.GONE);
            }

            // Rebound on each bind so the click handlers capture this item rather than the one the
            // recycled row showed before.
            setListeners(context, item,fragment);
        }


        /***
         * 关注某个画家
         */
        public void onAttentionClickHandler(final CollectionListItem artists, final ArtistEditablePListFragment fragment){

            // All three actions post to this same URL and differ only in keytype, keyid and oper;
            // a missing URL or no logged-in user only shows a toast.
            String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_OPERATOR_URL_SUFFIX);
            //token检测
            if (!TextUtils.isEmpty(url) && HMApplication.getCurrentUser() != null) {
                if(artists==null){
                    ToastUtil.simpleToastCenter(context, "请检查网络");
                    Log.d(tag, "非法的请求数据");
                }
                Map<String,String> params = new HashMap<>();
                params.put("token",  HMApplication.getCurrentUser().getToken());
                params.put("keytype","1");//1关注画家
                params.put("keyid",artists.client_id+"");
                // oper is read from the flag as it is now, so repeated taps alternate: followflag
                // 0 sends "1", any other value sends "2".
                if(artists.followflag==0){
                    params.put("oper","1");//1添加关注
                }else{
                    params.put("oper","2");//2.取消关注
                }
                HttpUtil.loadJsonObject(url, params, "关注操作", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Only a success flips the local follow flag, shows a toast and calls
                        // refresh, which clears the list and reloads page 0; a failure is shown by
                        // the base listener.
                        if(artists.followflag==0){
                            artists.followflag=1;
                            ToastUtil.simpleToastCenter(ViewHolder.this.context, "关注成功");
                            fragment.refresh();
                        }else{
                            artists.followflag=0;
                            ToastUtil.simpleToastCenter(ViewHolder.this.context, "取消关注");
                            fragment.refresh();
                        }
                    }
                });
            } else {
                ToastUtil.simpleToastCenter(context, "请检查网络");
            }
        }

        /***
         * 添加到黑名单
         */
        public void onBlackClickHandler(final CollectionListItem artists){
            String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_OPERATOR_URL_SUFFIX);
            //token检测
            if (!TextUtils.isEmpty(url) && HMApplication.getCurrentUser() != null) {
                if(artists==null){
                    ToastUtil.simpleToastCenter(context, "请检查网络");
                    Log.d(tag, "非法的请求数据");
                }
                // Same request shape as the follow action, with keytype "4" and blackflag choosing
                // oper: 0 sends "1", any other value "2".
                Map<String,String> params = new HashMap<>();
                params.put("token",  HMApplication.getCurrentUser().getToken());
                params.put("keytype","4");
                params.put("keyid",artists.client_id+"");
                if(artists.blackflag==0){
                    params.put("oper","1");
                }else{
                    params.put("oper","2");
                }

                HttpUtil.loadJsonObject(url, params, "加入黑名单", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // This only flips blackflag locally and does not reload; the dialog reads
                        // the flag for its label the next time it opens. A failure leaves it.
                        if(artists.blackflag==0){
                            artists.blackflag=1;
                            ToastUtil.simpleToastCenter(ViewHolder.this.context, "加入黑名单");
                        }else{
                            artists.blackflag=0;
                            ToastUtil.simpleToastCenter(ViewHolder.this.context, "移除黑名单");
                        }
                    }
                });
            } else {
                ToastUtil.simpleToastCenter(context, "请检查网络");
            }
        }

        /***
         * 不允许ta对我发私信
         */
        public void onLetterClickHandler(final CollectionListItem artists){
            String url = HMApplication.getRemoteInterfaceUrl(Constants.FOLLOW_COLLECT_OPERATOR_URL_SUFFIX);
            //token检测
            if (!TextUtils.isEmpty(url) && HMApplication.getCurrentUser() != null) {
                if(artists==null){
                    ToastUtil.simpleToastCenter(context, "请检查网络");
                    Log.d(tag, "非法的请求数据");
                }else {
                    // Here keytype is "6" and shieldtag chooses oper the same way; unlike the
                    // other two handlers, a null item stops before the request is built.
                    Map<String, String> params = new HashMap<>();
                    params.put("token", HMApplication.getCurrentUser().getToken());
                    params.put("keytype", "6");
                    params.put("keyid", artists.client_id + "");
                    if (artists.shieldtag == 0) {
                        params.put("oper", "1");
                    } else {
                        params.put("oper", "2");
                    }

                    HttpUtil.loadJsonObject(url, params, "不允许他对我发私信", new HttpUtil.SimpleOnVolleyLoadDataListener(context) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // Same pattern as the blacklist: shieldtag is flipped locally on
                            // success only and the list is not reloaded.
                            if (artists.shieldtag == 0) {
                                artists.shieldtag = 1;
                                ToastUtil.simpleToastCenter(ViewHolder.this.context, "不允许Ta对我发私信");
                            } else {
                                artists.shieldtag = 0;
                                ToastUtil.simpleToastCenter(ViewHolder.this.context, "取消屏蔽");
                            }
                        }
                    });
                }
            } else {
                ToastUtil.simpleToastCenter(context, "请检查网络");
            }
        }

        /**
         * Each label reflects the item's flag when the dialog is built, e.g. followflag 1 gives
         * "取消关注"; a tap runs the matching handler with the same item.
         */
        public void onRemoveClickHandler(final CollectionListItem artists, final ArtistEditablePListFragment fragment){

            CommonBottom3Dialog.Builder customBuilder = new CommonBottom3Dialog.Builder(context);
            String titan;
            if(artists.followflag==0){
                titan  = "关注";
            }else{
                titan ="取消关注";
            }
            String zous;
            if(artists.blackflag==0){
                zous  = "加入黑名单";
            }else{
                zous = "移除黑名单";
            }
            String earth;
            if(artists.shieldtag==0){
                earth  = "不允许ta对我发私信";
            }else{
                earth = "取消屏蔽";
            }

            // Only the follow handler gets the fragment, since it alone calls refresh after a
            // success.
            customBuilder.setTitan(titan, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAttentionClickHandler(artists,fragment);
                }
            }).setZous(zous, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBlackClickHandler(artists);
                }
            }).setEarth(earth, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onLetterClickHandler(artists);
                }
            });
            CommonBottom3Dialog dialog = customBuilder.create();
            // Casts context to Activity, so this holder must have been made with an Activity
            // context, as onCreateView provides through getActivity().
            DialogUtil.setSizeAndPosition((Activity) context, dialog);
            dialog.show();


        }

        public void setListeners(final Context context,final CollectionListItem artists,final ArtistEditablePListFragment fragment){

            /*** 跳转到用户详情页面 **/
            img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts HomePageActivity_ from the row's context, passing the item's user
                    // entity and a "from" marker of "artistlist".
                    Intent intent = new Intent(context, HomePageActivity_.class);
                    Bundle bundle = new Bundle();
                    // HomePageActivity 身份标识借助UserEntity
                    bundle.putSerializable("data", artists.getUserEntity());
                    bundle.putString("from","artistlist");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            btn_fol_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is already hidden when isMyHome is false; this check also keeps
                    // the dialog from opening in that case.
                    if(isMyHome){
                        onRemoveClickHandler(artists, fragment);
                    }
                }
            });

        }
    }

    /*
     * 根据接收到的参数列表按照本Fragment封装的格式发送json请求，获得List<CollectionListItem>对象，并调用adapter.notifydatachanged()
     *
     */
    private void loadJsonData() {
        // 发起json请求
        CollectionUtil.followCollectList(context, requestParams, new OnSuccessListener<List<CollectionListItem>>() {
            // An empty reply while page is above 0 steps the counter back one, e.g. page 3 becomes
            // 2, so the next pull-up asks for 3 again; page 0 is left as it is. The reply is
            // appended either way.
            @Override
            public void onSuccess(List<CollectionListItem> list) {
                // 刷新or翻页？ 根据返回数据集大小是否为空来确定处理逻辑
                if(list.size() == 0 && new Integer(requestParams.page) > 0){
                    // 说明之前翻页刷新多了，回到上一页去
                    requestParams.page = "" + (new Integer(requestParams.page) - 1);
                }

                // Both lists get the same items: mListItems backs the unfiltered adapter and the
                // edit methods, allDateList is what filterData searches.
                mListItems.addAll(list);
                allDateList.addAll(list);
                // While a search is shown the adapter holds the filtered copy, so filter again.
                if (filterDateList != null) filterData(search_attention.getText().toString());
                mAdapter.notifyDataSetChanged();
                // Ends the pull indicator for either direction; without it the header or footer
                // would keep showing progress.
                mPullToRefreshListView.onRefreshComplete();
            }
        }, new OnFailureListener<String>() {
            @Override
            public void onFailure(String errorCode) {
                // A failure only stops the indicator; the lists stay as they were and
                // requestParams.page keeps the value the request was sent with.
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }
}
