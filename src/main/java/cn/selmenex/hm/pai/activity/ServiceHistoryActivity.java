/*
 * Shows the service browsing history in a list fragment placed in service_list_content during
 * onCreate. The action bar's right text opens a confirmation dialog. Only the positive button
 * clears the list through the fragment held in a field, and the negative button just closes the
 * dialog.
 */
package cn.selmenex.hm.pai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.fragment.ServiceHistoryListFragment;
import cn.selmenex.hm.pai.util.FragmentUtil;
import cn.selmenex.hm.pai.widget.CommonDialog;
import cn.selmenex.hm.pai.widget.HMActionBar;

public class ServiceHistoryActivity extends BaseActivity {
    private static String tag = ServiceHistoryActivity.class.getSimpleName();
    private HMActionBar mActionBar;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_browser_history);
        this.context = this;
        findViews();
        replaceFragment();
    }

    /**
     * Set by replaceFragment in onCreate; the clear dialog can only appear after that, so it
     * always finds the fragment set.
     */
    ServiceHistoryListFragment fragment;

    public void replaceFragment() {
        fragment = new ServiceHistoryListFragment();
        // An empty Bundle is passed, so the fragment gets no arguments from this screen.
        FragmentUtil.replaceFragment(this, fragment, new Bundle(), R.id.service_list_content);
    }

    private void findViews() {
        setActionBar();
        setListeners();
    }

    /**
     * Nothing to wire here; the only click handler is attached in setActionBar.
     */
    public void setListeners() {
    }

    private void setActionBar() {
        mActionBar = (HMActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle("浏览记录");
        mActionBar.setLeftImageResource(R.drawable.common_back_icon);
        mActionBar.setRightText("清空");
        mActionBar.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.Builder customBuilder = new CommonDialog.Builder(context);
                customBuilder.setMessage("确定要清空浏览记录？")
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }
                        ).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The history is cleared only on confirmation, and the dialog closes
                        // afterwards either way.
                        fragment.clear();
                        dialog.dismiss();
                    }
                });
                customBuilder.create().show();
            }
        });
    }
}
