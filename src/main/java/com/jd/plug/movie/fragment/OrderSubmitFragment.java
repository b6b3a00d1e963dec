/*
 * Runs the order confirmation screen for either a ticket voucher or a set of chosen seats.
 * setViewsData reads the movie, the cinema and a Ticket and/or a MoviePlan from the arguments,
 * sets the unit price and quantity, and refreshPrice derives the total and payable amounts. Two
 * background loads follow: a framework HTTP request for the user's bean balance, and a thread-pool
 * call for coupons whose result returns through the handler. A receiver, registered in initViews
 * and unregistered in onDestroyView, takes the coupon picked on CouponListFragment, and coupon and
 * bean discounts exclude each other. Submitting checks the mobile number, picks a payType, may ask
 * for a payment password, and sub() locks seats first when a plan exists.
 */
package com.jd.plug.movie.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.models.Cinema;
import com.jd.plug.movie.models.Coupon;
import com.jd.plug.movie.models.HttpArgs;
import com.jd.plug.movie.models.Movie;
import com.jd.plug.movie.models.MoviePlan;
import com.jd.plug.movie.models.OrderResult;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.models.Ticket;
import com.jd.plug.movie.service.OrderService;
import com.jd.plug.movie.service.UserService;
import com.jd.plug.movie.utils.App;
import com.jd.plug.movie.utils.ThreadPoolFactory;
import com.jd.plug.movie.utils.UtilStyle;
import com.jd.plug.movie.utils.Utils;
import com.jd.plug.movie.widget.LoadingDialog;
import com.weltetia.app.mall.plug.framework.open.mall.MallHelper;
import com.weltetia.app.mall.plug.framework.open.mall.PlugHttpError;
import com.weltetia.app.mall.plug.framework.open.mall.PlugHttpListener;
import com.weltetia.app.mall.plug.framework.open.mall.PlugHttpSetting;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:订购确认页
 */
public class OrderSubmitFragment extends BaseFragment implements
        OnClickListener {

    private EditText et_mobile;
    private ImageButton btn_sub;
    private ImageButton btn_jdou;
    private TextView tv_add;
    private TextView tv_minus;
    private TextView tv_jdou;
    private TextView tv_discountnum;
    private TextView tv_discountmoney;
    private TextView tv_totalprice;
    private TextView tv_discountprice;
    private TextView tv_payprice;
    private TextView tv_payprice1;
    private TextView tv_seat;
    private TextView tv_ptype;
    private TextView tv_invalidateDate;
    private TextView tv_pagent;
    private TextView tv_agent;
    private TextView tv_num;
    private LinearLayout ll_discount;
    private LinearLayout ll_seatinfo;
    private LinearLayout ll_type;


    private Movie movie;
    private Cinema cinema;
    private Ticket ticket;
    private MoviePlan plan;
    private String seatInfo;
    /**
     * Unit price, taken from the ticket's JD price or the plan's price; refreshPrice multiplies it
     * by num.
     */
    private double price;
    /**
     * Coupon amount in use, kept no higher than totalprice; zero when no coupon applies.
     */
    private double discountMoney;
    /**
     * Amount left to pay: totalprice minus discountMoney minus jdouPrice, floored at 0.
     */
    private double payprice;
    /**
     * Quantity: starts at 1 for a ticket order, or equals the number of chosen seats for a seat
     * order.
     */
    private int num;
    private double totalprice;
    private Coupon coupon;
    private List<Coupon> couponlist;
    /**
     * Amount covered by beans. It is non-zero only while the bean toggle is on, and then it blocks
     * coupons and makes submit use payType 6.
     */
    private double jdouPrice;

    private String ip;
    private String pin;
    /**
     * "ticket" or "seat"; it is copied into the OrderResult when submission succeeds.
     */
    private String orderType;
    /**
     * Id returned by submitSeats. It is kept so that a repeated sub() call reuses it and does not
     * lock the seats again.
     */
    private String agentOrderId;

    private OrderSubReceiver mOrderSubReceiver;
    private LoadingDialog mLoadingDialog;
    /**
     * Handler message codes; code 0 is used separately for an exception thrown in sub().
     */
    private final int ACTION_SUBMIT = 1;
    private final int ACTION_MSG = 2;
    private final int ACTION_COUPON = 3;

    /**
     * Receives broadcasts with the action "OrderSubmitFragment". It stays registered while
     * CouponListFragment is on top, so the coupon choice made there lands here.
     */
    public class OrderSubReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("couponinfo")) {
                // The coupon sent back is not used directly: it is matched by id against the
                // loaded list and checked again against the current total. Example: a coupon of 30
                // on a total of 25 gives discountMoney 25. If no match is found, any earlier
                // coupon is cleared.
                Coupon listed = findListedCoupon(intent.getSerializableExtra("couponinfo"));
                if (listed != null) {
                    coupon = listed;
                    discountMoney = coupon.getDiscount();
                    discountMoney = discountMoney > totalprice ? totalprice : discountMoney;
                } else {
                    coupon = null;
                    discountMoney = 0;
                }
                tv_discountmoney.setText("已抵用" + discountMoney + "元");
                refreshPrice();
            }
        }

    }

    /**
     * Returns the list entry with the same couponId, but only if it is available for the current
     * totalprice. It returns null when the extra is not a Coupon, has no id, or coupons have not
     * loaded yet.
     */
    private Coupon findListedCoupon(Object extra) {
        if (!(extra instanceof Coupon) || couponlist == null) {
            return null;
        }
        String couponId = ((Coupon) extra).getCouponId();
        if (couponId == null) {
            return null;
        }
        for (Coupon c : couponlist) {
            if (c != null && couponId.equals(c.getCouponId())) {
                // checkCoupon runs before isAvailable is read, so the answer reflects the current
                // total and not an older one.
                OrderService.checkCoupon(c, totalprice);
                return c.isAvailable() ? c : null;
            }
        }
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_submit;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registerReceiver call in initViews; each view creation registers a new
        // receiver.
        mContext.unregisterReceiver(mOrderSubReceiver);
    }

    @Override
    public void initViews(View view) {
        // The receiver is registered with the view, so coupon results are accepted for as long as
        // this view exists.
        mOrderSubReceiver = new OrderSubReceiver();
        IntentFilter filter_coupon = new IntentFilter("OrderSubmitFragment");
        mContext.registerReceiver(mOrderSubReceiver, filter_coupon);
        mLoadingDialog = new LoadingDialog(mContext, plugRes);
        et_mobile = (EditText) view.findViewById(R.id.et_mobile);
        et_mobile.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Under 11 characters nothing happens. From 11 characters on, every change is
                // checked: a valid number hides the keyboard, and an invalid one only shows a
                // toast, so submit must check the number again.
                if (s != null) {
                    if (s.toString().length() < 11) {
                        return;
                    }
                    if (Utils.isMobileNO(s.toString())) {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(et_mobile.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } else {
                        Utils.toast(mContext, "无效的手机号码");
                        return;
                    }
                }
            }
        });
        tv_ptype = (TextView) view.findViewById(R.id.tv_ptype);
        tv_invalidateDate = (TextView) view.findViewById(R.id.tv_invalidateDate);
        ll_type = (LinearLayout) view.findViewById(R.id.ll_type);
        ll_seatinfo = (LinearLayout) view.findViewById(R.id.ll_seatinfo);
        ll_discount = (LinearLayout) view.findViewById(R.id.ll_discount);
        tv_discountmoney = (TextView) view.findViewById(R.id.tv_discountmoney);
        tv_pagent = (TextView) view.findViewById(R.id.tv_pagent);
        tv_agent = (TextView) view.findViewById(R.id.tv_agent);
        tv_discountnum = (TextView) view.findViewById(R.id.tv_discountnum);
        tv_jdou = (TextView) view.findViewById(R.id.tv_jdou);
        tv_totalprice = (TextView) view.findViewById(R.id.tv_totalprice);
        tv_discountprice = (TextView) view.findViewById(R.id.tv_discountprice);
        tv_payprice = (TextView) view.findViewById(R.id.tv_payprice);
        tv_payprice1 = (TextView) view.findViewById(R.id.tv_payprice1);
        tv_seat = (TextView) view.findViewById(R.id.tv_seat);
        btn_sub = (ImageButton) view.findViewById(R.id.btn_sub);
        btn_sub.setOnClickListener(this);

        btn_jdou = (ImageButton) view.findViewById(R.id.btn_jdou);
        btn_jdou.setOnClickListener(this);
        tv_minus = (TextView) view.findViewById(R.id.tv_minus);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_add = (TextView) view.findViewById(R.id.tv_add);
        tv_add.setOnClickListener(this);
        tv_minus.setOnClickListener(this);
    }

    @Override
    public void setViewData() {
        // pin and ip are read before setViewsData, because the coupon load and seat locking use
        // them.
        pin = App.getPin();
        ip = Utils.getLocalIpAddress();
        setViewsData();
    }

    private void setViewsData() {
        // The arguments must hold movieinfo and cinemainfo. ticketinfo and movieplan are each
        // optional; if both are present, the plan branch runs second and overwrites price, num and
        // orderType.
        Bundle bundle = getArguments();
        movie = (Movie) bundle.getSerializable("movieinfo");
        cinema = (Cinema) bundle.getSerializable("cinemainfo");
        if (bundle.getSerializable("ticketinfo") != null) {
            ll_type.setVisibility(View.VISIBLE);
            ticket = (Ticket) bundle.getSerializable("ticketinfo");
            if (!Utils.isEmpty(ticket.getTempName())) {
                tv_ptype.setText(ticket.getTempName());
            }
            if (!Utils.isEmpty(ticket.getInvalidateDate())) {
                tv_invalidateDate.setText(" (限" + ticket.getInvalidateDate() + "前使用)");
            }
            if (!Utils.isEmpty(ticket.getAgentName())) {
                tv_agent.setText("本影券由  " + ticket.getAgentName() + "  提供");
            }
            price = ticket.getJdPrice();
            num = 1;
            tv_num.setText("" + num);
            orderType = "ticket";
        }
        if (bundle.getSerializable("movieplan") != null) {
            ll_seatinfo.setVisibility(View.VISIBLE);
            plan = (MoviePlan) bundle.getSerializable("movieplan");
            if (!Utils.isEmpty(plan.getPagent())) {
                tv_pagent.setText("本影券由  " + plan.getPagent() + "  提供");
            }
            tv_seat.setText("观影座位：");
            // seatInfo must be present whenever movieplan is. Example: "5:7;5:8" shows as "5排7座
            // 5排8座   " and sets num to 2.
            seatInfo = bundle.getString("seatInfo");
            String[] strs = seatInfo.split(";");
            for (String number : strs) {
                number = number.replaceAll(":", "排") + "座   ";
                tv_seat.append(number);
            }
            price = plan.getPprice();
            num = strs.length;
            orderType = "seat";
        }
        // Prices are computed before the network loads start, because the bean and coupon views
        // read payprice and totalprice.
        refreshPrice();
        getJingdouData();
        getCouponsData();
    }

    /**
     * Sends the logged-in user info to the "newUserInfo" function and scans the "labels" array for
     * the first name containing 京豆; its amount becomes App.jdouNum. View updates are posted to
     * tv_jdou so setJingdouView runs on the UI thread.
     */
    public void getJingdouData() {
        PlugHttpSetting httpSetting = new PlugHttpSetting();
        httpSetting.setFunctionId("newUserInfo");
        httpSetting.setJsonParams(MallHelper.getMallCoreAbler().getLoginUserInfo());
        PlugHttpListener listener = new PlugHttpListener() {

            public void onStart() {
                Log.d("abc", "onStart() -->>  ");
            }

            public void onProgress(int max, int progress) {
                Log.d("abc", "onProgress() -->>  ");
            }

            public void onError(PlugHttpError error) {
                Log.d("abc", "onError() -->>  ");
                // On error the balance is reset to 0, so the view shows that the order cannot be
                // fully covered.
                App.jdouNum = 0;
                tv_jdou.post(new Runnable() {
                    @Override
                    public void run() {
                        setJingdouView();
                    }
                });
            }

            public void onEnd(JSONObject jsonObject) {
                Log.d("abc", "onEnd() -->> jsonObject = " + jsonObject);
                try {
                    JSONArray array = jsonObject.getJSONArray("labels");
                    int n = array.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject json = array.getJSONObject(i);
                        String name = json.getString("name");
                        if (!TextUtils.isEmpty(name) && name.contains("京豆")) {
                            long amount = json.getLong("amount");
                            // A zero amount keeps any earlier App.jdouNum but still refreshes the
                            // view. The break stops at the first matching label.
                            if (amount != 0) {
                                App.jdouNum = amount;
                            }
                            tv_jdou.post(new Runnable() {
                                @Override
                                public void run() {
                                    setJingdouView();
                                }
                            });
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        httpSetting.setHttpListener(listener);
        MallHelper.getMallCoreAbler().request(httpSetting);
    }

    /**
     * Always resets the toggle image to closed and does not change jdouPrice; the callers in
     * onClick zero jdouPrice first. The toggle shows only when the balance, at 100 beans per unit
     * of price, covers the whole payprice. Example: balance 4000 and payprice 35.5 give 40 ≥ 35.5,
     * so the text offers 3550 beans.
     */
    public void setJingdouView() {
        btn_jdou.setBackgroundDrawable(plugRes.getDrawable(R.drawable.btn_jingdouclose));
        if (payprice <= App.jdouNum / 100) {
            tv_jdou.setText("京豆:可用" + Utils.formatDouble(payprice * 100, "#####0") + "京豆抵扣" + Utils.showPrice(payprice) + "。");
            btn_jdou.setVisibility(View.VISIBLE);
        } else {
            tv_jdou.setText("京豆:可用" + App.jdouNum + "京豆,不能全额抵扣。");
            btn_jdou.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A movie name is passed only for seat orders; ticket orders query with an empty name.
     * Exceptions are only printed, so the coupon row then gets no click listener.
     */
    private void getCouponsData() {
        ThreadPoolFactory.getInstance().execute(new Runnable() {

            public void run() {
                try {
                    String moviename = "";
                    if (plan != null) {
                        moviename = movie.getMovieName();
                    }
                    handler.obtainMessage(ACTION_COUPON, OrderService.getCoupons(pin, moviename, true, Integer.MAX_VALUE)).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void setCouponsView() {
        tv_discountmoney.setText("已抵用" + discountMoney + "元");
        if (couponlist != null) {
            int size = 0;
            for (Coupon c : couponlist) {
                OrderService.checkCoupon(c, totalprice);
                if (c.isAvailable()) {
                    size++;
                }
            }
            tv_discountnum.setText(size + "张可用");
            ll_discount.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (jdouPrice > 0) {
                        Utils.toast(mContext, "京豆和优惠券不能同时使用");
                    } else {
                        CouponListFragment clfr = new CouponListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("pin", pin);
                        // The current coupon is passed so the list can show it; the chosen coupon
                        // comes back as a broadcast to OrderSubReceiver.
                        bundle.putSerializable("couponinfo", coupon);
                        bundle.putDouble("totalprice", totalprice);
                        if (plan != null) {
                            bundle.putString("moviename", movie.getMovieName());
                        }
                        clfr.setArguments(bundle);
                        replaceFragment(android.R.id.primary, clfr, true);
                    }
                }
            });
        }
    }

    /**
     * 刷新价格
     */
    private void refreshPrice() {
        //刷新总价
        totalprice = price * num;
        // The discount is clamped again because a smaller total can fall below it. Example: price
        // 40, num 2, coupon 30, no beans gives total 80 and payprice 50.
        discountMoney = discountMoney > totalprice ? totalprice : discountMoney;
        //刷新实付价格
        payprice = totalprice - discountMoney - jdouPrice;
        payprice = payprice < 0 ? 0 : payprice;
        tv_totalprice.setText(Utils.showPrice(totalprice));
        // The discount line shows the coupon and bean amounts added together, after a coloured
        // prefix.
        tv_discountprice.setText(UtilStyle.setTextColor("-  ", "#f9bf50"));
        tv_discountprice.append(Utils.showPrice(discountMoney + jdouPrice));
        tv_payprice1.setText(Utils.showPrice(payprice));
        tv_payprice.setText(Utils.showPrice(payprice));
    }

    /**
     * 订单提交
     */
    private void submit() {
        // The mobile number is checked again here, because the text watcher only warns and does
        // not block.
        final String mobile = et_mobile.getText().toString();
        if (!Utils.isMobileNO(mobile)) {
            Utils.toast(mContext, "请填写正确的手机号");
            return;
        }
        // payType is 2 with no discount and 6 with beans, which take precedence. For a coupon of
        // type 0 it is 4, or 5 when its discount reaches the total; a type 1 coupon gives 7. Any
        // other coupon type keeps 2 but still sends couponIds.
        int payType = 2;
        String couponIds = "";
        if (jdouPrice > 0) {
            payType = 6;
        } else if (discountMoney > 0 && coupon != null) {
            if (coupon.getCouponType() == 0) {
                payType = 4;
                if (coupon.getDiscount() >= totalprice) {
                    payType = 5;
                }
            } else if (coupon.getCouponType() == 1) {
                payType = 7;
            }
            couponIds = coupon.getCouponId();
        }
        final HttpArgs ha = new HttpArgs();
        ha.put("cinemaId", cinema.getCinemaId());
        ha.put("cityId", "" + App.curCity.getCityId());
        ha.put("num", "" + num);
        ha.put("mobile", mobile);
        ha.put("totalFee", totalprice + "");
        ha.put("payType", payType + "");
        ha.put("jdouPrice", jdouPrice + "");
        ha.put("discountMoney", discountMoney + "");
        ha.put("couponIds", couponIds);
        ha.put("pin", pin);
        if (ticket != null) {
            ha.put("tempId", ticket.getTempId());
            ha.put("tempType", ticket.getTmpType());
            ha.put("agentId", ticket.getAgentId());
        }
        if (plan != null) {
            ha.put("planId", plan.getPid());
            // Seat separators change from ";" to "|", the same form sub() passes to submitSeats.
            ha.put("seatInfo", seatInfo.replaceAll(";", "|"));
        }
        // Only payType 2 skips the password dialog. An empty password only shows a toast and the
        // dialog closes, so the user must tap submit again. The password is added to the same
        // HttpArgs before sub().
        if (payType == 2) {
            sub(mobile, ha);
        } else {
            final EditText et_password = new EditText(mContext);
            et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            new AlertDialog.Builder(mContext).setTitle("请输入支付密码:")
                    .setIcon(android.R.drawable.ic_dialog_info).setView(et_password)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!Utils.isEmpty(et_password.getText().toString())) {
                                ha.put("payPassword", et_password.getText().toString());
                                sub(mobile, ha);
                            } else {
                                Utils.toast(mContext, "支付密码为空，请重新输入");
                            }

                        }
                    }).setNegativeButton("取消", null).show();
        }
    }

    /**
     * Shows the loading dialog, then works on the thread pool. Seats are locked through
     * submitSeats only for plan orders with no agentOrderId yet; a lock failure ends with
     * ACTION_MSG and a success stores the id before submitOrder. Exceptions go out as code 0.
     */
    private void sub(final String mobile, final HttpArgs ha) {
        mLoadingDialog.show();
        ThreadPoolFactory.getInstance().execute(new Runnable() {

            public void run() {
                try {
                    if (plan != null) {
                        if (Utils.isEmpty(agentOrderId)) {
                            SerResult<String> serR = OrderService.submitSeats(plan.getPid(), seatInfo.replaceAll(";", "|"), mobile, pin, ip);
                            if (!serR.isSuccess()) {
                                handler.obtainMessage(ACTION_MSG, serR.getErrorMsg()).sendToTarget();
                                return;
                            }
                            agentOrderId = serR.getData();
                        }
                        ha.put("agentOrderId", agentOrderId);
                    }
                    handler.obtainMessage(ACTION_SUBMIT, OrderService.submitOrder(ha)).sendToTarget();
                } catch (Exception e) {
                    handler.obtainMessage(0, e).sendToTarget();
                }
            }
        });
    }

    /**
     * This Handler, created without a looper argument, binds to the thread that builds the
     * fragment, so handleMessage is where worker results reach the views.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // doException is given the loading dialog together with the exception object.
                    doException(msg.obj, null, mLoadingDialog);
                    break;
                case ACTION_MSG:
                    mLoadingDialog.dismiss();
                    Utils.toast(mContext, msg.obj.toString());
                    break;
                case ACTION_SUBMIT:
                    mLoadingDialog.dismiss();
                    // A null result dismisses the dialog and shows no message.
                    if (msg.obj != null) {
                        SerResult<OrderResult> serResult = (SerResult<OrderResult>) msg.obj;
                        if (serResult.isSuccess()) {
                            OrderResult orderResult = serResult.getData();
                            OrderResultFragment fm = new OrderResultFragment();
                            Bundle bundle = new Bundle();
                            orderResult.setOrderType(orderType);
                            bundle.putSerializable("orderresult", orderResult);
                            fm.setArguments(bundle);
                            // backHome runs before the result fragment is pushed.
                            backHome();
                            replaceFragment(android.R.id.primary, fm, true);
                        } else {
                            Utils.toast(mContext, serResult.getErrorMsg());
                        }
                    }
                    break;
                case ACTION_COUPON:
                    if (msg.obj != null) {
                        SerResult<List<Coupon>> serResult = (SerResult<List<Coupon>>) msg.obj;
                        // couponlist can stay null if the result has no data; setCouponsView then
                        // only updates the amount text.
                        couponlist = serResult.getData();
                        setCouponsView();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // A quantity change clears beans and coupon, because both were sized for the old total.
        // The views are refreshed after refreshPrice so they read the new payprice and totalprice.
        switch (v.getId()) {
            case R.id.tv_minus:
                if (num > 1) {
                    num--;
                    tv_num.setText("" + num);
                    jdouPrice = 0;
                    coupon = null;
                    discountMoney = 0;
                    refreshPrice();
                    setJingdouView();
                    setCouponsView();
                }
                break;
            case R.id.tv_add:
                // The limit uses the total before the increment. Example: price 40 and num 5
                // (total 200) allow a sixth ticket.
                if (num < 10 && totalprice < 450) {
                    num++;
                    tv_num.setText("" + num);
                    jdouPrice = 0;
                    coupon = null;
                    discountMoney = 0;
                    refreshPrice();
                    setJingdouView();
                    setCouponsView();
                } else {
                    // Only the price limit shows a toast; reaching 10 tickets is ignored silently.
                    if (totalprice >= 450) {
                        Utils.toast(mContext, "订单总金额不能超过500元");
                    }
                }
                break;
            case R.id.btn_jdou:
                if (discountMoney > 0) {
                    Utils.toast(mContext, "京豆和优惠券不能同时使用");
                } else {
                    // Turns beans on only when they are off and the balance is at least payprice.
                    // jdouPrice then takes the whole payprice, so refreshPrice yields 0; any other
                    // press turns beans off.
                    if (jdouPrice == 0 && App.jdouNum >= payprice) {
                        btn_jdou.setBackgroundDrawable(plugRes.getDrawable(R.drawable.btn_jingdouopen));
                        jdouPrice = payprice;
                    } else {
                        btn_jdou.setBackgroundDrawable(plugRes.getDrawable(R.drawable.btn_jingdouclose));
                        jdouPrice = 0;
                    }
                    refreshPrice();
                }
                break;
            case R.id.btn_sub:
                // With no pin, login runs first and submit is called from its callback.
                if (Utils.isEmpty(pin)) {
                    UserService.login((Activity) mContext, new Runnable() {

                        public void run() {
                            submit();
                        }
                    });
                } else {
                    submit();
                }
                break;
        }
    }

}
