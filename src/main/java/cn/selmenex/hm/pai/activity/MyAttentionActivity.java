/*
 * Shows the list of people a user follows, for either the current user or another user. The User
 * arrives in the launching intent's "data" extra and drives both the title and the request. Each
 * onResume rebuilds an ArtistEditablePListFragment with keytype "1" and that user's id, and hands
 * the fragment the search box.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.os.Bundle;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.UserUtil;
import cn.selmenex.hm.pai.entity.User;
import cn.selmenex.hm.pai.fragment.ArtistEditablePListFragment;
import cn.selmenex.hm.pai.rp.CollectionListRequestParams;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.ClearEditText;
import cn.selmenex.hm.pai.widget.HMActionBar;

public class MyAttentionActivity extends BaseActivity{
    private Context context;
    private static String tag = MyAttentionActivity.class.getSimpleName();

    private HMActionBar mActionBar;
    private ClearEditText search_attention;
    private User user;

    ArtistEditablePListFragment fragment=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myattention);
        context=this;

        // getExtras() must be non-null and hold a User under "data". Both setActionBar and
        // replaceFragment use this field without a null check.
        user = (User)getIntent().getExtras().getSerializable("data");
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        replaceFragment();
    }

    private void findViews(){

        setActionBar();
        search_attention=(ClearEditText)findViewById(R.id.search_attention);
    }

    /**
     * Requests page "0" with the current user's token and marks the bundle with "from" =
     * "attention". It tells the fragment whether this is the current user's own page. The field is
     * reassigned on every resume, so it always holds the fragment that was last swapped in.
     */
    public void replaceFragment(){
        /*封装请求参数*/
        CollectionListRequestParams collectionListRequestParams=new CollectionListRequestParams();
        collectionListRequestParams.token= HMApplication.getCurrentUser().getToken();
        collectionListRequestParams.keytype="1";
        collectionListRequestParams.keyid=user.getId() + "";
        collectionListRequestParams.position="无";
        collectionListRequestParams.page="0";

        // 封装数据
        Bundle data = new Bundle();
        data.putSerializable("requestParams", collectionListRequestParams);
        data.putString("from", "attention");
        fragment = new ArtistEditablePListFragment();
        fragment.setSearchInputText(search_attention);
        fragment.setIsMyHome(UserUtil.isMyHomePage(user));

        FragmentUtil.replaceFragment(this, fragment, data, R.id.list_content);
    }

    private void setActionBar() {
        mActionBar=(HMActionBar) findViewById(R.id.action_bar);
        // The same isMyHomePage check chooses between the own-page title and the other-user title.
        if(UserUtil.isMyHomePage(user)) mActionBar.setTitle("我的关注");
        else mActionBar.setTitle("Ta的关注");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }


}
