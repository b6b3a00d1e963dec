/*
 * Lists the user's orders under two tabs, selected by history value 1 (tv_month) or 2
 * (tv_beforemonth). A pull-down refresh calls getOrderList with the current history, which fetches
 * on a pool thread and posts the list to a main-thread handler. Each reply carries the history it
 * was made for in arg1, and the handler drops any reply that no longer matches the selected tab.
 * Switching tabs animates the underline; when the animation ends, the tab's colours and history
 * are set and a pull refresh starts. After a payment callback sets toPay, onStart triggers one
 * refresh.
 */
package com.jd.plug.movie.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.adapter.OrderListAdapter;
import com.jd.plug.movie.models.OrderInfo;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.service.OrderService;
import com.jd.plug.movie.service.UserService;
import com.jd.plug.movie.utils.App;
import com.jd.plug.movie.utils.ThreadPoolFactory;
import com.jd.plug.movie.utils.Utils;
import com.jd.plug.movie.widget.LoadingView;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshBase;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshListView;

import java.util.List;

/**
 * 订单列表
 */
public class OrderListFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private LoadingView wgt_loading_list;
    private List<OrderInfo> list;
    private OrderListAdapter mOrderAdapter;
    /**
     * 1 selects the tv_month tab and 2 the tv_beforemonth tab. It is passed to
     * OrderService.getOrderList and compared against each reply's arg1.
     */
    private int history = 1;// 历史月份
    private TextView tv_month, tv_beforemonth, tv_line, tv_line1;
    private String pin;
    /**
     * Set from outside this class; onStart consumes it by starting one pull refresh and clearing
     * it.
     */
    public boolean toPay = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_orderlist;
    }

    @Override
    public void initViews(View view) {

        tv_month = (TextView) view.findViewById(R.id.tv_month);
        tv_month.setOnClickListener(this);
        tv_beforemonth = (TextView) view.findViewById(R.id.tv_beforemonth);
        tv_beforemonth.setOnClickListener(this);
        tv_line = (TextView) view.findViewById(R.id.tv_line);
        tv_line1 = (TextView) view.findViewById(R.id.tv_line1);

        wgt_loading_list = (LoadingView) view.findViewById(R.id.wgt_loading_list);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.mPullToRefreshListView);

        // Pull-down reloads the current tab. Pull-up has no paging: it completes at once and keeps
        // the has-more flag set.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getOrderList(history);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPullToRefreshListView.onPullUpRefreshComplete();
                mPullToRefreshListView.setHasMoreData(true);
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        // Removing the divider drawable while keeping a height of 20 leaves plain gaps between
        // order cards.
        mListView.setDivider(null);
        mListView.setDividerHeight(20);
        mListView.setScrollingCacheEnabled(false);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setCacheColorHint(plugRes.getColor(R.color.transparent));

    }

    @Override
    public void onStart() {
        super.onStart();
        if (toPay) {
            // Starts a pull-down refresh, which reaches getOrderList(history) through the refresh
            // listener.
            mPullToRefreshListView.doPullRefreshing(true, 500);
            toPay = false;
        }
    }

    @Override
    public void setViewData() {
        pin = App.getPin();
        if (!Utils.isEmpty(pin)) {
            getOrderList(history);
        } else {
            UserService.login((Activity) mContext, new Runnable() {
                @Override
                public void run() {
                    pin = App.getPin();
                    getOrderList(history);
                }
            });
        }
    }

    /**
     * Writes history before dispatching the request. Example: if tab 1 is requested and then tab
     * 2, history is 2, so a late reply with arg1 = 1 is ignored.
     */
    public void getOrderList(final int _history) {
        // The reply carries the history it was asked for.
        history = _history;
        ThreadPoolFactory.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    handler.obtainMessage(1, _history, 0, OrderService.getOrderList(_history, pin)).sendToTarget();
                } catch (Exception e) {
                    // A failed fetch still posts a tagged null result first, so the current tab
                    // shows its retry panel. The exception then follows for doException.
                    handler.obtainMessage(1, _history, 0, null).sendToTarget();
                    handler.obtainMessage(0, e).sendToTarget();
                }
            }
        });
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 网络异常
                    doException(msg.obj, mPullToRefreshListView, null);
                    break;
                case 1:// 刷新数据
                    // A reply for a tab that is no longer shown is dropped.
                    if (msg.arg1 != history) break;
                    // The pull-refresh indicator is closed only for a reply that belongs to the
                    // current tab.
                    PullDownRefreshComplete(mPullToRefreshListView, null);
                    if (msg.obj != null) {
                        SerResult<List<OrderInfo>> serResult = (SerResult<List<OrderInfo>>) msg.obj;
                        if (serResult.isSuccess()) {
                            // An empty or missing list shows the retry panel. A non-empty list
                            // gets a new adapter, which replaces the previous list entirely.
                            if (!Utils.isEmptyList(serResult.getData())) {
                                mPullToRefreshListView.setVisibility(View.VISIBLE);
                                wgt_loading_list.setVisibility(View.GONE);
                                list = serResult.getData();
                                // The adapter receives this fragment as well as the context and
                                // plugin resources.
                                mOrderAdapter = new OrderListAdapter(mContext, OrderListFragment.this, plugRes, list);
                                mListView.setAdapter(mOrderAdapter);
                            } else {
                                noData();
                            }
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

    private void noData() {
        mPullToRefreshListView.setVisibility(View.GONE);
        wgt_loading_list.showNoData("目前还没有订单，请点击重试", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retry refetches the current tab directly, without repeating the login check done
                // in setViewData.
                getOrderList(history);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_month:
                // A tab acts only when its underline is invisible, that is when it is not the
                // current tab, so clicking the active tab does nothing.
                if (tv_line.getVisibility() == View.INVISIBLE) {
                    tab(R.id.tv_month);
                }
                break;
            case R.id.tv_beforemonth:
                if (tv_line1.getVisibility() == View.INVISIBLE) {
                    tab(R.id.tv_beforemonth);
                }
                break;
            default:
                break;

        }
    }

    public void tab(final int rid) {

        int duration = 300;
        // a and b are the start and end X offsets, as fractions of the line's own width. For
        // tv_month, tv_line1 slides from 0 to -1 (one width left); otherwise tv_line slides from 0
        // to +1 (one width right).
        float a = 0, b = 1;
        if (rid == R.id.tv_month) {
            a = 0;
            b = -1;
        }
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, a, Animation.RELATIVE_TO_SELF, b,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // clearAnimation drops the finished translation before the line is hidden. The
                // other underline then shows in its own place, and history changes only at this
                // point.
                if (rid == R.id.tv_month) {
                    tv_line1.clearAnimation();
                    tv_line1.setVisibility(View.INVISIBLE);
                    tv_line.setVisibility(View.VISIBLE);
                    tv_month.setBackgroundColor(Color.WHITE);
                    tv_beforemonth.setBackgroundColor(Color.TRANSPARENT);
                    history = 1;
                } else {
                    tv_line.clearAnimation();
                    tv_line.setVisibility(View.INVISIBLE);
                    tv_line1.setVisibility(View.VISIBLE);
                    tv_beforemonth.setBackgroundColor(Color.WHITE);
                    tv_month.setBackgroundColor(Color.TRANSPARENT);
                    history = 2;
                }
                // Refreshes for the history just set; the earlier tab's pending reply will now
                // fail the arg1 check.
                mPullToRefreshListView.doPullRefreshing(true, 500);
            }
        });
        if (rid == R.id.tv_month) {
            tv_line1.startAnimation(anim);
        } else {
            tv_line.startAnimation(anim);
        }
    }
}
