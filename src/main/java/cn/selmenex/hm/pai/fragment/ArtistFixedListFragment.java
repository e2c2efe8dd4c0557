/*
 * Shows up to six recommended users in a fixed list with a "more" button, and fetches them again
 * each time the fragment resumes. onResume empties HMAdapter and asks
 * UserUtil.getRecommendedArtistPage for users. The callback fills the adapter and shows the button
 * only when more than six users arrive. The host supplies the button's click listener through
 * setBtnMoreOnClickListener, and must do so before onCreateView, because setListeners copies the
 * field onto the button only at that point. Tapping a row opens HomePageActivity_ with the chosen
 * User.
 */
package cn.selmenex.hm.pai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.HomePageActivity_;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.rp.ClientListRequestParams;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.widget.FixedListView;

import com.selmenex.library.BaseAdapterHelper;
import com.selmenex.library.EnhancedQuickAdapter;

import java.util.List;

public class ArtistFixedListFragment extends Fragment {

    private static String tag = ArtistFixedListFragment.class.getSimpleName();

    ClientListRequestParams clientListRequestParams;

    private FixedListView listView;
    private Context context;
    private HMAdapter mAdapter;
    private Button btn_more;

    private View.OnClickListener onClickListener;

    public void setBtnMoreOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public static class HMAdapter extends EnhancedQuickAdapter<User> {

        public HMAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, User item, boolean itemChanged) {
            helper.setImageUrlWithOptions(R.id.img_avatar, item.getAvatar(), DisplayImageOptionsConstants.HOME_PAGE_AVATAR);
            // All three role icons are hidden first because row views are reused, so a recycled
            // row would otherwise keep the icons of an earlier user; afterwards a user can show
            // several icons at once.
            helper.setVisible(R.id.img_camera_icon, false);
            helper.setVisible(R.id.img_movie_icon, false);
            helper.setVisible(R.id.img_video_icon, false);
            if (UserUtil.isCameraist(item)) {
                helper.setVisible(R.id.img_camera_icon, true);
            }
            if (UserUtil.isVideoist(item)) {
                helper.setVisible(R.id.img_video_icon, true);
            }
            if (UserUtil.isMovieist(item)) {
                helper.setVisible(R.id.img_movie_icon, true);
            }

            UserUtil.setStars(context, (LinearLayout) helper.getView(R.id.con_score), item.getScore());

            helper.setText(R.id.tv_nickname, item.getNickname());
            // distance is divided by 1000.0 and shown with one decimal, so a distance of 2345
            // becomes "2.3km".
            helper.setText(R.id.tv_distance, String.format("%.1f", item.distance / 1000.0) + "km");

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept as the context for the adapter and for the intent built on item
        // click.
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_artist_fixedlist, container, false);
        listView = (FixedListView) rootView.findViewById(R.id.artist_list);
        btn_more = (Button) rootView.findViewById(R.id.btn_more);
        mAdapter = new HMAdapter(context, R.layout.item_artist);
        listView.setAdapter(mAdapter);
        setListeners();
        return rootView;
    }

    public void setListeners() {
        // onClickListener is read at this moment, so a listener set after the view is created
        // never reaches the button; a null field leaves the button with no click action.
        btn_more.setOnClickListener(onClickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row id is turned back into an int and used as the adapter index, which
                // relies on the adapter reporting row positions as ids.
                User data = mAdapter.getItem(Integer.parseInt("" + id));
                Intent intent = new Intent(context, HomePageActivity_.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", data);
                bundle.putString("from", "artistlist");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must hold a bundle here; without one this call throws before the fragment
        // finishes creating.
        clientListRequestParams = (ClientListRequestParams) getArguments().getSerializable("requestParams");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is cleared before the request, so each resume shows only the fresh result
        // instead of appending it to the previous one.
        mAdapter.clear();

        UserUtil.getRecommendedArtistPage(context, new OnSuccessListener<List<User>>() {
            @Override
            public void onSuccess(List<User> users) {
                // Only the first six users are shown. With 9 users, subList(0, 6) adds indexes 0
                // to 5 and the button appears; with exactly 6 users all are added and the button
                // is gone.
                if (users.size() > 6) {
                    btn_more.setVisibility(View.VISIBLE);
                    mAdapter.addAll(users.subList(0, 6));
                } else {
                    btn_more.setVisibility(View.GONE);
                    mAdapter.addAll(users);
                }
            }
        });
    }
}
