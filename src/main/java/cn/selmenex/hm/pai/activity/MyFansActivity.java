/*
 * Shows a user's fans, for the current user or another user, using the activity_blacklist layout.
 * The User comes from the launching intent's "data" extra. It chooses the title and supplies the
 * id for a keytype "5" request. That request fills a freshly built ArtistEditablePListFragment on
 * every onResume.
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
import cn.selmenex.hm.pai.widget.HMActionBar;

public class MyFansActivity extends BaseActivity{
    private Context context;
    private static String tag = MyFansActivity.class.getSimpleName();

    private HMActionBar mActionBar;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        context=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);

        // Extras must be present with a User under "data". setActionBar and replaceFragment both
        // use it without a null check.
        user = (User)getIntent().getExtras().getSerializable("data");
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        replaceFragment();
    }

    /**
     * Unlike the follow list, this attaches no search box and keeps the fragment in a local
     * variable, so nothing else in this activity reaches it after the swap. The bundle's "from"
     * value is "fans", and the home-page flag comes from the same isMyHomePage check as the title.
     */
    public void replaceFragment(){
        /*封装请求参数*/
        CollectionListRequestParams collectionListRequestParams=new CollectionListRequestParams();
        collectionListRequestParams.token= HMApplication.getCurrentUser().getToken();
        collectionListRequestParams.keytype="5";
        collectionListRequestParams.keyid=user.getId()+"";
        collectionListRequestParams.position="无";
        collectionListRequestParams.page="0";

        // 封装数据
        Bundle data = new Bundle();
        data.putSerializable("requestParams", collectionListRequestParams);
        data.putSerializable("from", "fans");

        /*替换粉丝列表*/
        ArtistEditablePListFragment fragment=new ArtistEditablePListFragment();
        fragment.setIsMyHome(UserUtil.isMyHomePage(user));
        FragmentUtil.replaceFragment(this, fragment, data,R.id.list_content);
    }

    private void findViews(){
        setActionBar();
    }

    private void setActionBar() {
        mActionBar=(HMActionBar) findViewById(R.id.action_bar);
        if(UserUtil.isMyHomePage(user)) mActionBar.setTitle("我的粉丝");
        else mActionBar.setTitle("Ta的粉丝");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }


}
