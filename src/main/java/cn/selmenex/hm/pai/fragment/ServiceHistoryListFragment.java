/*
 * Lists the current user's viewing history in a two-column grid built in code, reopens a service
 * when it is tapped, and lets the host empty the history. onCreateView must run first, because it
 * sets the context, the grid and the adapter that onResume and clear use. mListItems is the one
 * list given to the adapter: it is only ever changed in place (clear, addAll), never reassigned,
 * and each change is followed by notifyDataSetChanged. Tapping a cell writes the record back to
 * ServiceOrWorkDB before the detail screen opens, so the next onResume reads the new order.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.ServiceDetailActivity;
import cn.selmenex.hm.pai.db.ServiceOrWorkDB;
import cn.selmenex.hm.pai.entity.Blog;

import java.util.LinkedList;
import java.util.List;

/**
 * 浏览记录: the services the current user opened from the service lists, latest first, as kept in
 * ServiceOrWorkDB. The grid is built in code; its cells use the service list's row layout.
 */
public class ServiceHistoryListFragment extends Fragment {
    private static String tag = ServiceHistoryListFragment.class.getSimpleName();

    private Context context;
    private GridView gridView;
    private ServiceFixedListFragment.ImageAdapter mAdapter;
    private LinkedList<Blog> mListItems = new LinkedList<Blog>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // 10dp in pixels, rounded: density 3 gives 30.5, cut to 30px; density 1.5 gives 15.5, cut
        // to 15px.
        int space = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        gridView = new GridView(context);
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing(space);
        gridView.setVerticalSpacing(space);
        gridView.setPadding(space, space, space, space);
        // Lets cells scroll through the padding instead of being clipped at its edge.
        gridView.setClipToPadding(false);
        // A transparent selector means no highlight is drawn behind a pressed cell.
        gridView.setSelector(android.R.color.transparent);
        // The adapter gets the field's list, so only in-place changes to mListItems reach the
        // grid.
        mAdapter = new ServiceFixedListFragment.ImageAdapter(context, mListItems);
        gridView.setAdapter(mAdapter);
        setListeners();
        return gridView;
    }

    public void setListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes mListItems directly, since the adapter shows that list
                // in order.
                Blog serviceOrWork = mListItems.get(position);
                // Opening it again moves it to the front of the history, as in the service lists.
                ServiceOrWorkDB db = new ServiceOrWorkDB(context);
                // The user id is passed as a string, so id 42 becomes "42", the same key onResume
                // reads with.
                db.addServiceOrWork("" + HMApplication.getCurrentUser().getId(), serviceOrWork);
                Intent intent = new Intent(context, ServiceDetailActivity.class);
                Bundle bundle = new Bundle();
                // Only the cached columns are filled; the detail screen loads the rest by id.
                bundle.putSerializable("data", serviceOrWork);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Reloaded on every resume, so a service opened from here shows first on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so reloading on every resume does not append duplicates; with no user
        // logged in the grid ends up empty.
        mListItems.clear();
        if (HMApplication.getCurrentUser() != null) {
            ServiceOrWorkDB db = new ServiceOrWorkDB(context);
            mListItems.addAll(db.getServiceOrWorks("" + HMApplication.getCurrentUser().getId()));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 清空浏览记录: deletes the current user's records and empties the grid.
     */
    public void clear() {
        if (HMApplication.getCurrentUser() != null) {
            ServiceOrWorkDB db = new ServiceOrWorkDB(context);
            db.deleteAll(HMApplication.getCurrentUser().getId());
        }
        // The list is emptied even when no user is logged in, so the grid is always blank
        // afterwards.
        mListItems.clear();
        mAdapter.notifyDataSetChanged();
    }
}
