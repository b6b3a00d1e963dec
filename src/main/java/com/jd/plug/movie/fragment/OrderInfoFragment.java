/*
 * Shows the details of one order and lets the user pay for it if it is still unpaid. setViewData
 * reads the order id from the fragment arguments and makes sure there is a login pin, logging in
 * first if needed. It then fetches the order on a pool thread and posts the result to a
 * main-thread handler. The handler fills the views or shows a retry panel. When the payment
 * callback sets toPay, the next onStart reloads the order once, so the shown status reflects the
 * payment.
 */
package com.jd.plug.movie.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.models.OrderInfo;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.service.OrderService;
import com.jd.plug.movie.service.UserService;
import com.jd.plug.movie.utils.App;
import com.jd.plug.movie.utils.ThreadPoolFactory;
import com.jd.plug.movie.utils.Utils;
import com.jd.plug.movie.widget.LoadingView;
import com.weltetia.app.mall.plug.framework.open.mall.CallbackListener;
import com.weltetia.app.mall.plug.framework.open.mall.MallHelper;

/**
 * 订单信息
 */
public class OrderInfoFragment extends BaseFragment {

    /**
     * Bound once in initViews, then written by setOrderView each time an order result arrives.
     */
    private TextView tv_jdErpId, tv_status, tv_mobile, tv_cinemaName, tv_movieName, tv_templateName, tv_watchTime,
            tv_seats, tv_payType, tv_totalAmount, tv_onlineMoney, tv_pay;
    private LoadingView wgt_loading_minfo;
    private LinearLayout ll_main_minfo;
    /**
     * Login pin read from App on each setViewData and again after a login; the background fetch
     * sends it with the order id.
     */
    private String pin;
    private ImageButton btn_othermovie;
    /**
     * Set by the payment callback and consumed by onStart, which reloads the order once and clears
     * the flag.
     */
    public boolean toPay = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orderinfo;
    }

    @Override
    public void initViews(View view) {
        tv_jdErpId = (TextView) view.findViewById(R.id.tv_jdErpId);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
        tv_cinemaName = (TextView) view.findViewById(R.id.tv_cinemaName);
        tv_movieName = (TextView) view.findViewById(R.id.tv_movieName);
        tv_templateName = (TextView) view.findViewById(R.id.tv_templateName);
        tv_watchTime = (TextView) view.findViewById(R.id.tv_watchTime);
        tv_seats = (TextView) view.findViewById(R.id.tv_seats);
        tv_payType = (TextView) view.findViewById(R.id.tv_payType);
        tv_totalAmount = (TextView) view.findViewById(R.id.tv_totalAmount);
        tv_onlineMoney = (TextView) view.findViewById(R.id.tv_onlineMoney);
        tv_pay = (TextView) view.findViewById(R.id.tv_pay);
        wgt_loading_minfo = (LoadingView) view.findViewById(R.id.wgt_loading_minfo);
        ll_main_minfo = (LinearLayout) view.findViewById(R.id.ll_main_minfo);
        btn_othermovie = (ImageButton) view.findViewById(R.id.btn_othermovie);

        btn_othermovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // When the start type is "order", this pops the back stack and puts a new
                    // HomeFragment in the primary container; any other start type goes back
                    // through backHome.
                    if (App.startType.equals("order")) {
                        FragmentManager fragmentManager = (((FragmentActivity) mContext)
                                .getSupportFragmentManager());
                        fragmentManager.popBackStack();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(android.R.id.primary, new HomeFragment());
                        transaction.commit();
                    } else {
                        backHome();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads only after a payment callback; clearing the flag stops later restarts from
        // fetching again.
        if (toPay) {
            setViewData();
            toPay = false;
        }
    }

    @Override
    public void setViewData() {
        // The orderId argument must be set by whoever creates this fragment; getArguments() is
        // dereferenced directly.
        final String orderId = getArguments().getString("orderId");
        pin = App.getPin();
        // With no pin, the fetch is deferred to the login callback, which rereads the pin before
        // calling getOrderInfo.
        if (!Utils.isEmpty(pin)) {
            getOrderInfo(orderId);
        } else {
            UserService.login((Activity) mContext, new Runnable() {
                @Override
                public void run() {
                    pin = App.getPin();
                    getOrderInfo(orderId);
                }
            });
        }
    }

    private void getOrderInfo(final String orderId) {
        // The network call runs off the UI thread, and results reach the views only through the
        // handler.
        ThreadPoolFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.obtainMessage(1, OrderService.getOrderInfo(orderId, pin)).sendToTarget();
                } catch (Exception e) {
                    // On failure a null result is posted first, so the handler shows the no-data
                    // retry panel, then the exception goes to doException; both use one handler
                    // queue, so they arrive in this order.
                    handler.obtainMessage(1, null).sendToTarget();
                    handler.obtainMessage(0, e).sendToTarget();
                }
            }
        });
    }

    /**
     * A handler built with no Looper binds to the Looper of the thread that constructs the
     * fragment. Message 0 carries an exception; message 1 carries a SerResult or null.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 网络异常
                    doException(msg.obj, null, null);
                    break;
                case 1:// 刷新数据
                    if (msg.obj != null) {
                        SerResult<OrderInfo> serResult = (SerResult<OrderInfo>) msg.obj;
                        // Only a successful result with non-null data fills the page; a failed
                        // result, missing data or a null message all end in noData.
                        if (serResult.isSuccess() && serResult.getData() != null) {
                            final OrderInfo order = serResult.getData();
                            setOrderView(order);
                        } else {
                            noData();
                        }
                    } else {
                        noData();
                    }
                    break;
            }
        };
    };

    private void setOrderView(final OrderInfo order) {
        // Swaps the loading widget for the content layout before the fields are filled.
        wgt_loading_minfo.setVisibility(View.GONE);
        ll_main_minfo.setVisibility(View.VISIBLE);
        tv_jdErpId.setText("订单号：" + order.getJdErpId());
        tv_status.setText("状态：" + order.getMyOrderStatusValue());
        tv_mobile.setText("手机号：" + order.getMobile());
        tv_cinemaName.setText("影院：" + order.getCinemaName());
        // An empty movie name leaves tv_movieName untouched rather than showing an empty label.
        if (!Utils.isEmpty(order.getMovieName())) {
            tv_movieName.setText("影片：" + order.getMovieName());
        }
        tv_templateName.setText("购票类型：" + order.getTemplateName());
        tv_watchTime.setText("观影时间：" + order.getWatchTime());
        tv_payType.setText("支付类型：" + order.getPayTypeValue());
        tv_totalAmount.setText("商品总金额：" + Utils.showPrice(order.getTotalAmount()));
        tv_onlineMoney.setText("订单支付总金额：" + Utils.showPrice(order.getOnlineMoney()));
        // The seats row is hidden entirely when the order has no seat info.
        if (!Utils.isEmpty(order.getSeatInfo())) {
            tv_seats.setVisibility(View.VISIBLE);
            tv_seats.setText("观影座位：" + order.getSeatInfo());
        } else {
            tv_seats.setVisibility(View.GONE);
        }
        // Status 1 is the unpaid case. The click listener captures this order, so each refresh
        // attaches a new listener bound to the latest order.
        if (order.getMyOrderStatus() == 1) {// 未支付
            tv_pay.setVisibility(View.VISIBLE);
            tv_pay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    MallHelper.getMallCoreAbler().playOlder((Activity) mContext, order.getJdErpId(),
                            new CallbackListener() {
                                @Override
                                public void onBack(String json) {
                                    super.onBack(json);
                                    // Marks that payment was attempted, so onStart refetches the
                                    // order when the fragment is shown again.
                                    toPay = true;
                                }
                            });
                }
            });
        } else {// 无需支付
            tv_pay.setVisibility(View.GONE);
        }
    }

    private void noData() {
        ll_main_minfo.setVisibility(View.GONE);
        wgt_loading_minfo.showNoData("没有订单信息，请点击重试", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Retry goes through setViewData, so it repeats the login check before fetching
                // again.
                setViewData();
            }
        });
    }
}
