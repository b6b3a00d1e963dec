/*
 * Shows the user's coupons for one order in two tabs, usable and unusable, and returns the chosen
 * coupon to the order screen. setViewData reads the pin, movie name, preselected coupon and order
 * total from the arguments, then calls getCoupons. getCoupons fetches on a pool thread and posts
 * the reply to handler tagged with the tab it was requested for. available is shared by the
 * request, the handler's stale-reply check, the retry click and tab. Switching tabs animates the
 * underline, flips available when the animation ends, and then triggers a pull refresh that
 * reloads the list.
 */
package com.jd.plug.movie.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.adapter.CouponListAdapter;
import com.jd.plug.movie.models.Coupon;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.service.OrderService;
import com.jd.plug.movie.utils.ThreadPoolFactory;
import com.jd.plug.movie.utils.Utils;
import com.jd.plug.movie.widget.LoadingView;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshBase;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshListView;

import java.util.List;

public class CouponListFragment extends BaseFragment implements View.OnClickListener {

    // 优惠券列表
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private LoadingView wgt_loading_list;
    private List<Coupon> list;
    private CouponListAdapter mCouponAdapter;
    /**
     * Empty unless the arguments carry a non-empty value; both are passed to
     * OrderService.getCoupons unchanged.
     */
    private String pin = "";
    private String moviename = "";
    private TextView tv_month, tv_beforemonth, tv_line, tv_line1, tv_sub;
    /**
     * true means the usable tab is shown. It starts true, so the first load fetches usable
     * coupons.
     */
    private boolean available = true;
    /**
     * Message code for coupon replies; code 0 is used for exceptions.
     */
    private final int ACTION_COUPON = 3;
    /**
     * The coupon sent back on submit. It is public, and this fragment is handed to
     * CouponListAdapter.
     */
    public Coupon selCoupon;
    /**
     * Order total sent with every coupon request; it defaults to 0 when the arguments lack it.
     */
    public double totalprice;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_couponlist;
    }

    @Override
    public void initViews(View view) {

        tv_month = (TextView) view.findViewById(R.id.tv_month);
        tv_month.setOnClickListener(this);
        tv_beforemonth = (TextView) view.findViewById(R.id.tv_beforemonth);
        tv_beforemonth.setOnClickListener(this);
        tv_line = (TextView) view.findViewById(R.id.tv_line);
        tv_line1 = (TextView) view.findViewById(R.id.tv_line1);

        tv_sub = (TextView) view.findViewById(R.id.tv_sub);
        tv_sub.setOnClickListener(this);

        wgt_loading_list = (LoadingView) view.findViewById(R.id.wgt_loading_list);

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.mPullToRefreshListView);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getCoupons(available);
            }

            // No paging is done, so a pull-up completes at once and the list keeps reporting that
            // more data exists.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPullToRefreshListView.onPullUpRefreshComplete();
                mPullToRefreshListView.setHasMoreData(true);
            }
        });

        mListView = mPullToRefreshListView.getRefreshableView();
        // Removing the divider drawable while setting a height of 20 leaves empty gaps between
        // coupon rows.
        mListView.setDivider(null);
        mListView.setDividerHeight(20);
        mListView.setScrollingCacheEnabled(false);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setCacheColorHint(plugRes.getColor(R.color.transparent));

    }

    @Override
    public void setViewData() {
        // getArguments() must be set before this runs, because bundle is used without a null
        // check.
        Bundle bundle = getArguments();
        if (!Utils.isEmpty(bundle.getString("pin")))
            pin = bundle.getString("pin");
        if (!Utils.isEmpty(bundle.getString("moviename")))
            moviename = bundle.getString("moviename");
        if (bundle.getSerializable("couponinfo") != null)
            selCoupon = (Coupon) bundle.getSerializable("couponinfo");
        totalprice = bundle.getDouble("totalprice", 0);
        getCoupons(available);
    }

    public void getCoupons(boolean _available) {
        // The reply carries the tab it was asked for.
        available = _available;
        ThreadPoolFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // arg1 records the tab at request time: 1 for usable and 0 for unusable. The
                    // handler compares it with available.
                    handler.obtainMessage(ACTION_COUPON, _available ? 1 : 0, 0, OrderService.getCoupons(pin, moviename, _available, totalprice)).sendToTarget();
                } catch (Exception e) {
                    // On failure, a null result for the same tab is posted first so the no-data
                    // prompt appears, and then the exception is posted for doException.
                    handler.obtainMessage(ACTION_COUPON, _available ? 1 : 0, 0, null).sendToTarget();
                    handler.obtainMessage(0, e).sendToTarget();
                }
            }
        });
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_COUPON: {
                    // A reply for a tab that is no longer shown is dropped.
                    if (msg.arg1 != (available ? 1 : 0)) break;
                    // The refresh indicator is stopped for every reply to the current tab, whether
                    // it succeeded or failed.
                    PullDownRefreshComplete(mPullToRefreshListView, wgt_loading_list);
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        SerResult<List<Coupon>> result = (SerResult<List<Coupon>>) msg.obj;
                        if (result.isSuccess()) {
                            // counts[1] is shown as the usable count and counts[0] as the unusable
                            // count. The tab titles stay unchanged when no counts come back.
                            int[] counts = (int[]) result.getOtherValue();
                            if (counts != null) {
                                tv_month.setText("可用优惠券(" + counts[1] + ")");
                                tv_beforemonth.setText("不可用优惠券(" + counts[0] + ")");
                            }
                            if (!Utils.isEmptyList(result.getData())) {
                                wgt_loading_list.setVisibility(View.GONE);
                                mPullToRefreshListView.setVisibility(View.VISIBLE);
                                list = result.getData();
                                mCouponAdapter = new CouponListAdapter(mContext, plugRes, list, CouponListFragment.this);
                                mListView.setAdapter(mCouponAdapter);
                            } else {
                                // A successful but empty reply gets no retry click, because
                                // reloading would return the same result.
                                noData("本单没有可用的优惠券", false);
                            }
                        } else {
                            noData("没有找到您的优惠券，请点击重试", true);
                        }
                    } else {
                        noData("没有找到您的优惠券，请点击重试", true);
                    }
                }
                break;
                case 0: {
                    doException(msg.obj, mPullToRefreshListView, null);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides the list and shows msg. When isclick is true, a click reloads whichever tab is current
     * at the time of the click.
     */
    private void noData(String msg, boolean isclick) {
        mPullToRefreshListView.setVisibility(View.GONE);
        View.OnClickListener onclick = null;
        if (isclick)
            onclick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCoupons(available);
                }
            };
        wgt_loading_list.showNoData(msg, onclick);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_month:
                // A tab's underline is INVISIBLE only when that tab is not selected, so tapping
                // the current tab does nothing.
                if (tv_line.getVisibility() == View.INVISIBLE)
                    tab(R.id.tv_month);
                break;
            case R.id.tv_beforemonth:
                if (tv_line1.getVisibility() == View.INVISIBLE)
                    tab(R.id.tv_beforemonth);
                break;
            case R.id.tv_sub: {
                // The action name is OrderSubmitFragment's simple class name. selCoupon may be
                // null if nothing was chosen or preselected.
                Intent itt = new Intent(OrderSubmitFragment.class.getSimpleName());
                itt.putExtra("couponinfo", selCoupon);
                mContext.sendBroadcast(itt);
                back();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Slides the currently visible underline toward the tapped tab; the state change waits for the
     * animation to end.
     */
    public void tab(final int rid) {
        int duration = 300;
        // Offsets are fractions of the line's own width. For example, tapping tv_month moves
        // tv_line1 from 0 to -1, one width to the left.
        float _x = 0, x1 = 1;
        if (rid == R.id.tv_month) {
            _x = 0;
            x1 = -1;
        } else {
            _x = 0;
            x1 = 1;
        }
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, _x,
                Animation.RELATIVE_TO_SELF, x1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        anim.setDuration(duration);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide, the moved line is cleared and hidden, the tapped tab's line and
                // white background are shown, and available is set to match.
                if (rid == R.id.tv_month) {
                    tv_line1.clearAnimation();
                    tv_line1.setVisibility(View.INVISIBLE);
                    tv_line.setVisibility(View.VISIBLE);
                    tv_month.setBackgroundColor(Color.WHITE);
                    tv_beforemonth.setBackgroundColor(Color.TRANSPARENT);
                    available = true;
                } else {
                    tv_line.clearAnimation();
                    tv_line.setVisibility(View.INVISIBLE);
                    tv_line1.setVisibility(View.VISIBLE);
                    tv_beforemonth.setBackgroundColor(Color.WHITE);
                    tv_month.setBackgroundColor(Color.TRANSPARENT);
                    available = false;
                }
                // available has already been updated, so the refresh this starts is tagged for the
                // new tab and older replies are dropped.
                mPullToRefreshListView.doPullRefreshing(true, 500);
            }
        });
        // The line that is animated is the one currently visible, which belongs to the tab being
        // left.
        if (rid == R.id.tv_month)
            tv_line1.startAnimation(anim);
        else
            tv_line.startAnimation(anim);
    }
}
