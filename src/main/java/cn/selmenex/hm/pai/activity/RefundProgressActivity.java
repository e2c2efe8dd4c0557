/*
 * Shows the refund progress of one order by passing the Order from the intent's "data" extra to a
 * RefundProgressPListFragment under the same key. Unlike the refund list, this screen places its
 * fragment once in onCreate, not on every resume.
 */
package cn.selmenex.hm.pai.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.entity.Order;
import cn.selmenex.hm.pai.fragment.RefundProgressPListFragment;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.HMActionBar;

/**
 * <p>RefundProgressActivity class.</p>
 *
 * 退款进度。
 */
public class RefundProgressActivity extends BaseActivity {
    private static String tag = RefundProgressActivity.class.getSimpleName();
    private HMActionBar mActionBar;

    private Order order;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_process);

        // The intent must carry extras. If the "data" entry is missing, order stays null and the
        // fragment receives null.
        order = (Order) getIntent().getExtras().getSerializable("data");
        findViews();
        replaceFragment();
    }

    /**
     * <p>replaceFragment.</p>
     */
    public void replaceFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", order);
        Fragment fragment = new RefundProgressPListFragment();
        FragmentUtil.replaceFragment(this, fragment, bundle, R.id.list_content);
    }

    private void findViews() {
        setActionBar();
    }

    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle("退款进度");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
    }

}
