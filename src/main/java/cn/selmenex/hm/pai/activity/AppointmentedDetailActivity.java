/*
 * Shows one booked order passed as the "data" extra and offers the action that fits its state.
 * Each resume fills the views through setEntity, whose branches pick the header, the button row
 * and the title from statetype, tradetype and returnflag. The submit button's label then decides
 * the action: verifying a consumer code or deleting the order. Tapping the service area reloads
 * the order by id and opens the service's detail screen, and every path first asks getEntity for
 * the order.
 */
package cn.selmenex.hm.pai.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.butil.BillUtil;
import cn.selmenex.hm.pai.butil.OnFailureListener;
import cn.selmenex.hm.pai.butil.OnSuccessListener;
import cn.selmenex.hm.pai.butil.OrderUtil;
import cn.selmenex.hm.pai.entity.Order;
import cn.selmenex.hm.pai.util.Constants;
import cn.selmenex.hm.pai.util.DialogUtil;
import cn.selmenex.hm.pai.util.DisplayImageOptionsConstants;
import cn.selmenex.hm.pai.util.ImageService;
import cn.selmenex.hm.pai.util.ToastUtil;
import cn.selmenex.hm.pai.widget.AppointmentCostCodeDialog;
import cn.selmenex.hm.pai.widget.HMActionBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_appointmented_detail)
public class AppointmentedDetailActivity extends BaseActivity {

	@Extra("data")
	Order order;
	@ViewById
	RelativeLayout con_service_detail;
	@ViewById
	HMActionBar action_bar;
	@ViewById
	LinearLayout layout_header_message;
	@ViewById
	TextView tv_reason;
	
	@ViewById
	TextView tv_costcode;
	@ViewById
	ImageView img_avatar;
	@ViewById
	TextView tv_name;
	@ViewById
	TextView tv_goodsfee;
	@ViewById
	TextView tv_consignee;
	@ViewById
	TextView tv_memo;
	@ViewById
	TextView tv_phone;
	@ViewById
	TextView tv_regdate;
	@ViewById
	TextView tv_tradetype;
	@ViewById
	TextView tv_bill_sn;
	@ViewById
	Button btn_submit;
	@ViewById
	LinearLayout layout_btn;
	/**
	 * Set in onCreate, before onResume or any click handler reads it.
	 */
	private Context context;
	private static String tag = AppointmentedDetailActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	@AfterViews
	void onAfterViews() {
		setActionBar();
	}

	public void setEntity(Order entity) {
		// The null check is on the extra field, while the views are filled from the argument;
		// onResume passes that same field.
		if (getEntity() != null) {

			// Branches are tried in order, so a refund state wins over tradetype. For example,
			// statetype 2 with tradetype 2, or returnflag 1 with tradetype 3, both show the refund
			// header with no buttons and the title 退款详情. A tradetype no branch covers leaves both
			// layouts' visibility unchanged.
			if (entity.statetype == 2 && entity.tradetype == 2) {
				layout_header_message.setVisibility(View.VISIBLE);
				layout_btn.setVisibility(View.GONE);
				tv_reason.setText(entity.reason);
				action_bar.setTitle("退款详情");
			} else if (entity.returnflag == 1) {
				layout_header_message.setVisibility(View.VISIBLE);
				layout_btn.setVisibility(View.GONE);
				tv_reason.setText(entity.reason);
				action_bar.setTitle("退款详情");
			} else if (entity.tradetype == 3 || entity.tradetype == 4) {
				layout_header_message.setVisibility(View.VISIBLE);
				layout_btn.setVisibility(View.VISIBLE);
				// Changing the label is what switches submitBtnClickHandler to its delete path.
				btn_submit.setText("删除");
			} else if (entity.tradetype == 1) {
				layout_header_message.setVisibility(View.GONE);
				layout_btn.setVisibility(View.VISIBLE);
			}
			tv_costcode.setText("消费码 " + entity.costcode);
			ImageService.displayImage(entity.imgurl, img_avatar, DisplayImageOptionsConstants.SERVICE_LIST_FILLET_OPTIONS);
			tv_name.setText(entity.name);
			tv_goodsfee.setText(entity.goodsfee + "");
			tv_consignee.setText(entity.consignee);
			tv_memo.setText(entity.memo);
			tv_phone.setText(entity.phone);
			tv_regdate.setText("下单时间：" + entity.regdate);
			// The status label is looked up in Constants.TRADE_TYPE using tradetype as the key.
			tv_tradetype.setText("订单状态：" + Constants.TRADE_TYPE.get(entity.tradetype));
			tv_bill_sn.setText("订单号：" + entity.bill_sn);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		setEntity(order);
	}

	@Click(R.id.con_service_detail)
	void serviceConClickHandler() {
		if (getEntity() != null) {
			// The order is fetched again by id instead of reusing the extra, and the service from
			// that fresh copy is sent to ServiceDetailActivity under "data".
			OrderUtil.getOne(context, "" + order.id, new OnSuccessListener<Order>() {
				@Override
				public void onSuccess(Order data) {
					Intent intent = new Intent(context, ServiceDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data.getService());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}, new OnFailureListener<String>() {
				@Override
				public void onFailure(String data) {
					ToastUtil.simpleToastCenter(context, "服务不存在");
				}
			});
		}
	}

	@Click(R.id.btn_submit)
	public void submitBtnClickHandler() {
		// The action is chosen by comparing the button label, so these strings must match the text
		// the layout or setEntity puts on the button.
		String action = btn_submit.getText().toString();
		if (action.equals("验证")) {
			final AppointmentCostCodeDialog.Builder builder = new AppointmentCostCodeDialog.Builder(context);
			builder.setTitanOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (getEntity() != null) {
						BillUtil.verifyCostcode(context, "" + order.id, builder.getCostCode(),
								new OnSuccessListener<String>() {
									@Override
									public void onSuccess(String data) {
										// On success the button is greyed and made unclickable, so
										// the code cannot be submitted again from this screen.
										btn_submit.setBackground(getResources().getDrawable(R.color.text_color_c));
										btn_submit.setClickable(false);
										ToastUtil.simpleToast(context, "验证成功");
									}
								});
						// The dialog closes as soon as the request is sent, without waiting for
						// its result.
						dialog.dismiss();
					}
				}
			});
			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} else if (action.equals("删除")) {
			DialogUtil.buildHorDialog2Btn(context, "删除订单", "取消", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (getEntity() != null) {
								// A successful delete only shows a toast; the screen stays open
								// with the same order shown.
								BillUtil.removeOne(context, "" + order.id, new OnSuccessListener<String>() {
									@Override
									public void onSuccess(String data) {
										ToastUtil.simpleToast(context, "删除成功");
									}
								});
							}
						}
					});
		}
	}

	private Order getEntity() {
		// Returns the extra unchanged; when it is null it also shows the network toast and logs,
		// so callers only need a null check.
		if (order == null) {
			ToastUtil.checkNetToast(context);
			Log.d(tag, "非法的数据格式");
		}
		return order;
	}

	private void setActionBar() {
		action_bar.setTitle("预约详情");
		action_bar.setLeftImageResource(R.drawable.common_back_icon);
	}
}
