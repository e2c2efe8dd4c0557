/*
 * Shows a list of services in a fragment, with one label for the category and one for the sort
 * order. onCreate inflates the layout and wires the labels, and every onResume builds a fresh
 * ServicePListFragment from default request parameters. Tapping a label opens a CustomPopupWindow
 * drop-down. The choice goes to that fragment through changeKeyId or changeOrderBy and is copied
 * into the label's text. The fragment field is shared state: the popup callbacks act on whichever
 * fragment the latest resume created.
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
import cn.selmenex.hm.pai.fragment.ServicePListFragment;
import cn.selmenex.hm.pai.rp.PostListRequestParams;
import cn.selmenex.hm.pai.util.DensityUtil;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.CustomPopupWindow;
import cn.selmenex.hm.pai.widget.HMActionBar;

import java.util.LinkedList;

public class MoreServiceActivity extends BaseActivity implements View.OnClickListener{
     private Context context;
     private static String tag = MoreServiceActivity.class
                      .getSimpleName();

     private HMActionBar mActionBar;
     /**
      * Set by replaceFragment on each resume. The popup handlers use it without a null check,
      * which works because the labels can only be tapped after onResume has run.
      */
     private ServicePListFragment fragment = null;
     /**
      * category shows the chosen category and multiple_sort the chosen order. Both are looked up
      * in findViews, which must run before replaceFragment writes their text.
      */
     private TextView category,multiple_sort;
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_more_popular);
         context=this;
         findViews();
     }

    @Override
    protected void onResume() {
        super.onResume();

        // A new fragment is built on every resume, so the list always starts again from the
        // default category, the default order and page "0", and the labels name those again.
        replaceFragment();
    }

    /**
     * Builds request parameters for the all-services list (keytype "3", ALL_SERVICE, the default
     * order, page "0") with the current user's token, so a logged-in user must exist. It stores
     * them under "requestParams" and swaps the new fragment into service_list_content. It then
     * resets both labels to match those defaults.
     */
    public void replaceFragment(){
         /*封装请求参数*/
         PostListRequestParams postListRequestParams=new PostListRequestParams();
         postListRequestParams.token= HMApplication.getCurrentUser().getToken();
         postListRequestParams.keytype="3";
         postListRequestParams.keyid= PostListRequestParams.KeyType3.ALL_SERVICE;
         postListRequestParams.orderby=PostListRequestParams.OrderBy.MULTIPLE;
         postListRequestParams.page="0";

         // 封装数据
         Bundle data = new Bundle();
         data.putSerializable("requestParams", postListRequestParams);
         fragment = new ServicePListFragment();
         FragmentUtil.replaceFragment(this, fragment, data, R.id.service_list_content);
         category.setText("全部");
         multiple_sort.setText("综合排序");
     }



     /**
      * Order matters here: the labels must be looked up before setListeners attaches this activity
      * as their click listener.
      */
     private void findViews(){

         setActionBar();
         category=(TextView)findViewById(R.id.category);
         multiple_sort=(TextView)findViewById(R.id.multiple_sort);
         setListeners();
     }

                /**
                 * Routes clicks from both labels to their handlers; any other view id matches no
                 * case and is ignored.
                 */
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.category:
                            onCategoryClickHandler(v);
                            break;
                        case R.id.multiple_sort:
                            onMultipleSort(v);
                            break;

                    }
                }


    /**
     * Highlights the category label with text_color_a and dims the sort label with text_color_e.
     * It then shows the category list as a drop-down 11 dp below the tapped view.
     */
    public void onCategoryClickHandler(final View v){
        category.setTextColor(getResources().getColor(R.color.text_color_a));
        multiple_sort.setTextColor(getResources().getColor(R.color.text_color_e));

        // These strings are matched again by text in the switch below, so an entry must be edited
        // in both places.
        LinkedList<String> mListItems = new LinkedList<String>();
        mListItems.add("全部");
        mListItems.add("摄影");
        mListItems.add("摄像");
        mListItems.add("微电影");

        CustomPopupWindow customPopupWindow=new CustomPopupWindow(
                this,
                mListItems,
                new CustomPopupWindow.OnCustomPopupWindowItemClickListener() {
                    @Override
                    public void onItemClick(
                            PopupWindow mPopupWindow,
                            AdapterView<?> adapterView,
                            View view,
                            int position,
                            long id
                    ) {
                        try {
                            category.setTextColor(getResources().getColor(R.color.text_color_a));
                            // The position indexes mListItems directly.
                            String cur = mListItems.get(position);
                            // Maps each label to the key id sent to the fragment. For example,
                            // tapping "摄影" at position 1 sends "12" and sets the label to "摄影". An
                            // entry with no matching case changes neither the filter nor the
                            // label.
                            switch (cur) {
                                case "全部":
                                    fragment.changeKeyId("1");
                                    category.setText("全部");
                                    break;
                                case "摄影":
                                    fragment.changeKeyId("12");
                                    category.setText("摄影");
                                    break;
                                case "摄像":
                                    fragment.changeKeyId("11");
                                    category.setText("摄像");
                                    break;
                                case "微电影":
                                    fragment.changeKeyId("13");
                                    category.setText("微电影");
                                    break;
                            }

                            // Dismissal follows the switch, so the popup closes after any choice,
                            // whether a case matched or not.
                            mPopupWindow.dismiss();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        // setOutsideTouchable lets a tap outside the popup close it without making a choice. The
        // 11 dp vertical offset is converted to pixels for the screen density.
        PopupWindow mPopWindow = customPopupWindow.builder();
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.showAsDropDown(
                v,
                0,
                DensityUtil.dip2px(context, 11));
    }

    /**
     * Works like onCategoryClickHandler for the sort label. The colours swap so the sort label is
     * highlighted, and the chosen order code goes to changeOrderBy instead of changeKeyId.
     */
    public void onMultipleSort(final View v){
        multiple_sort.setTextColor(getResources().getColor(R.color.text_color_a));
        category.setTextColor(getResources().getColor(R.color.text_color_e));


        LinkedList<String> mListItems = new LinkedList<String>();
        mListItems.add("综合排序");
        mListItems.add("评价由高到低");
        mListItems.add("销量由高到低");
        mListItems.add("时间最新");
        mListItems.add("价格最低");
        mListItems.add("点击量最高");

        CustomPopupWindow customPopupWindow=new CustomPopupWindow(
                this,
                mListItems,
                new CustomPopupWindow.OnCustomPopupWindowItemClickListener() {
                    @Override
                    public void onItemClick(
                            PopupWindow mPopupWindow,
                            AdapterView<?> adapterView,
                            View view,
                            int position,
                            long id
                    ) {
                        try {
                            multiple_sort.setTextColor(getResources().getColor(R.color.text_color_a));
                            String cur = mListItems.get(position);
                            // The order codes are not consecutive, so they cannot be derived from
                            // the position. For example, tapping "时间最新" at position 3 sends "6",
                            // and "点击量最高" at position 5 sends "9".
                            switch (cur) {
                                case "综合排序":
                                    fragment.changeOrderBy("1");
                                    multiple_sort.setText("综合排序");
                                    break;
                                case "评价由高到低":
                                    fragment.changeOrderBy("2");
                                    multiple_sort.setText("评价由高到低");
                                    break;
                                case "销量由高到低":
                                    fragment.changeOrderBy("3");
                                    multiple_sort.setText("销量由高到低");
                                    break;
                                case "时间最新":
                                    fragment.changeOrderBy("6");
                                    multiple_sort.setText("时间最新");
                                    break;
                                case "价格最低":
                                    fragment.changeOrderBy("7");
                                    multiple_sort.setText("价格最低");
                                    break;
                                case "点击量最高":
                                    fragment.changeOrderBy("9");
                                    multiple_sort.setText("点击量最高");
                                    break;
                            }

                            mPopupWindow.dismiss();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        PopupWindow mPopWindow = customPopupWindow.builder();
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.showAsDropDown(
                v,
                0,
                DensityUtil.dip2px(context, 11));
    }



    /**
     * Both labels share this activity's onClick, which dispatches on view id.
     */
    public void setListeners(){
        category.setOnClickListener(this);
        multiple_sort.setOnClickListener(this);
    }



    /**
     * Looks up the action bar and gives it its title and back icon.
     */
    private void setActionBar() {
        mActionBar=(HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("更多受欢迎");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }


}
