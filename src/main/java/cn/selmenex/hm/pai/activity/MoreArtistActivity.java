/*
 * Shows a list of artists in a fragment and lets the user narrow it by category and reorder it
 * through two drop-down popups. onCreate inflates the layout, wires the two header labels to
 * onClick, and then installs an ArtistPListFragment built from a fixed set of request parameters.
 * Each popup item maps its label to a code and passes it to that same fragment through
 * changeKeyType or changeOrderBy, so the fragment field must be set before any popup choice;
 * replaceFragment in onCreate ensures this. The label colours show which header was opened last.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.ArtistPListFragment;
import cn.selmenex.hm.pai.rp.ClientListRequestParams;
import cn.selmenex.hm.pai.util.DensityUtil;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.CustomPopupWindow;
import cn.selmenex.hm.pai.widget.HMActionBar;

import com.amap.api.location.AMapLocation;

import java.util.LinkedList;

public class MoreArtistActivity extends BaseActivity implements View.OnClickListener {
    private static String tag = MoreArtistActivity.class.getSimpleName();
    private Context context;
    private HMActionBar mActionBar;
    private TextView category;
    private TextView multiple_sort;
    /**
     * Assigned by replaceFragment and kept so that popup choices update the existing list instead
     * of building a new fragment.
     */
    ArtistPListFragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_artist);
        context = this;
        findViews();
        // Runs after findViews; the fragment has to exist before the user can open a popup and
        // pick an item.
        replaceFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.category:
                onCategoryClickHandler(v);
                break;
            case R.id.multiple_sort:
                onMutipleSortClickHandler(v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void replaceFragment() {
        ClientListRequestParams clientListRequestParams = new ClientListRequestParams();
        // Default query: all categories, sort code 1, page 0. The token comes from the cached
        // current user, so a signed-in user is required.
        clientListRequestParams.token = HMApplication.getCurrentUser().getToken();
        clientListRequestParams.keytype = "2";  //2 全部 3 摄像 4摄影 5微电影
        clientListRequestParams.keyid = "0";
        clientListRequestParams.order = "1";
        // With a known location the coordinates are written as decimal strings, e.g. "31.23" and
        // "121.47"; without one, both are sent as the text 无 rather than left empty.
        if (HMApplication.getLocationInstance() != null) {
            AMapLocation location = HMApplication.getLocationInstance();
            clientListRequestParams.lat = "" + location.getLatitude();
            clientListRequestParams.lng = "" + location.getLongitude();
        } else {
            clientListRequestParams.lat = "无";
            clientListRequestParams.lng = "无";
        }
        clientListRequestParams.page = "0";
        // The keyword also uses 无 instead of an empty value.
        clientListRequestParams.keyword = "无";
        Bundle arguments = new Bundle();
        arguments.putSerializable("requestParams", clientListRequestParams);

        fragment = new ArtistPListFragment();

        // The whole params object travels under requestParams, and the fragment is placed in
        // artist_list_content.
        FragmentUtil.replaceFragment(this, fragment, arguments, R.id.artist_list_content);
    }

    private void findViews() {
        setActionBar();
        category = (TextView) findViewById(R.id.category);
        multiple_sort = (TextView) findViewById(R.id.multiple_sort);
        setListeners();
    }

    public void onCategoryClickHandler(View v) {
        // Opening this popup highlights the category label with text_color_a and dims the sort
        // label with text_color_e; the sort handler does the reverse.
        category.setTextColor(getResources().getColor(R.color.text_color_a));
        multiple_sort.setTextColor(getResources().getColor(R.color.text_color_e));
        final LinkedList<String> mListItems = new LinkedList<>();
        mListItems.add("全部");
        mListItems.add("摄影");
        mListItems.add("摄像");
        mListItems.add("微电影");
        // Codes follow the keytype table in replaceFragment (全部 2, 摄影 4, 摄像 3, 微电影 5), so list
        // order differs from code order; for example position 1, 摄影, sends 4.
        CustomPopupWindow customPopupWindow = new CustomPopupWindow(context, mListItems, new CustomPopupWindow.OnCustomPopupWindowItemClickListener() {
            @Override
            public void onItemClick(PopupWindow popupWindow, AdapterView<?> parent, View view, int position, long id) {
                try {
                    category.setTextColor(getResources().getColor(R.color.text_color_a));
                    String str = mListItems.get(position);
                    // Matching on the label instead of the position keeps the mapping right if the
                    // list is reordered; a label with no case changes nothing but still closes the
                    // popup.
                    switch (str) {
                        case "全部":
                            fragment.changeKeyType("2");
                            category.setText("全部");
                            break;
                        case "摄影":
                            fragment.changeKeyType("4");
                            category.setText("摄影");
                            break;
                        case "摄像":
                            fragment.changeKeyType("3");
                            category.setText("摄像");
                            break;
                        case "微电影":
                            fragment.changeKeyType("5");
                            category.setText("微电影");
                            break;

                    }
                    popupWindow.dismiss();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        PopupWindow popupWindow = customPopupWindow.builder();
        popupWindow.setOutsideTouchable(true);
        // Drops down under the tapped label, 11 dp lower after converting to pixels for the screen
        // density; touching outside closes it.
        popupWindow.showAsDropDown(v, 0, DensityUtil.dip2px(context, 11));
    }

    public void onMutipleSortClickHandler(View v) {
        multiple_sort.setTextColor(getResources().getColor(R.color.text_color_a));
        category.setTextColor(getResources().getColor(R.color.text_color_e));
        final LinkedList<String> mListItems = new LinkedList<>();
        mListItems.add("综合排序");
        mListItems.add("等级由高到低");
        mListItems.add("等级由低到高");
        mListItems.add("距离最近");
        // Sort codes follow list order (综合排序 1, 等级由高到低 2, 等级由低到高 3, 距离最近 4), so the code here
        // equals position plus one.
        CustomPopupWindow customPopupWindow = new CustomPopupWindow(context, mListItems, new CustomPopupWindow.OnCustomPopupWindowItemClickListener() {
            @Override
            public void onItemClick(PopupWindow popupWindow, AdapterView<?> parent, View view, int position, long id) {
                try {
                    multiple_sort.setTextColor(getResources().getColor(R.color.text_color_a));
                    String str = mListItems.get(position);
                    switch (str) {
                        case "综合排序":
                            fragment.changeOrderBy("1");
                            multiple_sort.setText("综合排序");
                            break;
                        case "等级由高到低":
                            fragment.changeOrderBy("2");
                            multiple_sort.setText("等级由高到低");
                            break;
                        case "等级由低到高":
                            fragment.changeOrderBy("3");
                            multiple_sort.setText("等级由低到高");
                            break;
                        case "距离最近":
                            fragment.changeOrderBy("4");
                            multiple_sort.setText("距离最近");

                            break;
                    }
                    popupWindow.dismiss();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        PopupWindow popupWindow = customPopupWindow.builder();
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(v, 0, DensityUtil.dip2px(context, 11));
    }

    public void setListeners() {
        category.setOnClickListener(this);
        multiple_sort.setOnClickListener(this);
    }

    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("更多艺术家");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }
}
