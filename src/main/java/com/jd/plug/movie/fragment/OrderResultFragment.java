/*
 * Shows the outcome of a newly placed order from the serialized "orderresult" argument. It
 * displays the order id, the amount due in red and the pay type, plus a time-limit tip that
 * depends on the order type. Pay types 2, 4 and 7 show a pay button and the tip. After the payment
 * callback fires, onStart goes back home and opens OrderListFragment.
 */
package com.jd.plug.movie.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.models.OrderResult;
import com.jd.plug.movie.service.OrderService;
import com.jd.plug.movie.utils.UtilStyle;
import com.jd.plug.movie.utils.Utils;
import com.weltetia.app.mall.plug.framework.open.mall.CallbackListener;
import com.weltetia.app.mall.plug.framework.open.mall.MallHelper;

/**
 * 下单结果页面
 */
public class OrderResultFragment extends BaseFragment {

    private TextView tv_orderid, tv_paymoney, tv_paytype, tv_pay, tv_tips;
    /**
     * Set only by the payment callback. onStart checks it to leave this page for the order list.
     */
    private boolean toPay = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_result;
    }

    @Override
    public void initViews(View view) {
        tv_orderid = (TextView) view.findViewById(R.id.tv_orderid);
        tv_paymoney = (TextView) view.findViewById(R.id.tv_paymoney);
        tv_paytype = (TextView) view.findViewById(R.id.tv_paytype);
        tv_pay = (TextView) view.findViewById(R.id.tv_pay);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (toPay) {
            backHome();
            // Goes back home and then places an OrderListFragment in the primary container, so the
            // user lands on the order list after paying.
            replaceFragment(android.R.id.primary, new OrderListFragment(), true);
        }
    }

    @Override
    public void setViewData() {
        // A missing argument leaves every field at its layout default, with no pay listener
        // attached.
        final OrderResult orderResult = (OrderResult) getArguments().getSerializable("orderresult");
        if (orderResult != null) {
            tv_orderid.setText("订单号：" + orderResult.getJdErpId());
            tv_paymoney.setText("应付金额：");
            tv_paymoney.append(UtilStyle.setTextColor(Utils.showPrice(orderResult.getOnlineAmount()),
                    plugRes.getColor(R.color.font_red)));
            tv_paytype.setText("支付方式：" + OrderService.getPayTypeValue(orderResult.getPayType()));
            // The order type must be non-null here. "seat" orders get the 15-minute tip; every
            // other type gets the 12-hour one.
            if (orderResult.getOrderType().equals("seat")) {
                tv_tips.setText("请在15分钟内完成支付...");
            } else {
                tv_tips.setText("请在12小时内完成支付...");
            }
            // Only pay types 2, 4 and 7 show the pay button and tip. For other types both are
            // hidden, though the listener below is still attached to the hidden button.
            if (orderResult.getPayType() == 2 || orderResult.getPayType() == 4 || orderResult.getPayType() == 7) {
                tv_pay.setVisibility(View.VISIBLE);
                tv_tips.setVisibility(View.VISIBLE);
            } else {
                tv_pay.setVisibility(View.GONE);
                tv_tips.setVisibility(View.GONE);
            }
            tv_pay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    MallHelper.getMallCoreAbler().playOlder((Activity) mContext, orderResult.getJdErpId(),
                            new CallbackListener() {
                                @Override
                                public void onBack(String json) {
                                    super.onBack(json);
                                    toPay = true;
                                }
                            });
                }
            });
        }
    }
}
