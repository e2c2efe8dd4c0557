/*
 * Shows one notice type's messages in a pull-to-refresh list. Pages are loaded through
 * MessageUtil.getPage and appended to mListItems, which is the same LinkedList the adapter
 * renders. Pull-down and onResume clear the list and reset page to 0, while pull-up bumps page and
 * appends. A row tap marks the message read through MessageUtil.setReaded, then forwards the tap
 * to the listener given to setOnItemClickListener, which must be set before any row is tapped.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.MessageUtil;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.entity.Message;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.LinkedList;

public class MessageListFragment extends Fragment {

    private static String tag = MessageListFragment.class.getSimpleName();
    PullToRefreshListView mPullToRefreshListView;
    /**
     * Shared by reference with MessageListViewAdapter, so every change made here has to be
     * followed by notifyDataSetChanged on the adapter.
     */
    public LinkedList<Message> mListItems;
    private MessageListViewAdapter mAdapter;
    ListView mListView;
    private Context context;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Zero-based page index, sent as a decimal string. It moves only through nextPage, the two
     * reset paths and the step back in loadJsonData.
     */
    private int page = 0;
    private  String noticetype;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listview, container, false);
        this.context = getActivity();
        this.mListItems = new LinkedList<>();
        // The fragment must be created with a "noticetype" argument. It stays fixed for the
        // fragment's life and goes with every page request.
        noticetype  = getArguments().getString("noticetype");
        mPullToRefreshListView = (PullToRefreshListView)  rootView.findViewById(R.id.listview);
        // BOTH enables pull-down (reload from page 0) and pull-up (next page) on the same list.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mPullToRefreshListView.getRefreshableView();
        mAdapter = new MessageListViewAdapter(context, mListItems);
        mListView.setAdapter(mAdapter);
        setListeners();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page, as a pull-down does.
        this.mListItems.clear();
        mAdapter.notifyDataSetChanged();
        page = 0;
        loadJsonData(noticetype);
    }

    /**
     * Empties the list and stops the refresh indicator without fetching anything, so the list
     * stays empty until the next pull or resume.
     */
    public void notifyDataSetChanged(){
        this.mListItems.clear();
        mAdapter.notifyDataSetChanged();
        mPullToRefreshListView.onRefreshComplete();
    }

    private void loadJsonData(String noticetype){
        // The page value is turned into a string when the request is made; the callback below
        // reads the field again when the reply comes.
        MessageUtil.getPage(this.context, noticetype, page+"", new OnSuccessListener<Message[]>() {
            @Override
            public void onSuccess(Message[] list) {
                // An empty page after page 0 steps the counter back, so the next pull-up asks for
                // the same page again. For example, an empty page 3 sets page to 2, and the next
                // pull-up requests 3. An empty page 0 leaves the counter unchanged.
                if(list.length == 0 && page > 0) {
                    page = page-1;
                }
                // Results are appended rather than replacing the list, so pages stack in the order
                // their replies arrive.
                mListItems.addAll(Arrays.asList(list));
                mAdapter.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    public void nextPage(){
        this.page++;
        loadJsonData(noticetype);
    }

    public void setListeners() {

        this.mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mListItems.clear();
                mAdapter.notifyDataSetChanged();
                page = 0;
                loadJsonData(noticetype);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                nextPage();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is what MessageListViewAdapter.getItemId returns, which is the data
                // position, so it indexes mListItems directly.
                setReaded(mListItems.get(new Integer(""+id)));
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * Sends one read request per message. The redraw here happens before any reply, and each row's
     * indicator hides when its own request succeeds.
     */
    public void setAllReaded(){
        for(final Message message:mListItems){
            setReaded(message);
        }

        mAdapter.notifyDataSetChanged();
    }


    /**
     * Only a successful reply changes the message. It sets looktype to 2, which makes the adapter
     * hide that row's unread indicator.
     */
    public void setReaded(final Message message){
        MessageUtil.setReaded(this.context, message, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                message.looktype = 2;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }


}
