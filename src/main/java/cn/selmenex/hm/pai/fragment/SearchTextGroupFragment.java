/*
 * Shows up to seven recommended artist names in fixed TextViews and opens HomePageActivity_ for
 * the name that is tapped. onCreateView collects the seven views into textViewList in order, and
 * that order ties each view to the user at the same index in mUsers. Each onResume asks
 * UserUtil.getRecommendedArtistPage for users, stores the result and writes their nicknames into
 * the first views.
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
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.activity.HomePageActivity_;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.entity.User;

import java.util.LinkedList;
import java.util.List;

public class SearchTextGroupFragment extends Fragment implements View.OnClickListener {
    private static String tag = SearchTextGroupFragment.class.getSimpleName();
    private Context context;

    /**
     * Order matters: a view's index here is the index of the user it opens.
     */
    private List<TextView> textViewList;

    private TextView tv_name_1, tv_name_2, tv_name_3, tv_name_4, tv_name_5, tv_name_6, tv_name_7;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_search_textgroup, container, false);
        textViewList = new LinkedList<>();
        tv_name_1 = (TextView) rootView.findViewById(R.id.tv_name_1);
        tv_name_2 = (TextView) rootView.findViewById(R.id.tv_name_2);
        tv_name_3 = (TextView) rootView.findViewById(R.id.tv_name_3);
        tv_name_4 = (TextView) rootView.findViewById(R.id.tv_name_4);
        tv_name_5 = (TextView) rootView.findViewById(R.id.tv_name_5);
        tv_name_6 = (TextView) rootView.findViewById(R.id.tv_name_6);
        tv_name_7 = (TextView) rootView.findViewById(R.id.tv_name_7);

        textViewList.add(tv_name_1);
        textViewList.add(tv_name_2);
        textViewList.add(tv_name_3);
        textViewList.add(tv_name_4);
        textViewList.add(tv_name_5);
        textViewList.add(tv_name_6);
        textViewList.add(tv_name_7);

        setListeners();

        return rootView;
    }

    public void setListeners() {
        tv_name_1.setOnClickListener(this);
        tv_name_2.setOnClickListener(this);
        tv_name_3.setOnClickListener(this);
        tv_name_4.setOnClickListener(this);
        tv_name_5.setOnClickListener(this);
        tv_name_6.setOnClickListener(this);
        tv_name_7.setOnClickListener(this);
    }

    /**
     * Set in the onResume callback and null until the first result arrives.
     */
    List<User> mUsers;

    @Override
    public void onClick(View v) {
        // The view's place in textViewList is the user index, so tv_name_3 maps to mUsers.get(2).
        int index = textViewList.indexOf(v);
        // A click before any result (mUsers null) throws and ends in the catch, which only prints
        // the trace. So does a click on a view past the user count: with 5 users, tapping
        // tv_name_6 asks for index 5.
        try {
            User user = mUsers.get(index);
            Intent intent = new Intent(context, HomePageActivity_.class);
            Bundle bundle = new Bundle();
            // The user is passed as a Serializable under the key "data".
            bundle.putSerializable("data", user);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        UserUtil.getRecommendedArtistPage(context, new OnSuccessListener<List<User>>() {
            @Override
            public void onSuccess(final List<User> users) {
                mUsers = users;

                int length = 0;
                // Caps at the seven views. Ten users fill all seven; four users fill the first
                // four, and the rest keep their previous text.
                if (users.size() > 7) {
                    length = 7;
                } else {

                    length = users.size();
                }
                for (int i = 0; i < length; i++) {
                    TextView textView = textViewList.get(i);
                    textView.setText(users.get(i).getNickname());
                }

            }
        });

    }
}
