/*
 * Lists the user's orders with id, coloured status, item summary, total and purchase time. Tapping
 * a row opens an order detail fragment keyed by the order's id, through the list fragment's
 * replaceFragment. Orders awaiting payment also show a pay button that hands the order to the
 * mall's core abler. When that callback returns, the fragment's toPay flag is set.
 */
package com.jd.plug.movie.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.fragment.OrderInfoFragment;
import com.jd.plug.movie.fragment.OrderListFragment;
import com.jd.plug.movie.models.OrderInfo;
import com.jd.plug.movie.utils.UtilStyle;
import com.jd.plug.movie.utils.Utils;
import com.weltetia.app.mall.plug.framework.open.mall.CallbackListener;
import com.weltetia.app.mall.plug.framework.open.mall.MallHelper;
import com.weltetia.app.mall.plug.framework.open.tools.IPlugResources;

import java.util.List;

public class OrderListAdapter extends ArrayAdapter<OrderInfo> {

	private Context mContext;
	private IPlugResources plugRes;
	private OrderListFragment mFragment;

	public OrderListAdapter(Context context, OrderListFragment mFragment,
			IPlugResources plugRes, List<OrderInfo> list) {
		super(context, 0, list);
		mContext = context;
		this.plugRes = plugRes;
		this.mFragment = mFragment;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = plugRes.inflate(this.mContext,
					R.layout.item_order, null, false);
			ViewHolder vh = new ViewHolder();
			vh.tv_jdErpId = (TextView) convertView.findViewById(R.id.tv_jdErpId);
			vh.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			vh.tv_orderShowName = (TextView) convertView.findViewById(R.id.tv_orderShowName);
			vh.tv_totalAmount = (TextView) convertView.findViewById(R.id.tv_totalAmount);
			vh.tv_buyTime = (TextView) convertView.findViewById(R.id.tv_buyTime);
			vh.btn_pay = (ImageButton) convertView.findViewById(R.id.btn_pay);
			convertView.setTag(vh);
		}

		ViewHolder vh = (ViewHolder) convertView.getTag();
		final OrderInfo order = getItem(position);
		// The listener is set again on each bind, so a reused row opens the order it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 订单信息
				OrderInfoFragment fm_orderInfo = new OrderInfoFragment();
				Bundle bundle = new Bundle();
				// The detail screen receives the JdErpId under the key "orderId".
				bundle.putString("orderId", order.getJdErpId());
				fm_orderInfo.setArguments(bundle);
				mFragment.replaceFragment(android.R.id.primary,
						fm_orderInfo, true);
				
			}
		});
		vh.tv_jdErpId.setText("订单号："+ order.getJdErpId());
		vh.tv_status.setText("状态：");
		// Only the status value is coloured, and it is appended after the plain label.
		vh.tv_status.append(UtilStyle.setTextColor(order.getMyOrderStatusValue(), plugRes.getColor(R.color.font_red)));
		vh.tv_orderShowName.setText("商品详情："+ order.getOrderShowName());
		vh.tv_totalAmount.setText("订单金额："+ Utils.showPrice(order.getTotalAmount()));
		vh.tv_buyTime.setText("下单时间："+ order.getBuyTime());
		// Status 1 is the only one given a pay button. Other rows hide it, which leaves any
		// listener from an earlier bind unreachable.
		if(order.getMyOrderStatus() == 1){ //等待付款
			vh.btn_pay.setVisibility(View.VISIBLE);
			vh.btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//待付款订单
					MallHelper.getMallCoreAbler().playOlder((Activity)mContext, order.getJdErpId(), new CallbackListener(){
						@Override
						public void onBack(String obj) {
							super.onBack(obj);
							// The flag is set only when the callback returns, after super.onBack
							// has run.
							mFragment.toPay = true;
						}
					});
				}
			});
		}else{
			vh.btn_pay.setVisibility(View.GONE);
		}

		return convertView;
	}

	private final class ViewHolder {
		public TextView tv_jdErpId;
		public TextView tv_status;
		public TextView tv_orderShowName;
		public TextView tv_totalAmount;
		public TextView tv_buyTime;
		public ImageButton btn_pay;

	}
}
