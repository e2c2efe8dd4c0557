/*
 * Shows the current user's blacklist: after setting up the action bar, it puts a
 * BlackUserPListFragment into R.id.list_content, with a request for the first page of the list
 * passed in the fragment's arguments.
 */
package cn.selmenex.hm.pai.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.BlackUserPListFragment;
import cn.selmenex.hm.pai.rp.CollectionListRequestParams;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

public class BlackListActivity  extends BaseActivity {
    private HMActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        findViews();
        replaceFragment();
    }

    public void replaceFragment(){
        // Token and id come from HMApplication.getCurrentUser(), which must be non-null here;
        // keyid is the id made a string by joining it to "", and keytype is passed as it stands.
        CollectionListRequestParams collectionListRequestParams = new CollectionListRequestParams();
        collectionListRequestParams.token = HMApplication.getCurrentUser().getToken();
        collectionListRequestParams.keytype = "4";
        collectionListRequestParams.keyid = "" + HMApplication.getCurrentUser().getId();
        collectionListRequestParams.position = "无";//这是第一页时，表示位置的参数
        collectionListRequestParams.page = "0";//分页器当前页数

        Bundle arguments;

        arguments = new Bundle();
        // The whole params object goes into the arguments as a Serializable under the key
        // "requestParams".
        arguments.putSerializable("requestParams", collectionListRequestParams);//放入CollectionListRequestParams类

        Fragment fragment =  new BlackUserPListFragment();//实例化BlackUserPListFragment
        FragmentUtil.replaceFragment(this,fragment, arguments, R.id.list_content);//arguments放入fragment中
    }

    private void findViews(){
        setActionBar();
    }


    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("黑名单");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }
}
