/*
 * Shows refund orders for the current user by loading an OrderPListFragment into the list
 * container. The "keytype" extra from the launching intent selects which orders are requested. The
 * intent must carry extras, because both reads call getExtras() without a null check. The fragment
 * is rebuilt in onResume, so each return to this screen reloads the list from page "0".
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.selmenex.hm.pai.HMApplication;
import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.OrderPListFragment;
import cn.selmenex.hm.pai.rp.OrderRequestParams;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

/**
 * <p>RefundOrderListActivity class.</p>
 *
 * 退款订单列表。
 */
public class RefundOrderListActivity extends BaseActivity {
    private static String tag = RefundOrderListActivity.class.getSimpleName();
    private Context context;
    private HMActionBar mActionBar;
    private String keytpe = null;
    private String type = "";

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_list);
        context = this;
        keytpe = getIntent().getExtras().getString("keytype");
        type = getIntent().getExtras().getString("type");
        findViews();
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        replaceFragment();
    }

    /**
     * <p>replaceFragment.</p>
     */
    public void replaceFragment() {
        // The parameters reach the fragment as one serializable under "requestParams"; token and
        // client_id are read from the current user on each resume.
        OrderRequestParams rp = new OrderRequestParams();
        rp.token = HMApplication.getCurrentUser().getToken();
        rp.keytype = keytpe;
        rp.page = "0";
        rp.client_id = HMApplication.getCurrentUser().getId() + "";
        Bundle bundle = new Bundle();
        bundle.putSerializable("requestParams", rp);

        Fragment fragment = new OrderPListFragment();
        FragmentUtil.replaceFragment(this, fragment, bundle, R.id.list_content);
    }

    private void findViews() {
        setActionBar();
        setListeners();
    }

    /**
     * <p>setListeners.</p>
     */
    public void setListeners() {

    }

    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("退款");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }
}
