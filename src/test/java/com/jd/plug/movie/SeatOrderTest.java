/*
 * Exercises seat choice, the order form and coupon choice: the seat selection rules and price
 * line, the mobile and password checks before an order is placed, bean and coupon discounts and
 * their conflict, quantity and total limits, and the pay type and amounts the server records.
 * Every test reaches the seat map or the order form from home through the helpers. It then
 * compares the screen with the order that resultOrder finds by id among movie_fan's first page of
 * orders.
 */
package com.jd.plug.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jd.plug.movie.fragment.CouponListFragment;
import com.jd.plug.movie.fragment.HomeFragment;
import com.jd.plug.movie.fragment.MovieListFragment;
import com.jd.plug.movie.fragment.MovieTicketsFragment;
import com.jd.plug.movie.fragment.OrderResultFragment;
import com.jd.plug.movie.fragment.OrderSubmitFragment;
import com.jd.plug.movie.fragment.SeatChooseFragment;
import com.jd.plug.movie.models.Movie;
import com.jd.plug.movie.models.OrderInfo;
import com.jd.plug.movie.service.OrderService;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 (seat choice), 10 (order form) and 11 (coupon choice), and the rules they rest on. */
public class SeatOrderTest extends HostTestBase {

	@Test
	public void seatMapShowsTheShowAndConfirmOpensTheOrderFormWithTheChosenSeats() throws Exception {
		openSeatMap();
		assertEquals("光华影城", text(R.id.tv_title));
		assertEquals("星际归途", text(R.id.tv_mname));
		// Tomorrow is now plus 86,400,000 ms (one day), formatted yyyy-MM-dd to match the show
		// header.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		assertEquals(tomorrow + " 10:30   ¥45.00", text(R.id.tv_time));

		// Confirming with no seat chosen only toasts and stays on the seat map.
		view(R.id.btn_subseat).performClick();
		assertEquals("请选择座位", toast());
		assertTrue(top() instanceof SeatChooseFragment);

		// column 7 of row 5 is seat number 6: the aisle at column 6 has no number
		tapSeat(4, 6);
		assertEquals("5排6座", checked());
		assertEquals("¥45.00 × 1 = ¥45.00", text(R.id.tv_price));
		// A second tap on the same seat unchecks it, so the count drops to 0 and the total to
		// ¥0.00.
		tapSeat(4, 6);
		assertEquals("", checked());
		assertEquals("¥45.00 × 0 = ¥0.00", text(R.id.tv_price));

		tapSeat(4, 6);
		tapSeat(4, 7);
		assertEquals("¥45.00 × 2 = ¥90.00", text(R.id.tv_price));
		view(R.id.btn_subseat).performClick();
		waitForScreen(OrderSubmitFragment.class);
		// The form separates seats with three spaces; trim only drops the outer padding.
		assertEquals("观影座位：5排6座   5排7座", text(R.id.tv_seat).trim());
		assertEquals("¥90.00", text(R.id.tv_totalprice));
		// The order form registers one receiver while shown and none once back has removed it.
		assertEquals(1, receivers("OrderSubmitFragment"));
		activity.onBackPressed();
		waitForScreen(SeatChooseFragment.class);
		assertEquals(0, receivers("OrderSubmitFragment"));
	}

	@Test
	public void seatRulesAllowAtMostFourAdjacentSeatsNoGapAndCouplesInPairs() throws Exception {
		openSeatMap();
		// The aisle and a sold seat ignore taps without a toast, so the toast count must not move.
		int toasts = ShadowToast.shownToastCount();
		tapSeat(4, 5); // the aisle
		tapSeat(3, 6); // sold 4:6
		assertEquals("", checked());
		assertEquals(toasts, ShadowToast.shownToastCount());

		// Index 1 is 5排2座 and index 3 is 5排4座, so the second tap would leave a gap and is refused.
		tapSeat(4, 1);
		tapSeat(4, 3); // leaves 5排3座 free between
		assertEquals("请选择相邻的座位", toast());
		assertEquals("5排2座", checked());

		tapSeat(4, 2);
		tapSeat(4, 3);
		// Unchecking the middle of 2, 3 and 4 would split the group, so the seat stays chosen.
		tapSeat(4, 2); // the middle of three
		assertEquals("请不要空出中间的位置", toast());
		assertEquals("5排2座 5排3座 5排4座", checked());
		tapSeat(7, 8); // a couple pair would make five
		assertEquals("最多只能选择4个座位", toast());
		tapSeat(4, 4);
		tapSeat(4, 0);
		assertEquals("最多只能选择4个座位", toast());
		assertEquals("5排2座 5排3座 5排4座 5排5座", checked());

		// Unchecking from the outer end (5, then 4, then 3) is allowed, unlike removing the
		// middle.
		tapSeat(4, 4);
		tapSeat(4, 3);
		tapSeat(4, 2);
		assertEquals("5排2座", checked());
		tapSeat(7, 8); // the left half takes its right partner (8:9) along
		assertEquals("5排2座 8排8座 8排9座", checked());
		assertEquals("¥45.00 × 3 = ¥135.00", text(R.id.tv_price));
		tapSeat(7, 8);
		assertEquals("5排2座", checked());
	}

	@Test
	public void seatOrderRefusesABadMobileThenLocksSeatsAndIsListedForOnlinePay() throws Exception {
		openSeatMap();
		tapSeat(4, 6);
		tapSeat(4, 7);
		view(R.id.btn_subseat).performClick();
		waitForScreen(OrderSubmitFragment.class);
		assertEquals("¥90.00", text(R.id.tv_totalprice));
		assertEquals("¥90.00", text(R.id.tv_payprice));

		// The server order count taken here proves that a refused form places no order.
		int orders = orders().size();
		((EditText) view(R.id.et_mobile)).setText("2380013800");
		view(R.id.btn_sub).performClick();
		assertEquals("请填写正确的手机号", toast());
		settle(300);
		assertTrue(top() instanceof OrderSubmitFragment);
		assertEquals(orders, orders().size());

		((EditText) view(R.id.et_mobile)).setText("13800138000");
		view(R.id.btn_sub).performClick();
		// Online payment records payType 2, with the whole ¥90 as online money.
		OrderInfo o = resultOrder("¥90.00", "在线支付");
		assertEquals(90, o.getTotalAmount(), 0.001);
		assertEquals(90, o.getOnlineMoney(), 0.001);
		assertEquals(2, o.getPayType());
		assertEquals("5排6座 5排7座", o.getSeatInfo());
		assertEquals(orders + 1, orders().size());
	}

	@Test
	public void beanPayTogglesThePayPriceAndAsksForAPassword() throws Exception {
		openSeatMap();
		tapSeat(4, 6);
		view(R.id.btn_subseat).performClick();
		waitForScreen(OrderSubmitFragment.class);
		// The balance text implies 100 beans per yuan: 4500 beans cover one ¥45.00 seat.
		waitFor("bean balance", () -> text(R.id.tv_jdou).equals("京豆:可用4500京豆抵扣¥45.00。"));
		assertEquals(View.VISIBLE, view(R.id.btn_jdou).getVisibility());

		view(R.id.btn_jdou).performClick();
		assertEquals("¥0.00", text(R.id.tv_payprice));
		assertEquals("-  ¥45.00", text(R.id.tv_discountprice));
		view(R.id.btn_jdou).performClick();
		assertEquals("¥45.00", text(R.id.tv_payprice));
		assertEquals("-  ¥0.00", text(R.id.tv_discountprice));
		// A third click turns beans back on for the order placed below.
		view(R.id.btn_jdou).performClick();

		int orders = orders().size();
		((EditText) view(R.id.et_mobile)).setText("13800138000");
		view(R.id.btn_sub).performClick();
		// An empty password is refused with a toast, and no order is added.
		password("");
		assertEquals("支付密码为空，请重新输入", toast());
		settle(300);
		assertTrue(top() instanceof OrderSubmitFragment);
		assertEquals(orders, orders().size());

		view(R.id.btn_sub).performClick();
		password("123456");
		OrderInfo o = resultOrder("¥0.00", "京豆支付");
		assertEquals(45, o.getTotalAmount(), 0.001);
		assertEquals(0, o.getOnlineMoney(), 0.001);
		// A full bean payment records payType 6 and no online money.
		assertEquals(6, o.getPayType());
	}

	@Test
	public void ticketQuantityStaysWithinOneToTenAndAChangeClearsBeans() throws Exception {
		openTicketOrder();
		assertEquals("2D通兑券", text(R.id.tv_ptype));
		// Minus at 1 stays at 1, the lower bound.
		view(R.id.tv_minus).performClick();
		assertEquals("1", text(R.id.tv_num));
		assertEquals("¥32.00", text(R.id.tv_totalprice));

		waitFor("bean toggle", () -> text(R.id.tv_jdou).startsWith("京豆:可用3200京豆"));
		waitFor("coupons", () -> text(R.id.tv_discountnum).equals("1张可用"));
		view(R.id.btn_jdou).performClick();
		assertEquals("¥0.00", text(R.id.tv_payprice));
		view(R.id.ll_discount).performClick();
		assertEquals("京豆和优惠券不能同时使用", toast());
		assertTrue(top() instanceof OrderSubmitFragment);

		// A quantity change clears beans. Two tickets cost ¥64, which needs 6400 beans against the
		// 5000 available, so the toggle is hidden and the full amount is due.
		view(R.id.tv_add).performClick();
		assertEquals("2", text(R.id.tv_num));
		assertEquals("¥64.00", text(R.id.tv_payprice));
		assertEquals("-  ¥0.00", text(R.id.tv_discountprice));
		assertEquals("京豆:可用5000京豆,不能全额抵扣。", text(R.id.tv_jdou));
		assertEquals(View.INVISIBLE, view(R.id.btn_jdou).getVisibility());

		// Nine adds from 2 would reach 11, but the count stops at 10, giving 10 × 32 = ¥320.00.
		for (int i = 0; i < 9; i++) {
			view(R.id.tv_add).performClick();
		}
		assertEquals("10", text(R.id.tv_num));
		assertEquals("¥320.00", text(R.id.tv_totalprice));
	}

	@Test
	public void ticketTotalStopsAt450AndAFlatCouponIsCappedAtTheTotal() throws Exception {
		openTicketOrder(2);
		waitFor("coupons", () -> text(R.id.tv_discountnum).equals("1张可用"));
		// At ¥50 each, a tenth ticket would make ¥500, so that add is refused and the count stays
		// at 9 (¥450).
		for (int i = 0; i < 9; i++) {
			view(R.id.tv_add).performClick();
		}
		assertEquals("订单总金额不能超过500元", toast());
		assertEquals("9", text(R.id.tv_num));
		assertEquals("¥450.00", text(R.id.tv_totalprice));
		while (!text(R.id.tv_num).equals("1")) {
			view(R.id.tv_minus).performClick();
		}

		pickCoupon(1, 0); // 9001, flat 60, on a total of 50
		view(R.id.tv_sub).performClick();
		waitForScreen(OrderSubmitFragment.class);
		// A flat discount is capped at the total: 60 off a ¥50 order counts as 50, leaving ¥0.00
		// due.
		waitFor("discount", () -> text(R.id.tv_discountmoney).equals("已抵用50.0元"));
		assertEquals("¥0.00", text(R.id.tv_payprice));
		((EditText) view(R.id.et_mobile)).setText("13800138000");
		view(R.id.btn_sub).performClick();
		password("123456");
		OrderInfo o = resultOrder("¥0.00", "全额京卷支付");
		assertEquals(50, o.getTotalAmount(), 0.001);
		// An order fully covered by a coupon records payType 5.
		assertEquals(5, o.getPayType());
	}

	@Test
	public void couponListSplitsByQuotaAndTheChosenCouponDiscountsTheOrder() throws Exception {
		openTicketOrder();
		waitFor("coupons", () -> text(R.id.tv_discountnum).equals("1张可用"));
		view(R.id.tv_add).performClick();
		// Three tickets make 3 × 32 = 96, so one coupon is usable and one is not.
		view(R.id.tv_add).performClick(); // 96, below the quota 100 of 9002
		view(R.id.ll_discount).performClick();
		waitForScreen(CouponListFragment.class);
		waitFor("counts", () -> text(R.id.tv_month).equals("可用优惠券(1)"));
		assertEquals("不可用优惠券(1)", text(R.id.tv_beforemonth));
		activity.onBackPressed();
		waitForScreen(OrderSubmitFragment.class);

		// Four tickets make 128, which reaches the second coupon's quota, so both are usable.
		view(R.id.tv_add).performClick(); // 128
		assertEquals("2张可用", text(R.id.tv_discountnum));
		pickCoupon(2, 1);
		assertEquals("可用优惠券(2)", text(R.id.tv_month));
		assertEquals("不可用优惠券(0)", text(R.id.tv_beforemonth));
		view(R.id.tv_sub).performClick();
		waitForScreen(OrderSubmitFragment.class);
		// The coupon in row 1 takes 20 off, so 128 − 20 = ¥108.00 is due.
		waitFor("discount", () -> text(R.id.tv_discountmoney).equals("已抵用20.0元"));
		assertEquals("¥108.00", text(R.id.tv_payprice));

		view(R.id.tv_add).performClick(); // 160: the coupon is cleared
		assertEquals("已抵用0.0元", text(R.id.tv_discountmoney));
		assertEquals("¥160.00", text(R.id.tv_payprice));

		pickCoupon(2, 1);
		// the chosen row's view reused for coupon 0, whose tap there draws it chosen; then back
		final ListView list = ((PullToRefreshListView) view(R.id.mPullToRefreshListView)).getRefreshableView();
		// getView rebinds the second child to coupon 0, and the drawable check shows the tap on
		// that reused view draws it as chosen.
		View button = list.getAdapter().getView(0, list.getChildAt(1), list).findViewById(R.id.btn_open);
		button.performClick();
		assertEquals(R.drawable.btn_c_open, shadowOf(button.getBackground()).getCreatedFromResId());
		// Rebinding the same view to position 1 and tapping its button again leaves the 20-off
		// coupon chosen, so ¥160 − 20 = ¥140 is due.
		list.getAdapter().getView(1, list.getChildAt(1), list).findViewById(R.id.btn_open).performClick();
		view(R.id.tv_sub).performClick();
		waitForScreen(OrderSubmitFragment.class);
		waitFor("discount", () -> text(R.id.tv_payprice).equals("¥140.00"));
		((EditText) view(R.id.et_mobile)).setText("13800138000");
		view(R.id.btn_sub).performClick();
		password("123456");
		OrderInfo o = resultOrder("¥140.00", "混合支付");
		assertEquals(160, o.getTotalAmount(), 0.001);
		assertEquals(140, o.getOnlineMoney(), 0.001);
		// A coupon combined with online payment records payType 7 (mixed).
		assertEquals(7, o.getPayType());
	}

	// ---------------------------------------------------------------- helpers

	/** Home, cinema row 光华影城 (101), now-showing 星际归途: its tickets and shows. */
	private void openCinemaTickets() throws Exception {
		start(intent());
		waitForScreen(HomeFragment.class);
		final ViewGroup cinemas = view(R.id.lv_cinemas);
		// The home list must hold three children; the one at index 1 is the 光华影城 row.
		waitFor("home cinemas", () -> cinemas.getChildCount() == 3);
		cinemas.getChildAt(1).performClick();
		waitForScreen(MovieListFragment.class);
		final ListView movies = ((PullToRefreshListView) view(R.id.mPullToRefreshListView)).getRefreshableView();
		waitFor("movies", () -> movies.getAdapter() != null && movies.getChildCount() > 0);
		// Footer views are left out of the count, so getItemAtPosition only yields Movie items.
		for (int i = 0; i < movies.getCount() - movies.getFooterViewsCount(); i++) {
			if ("星际归途".equals(((Movie) movies.getItemAtPosition(i)).getMovieName())) {
				movies.performItemClick(movies.getChildAt(i), i, i);
				break;
			}
		}
		waitForScreen(MovieTicketsFragment.class);
		assertEquals("光华影城", text(R.id.tv_cname));
	}

	/** The seat map of tomorrow's 10:30 show. */
	private void openSeatMap() throws Exception {
		openCinemaTickets();
		final ViewGroup plans = view(R.id.ll_movieplan);
		waitFor("today's shows", () -> plans.getChildCount() > 0);
		final View today = plans.getChildAt(0);
		view(R.id.tv_date2).performClick();
		// The wait also needs tv_line2 to be visible before tomorrow's first show is tapped.
		waitFor("tomorrow's shows", () -> plans.getChildCount() > 0 && plans.getChildAt(0) != today
				&& view(R.id.tv_line2).getVisibility() == View.VISIBLE);
		plans.getChildAt(0).performClick();
		waitForScreen(SeatChooseFragment.class);
		waitFor("seat map", () -> view(R.id.mSSView).getVisibility() == View.VISIBLE);
	}

	/** The order form of cinema 101's first e-ticket (2D通兑券, 32). */
	private void openTicketOrder() throws Exception {
		openTicketOrder(1);
	}

	/** The order form of cinema 101's e-ticket in that row (1: 2D通兑券, 32; 2: 3D通兑券, 50). */
	private void openTicketOrder(int row) throws Exception {
		openCinemaTickets();
		final ViewGroup tickets = view(R.id.ll_ticket);
		waitFor("tickets", () -> tickets.getChildCount() == 3);
		tickets.getChildAt(row).performClick();
		waitForScreen(OrderSubmitFragment.class);
	}


	private String checked() {
		// Runs of spaces collapse to one, so 5排6座   5排7座 reads as 5排6座 5排7座.
		return text(R.id.tv_checked_seats).trim().replaceAll(" +", " ");
	}

	/** Opens the coupon list from the discount row and turns on the coupon in row index. */
	private void pickCoupon(final int rows, int index) throws Exception {
		view(R.id.ll_discount).performClick();
		waitForScreen(CouponListFragment.class);
		final ListView list = ((PullToRefreshListView) view(R.id.mPullToRefreshListView)).getRefreshableView();
		// The wait needs the exact number of coupon rows, footers excluded, and enough children on
		// screen for index.
		waitFor("coupon rows", () -> list.getAdapter() != null
				&& list.getCount() - list.getFooterViewsCount() == rows && list.getChildCount() > index);
		list.getChildAt(index).findViewById(R.id.btn_open).performClick();
	}

	private void password(String password) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("password dialog", dialog);
		assertTrue(dialog.isShowing());
		((EditText) shadowOf(dialog).getView()).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the confirm click before the caller
		// checks toasts or screens.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the result screen, checks it, and returns the order the server lists under its id. */
	private OrderInfo resultOrder(String due, String payType) throws Exception {
		waitForScreen(OrderResultFragment.class);
		assertEquals("应付金额：" + due, text(R.id.tv_paymoney));
		assertEquals("支付方式：" + payType, text(R.id.tv_paytype));
		String id = text(R.id.tv_orderid).replace("订单号：", "");
		// Only movie_fan's first page of orders is searched, and an id not found there fails the
		// test.
		for (OrderInfo o : orders()) {
			if (id.equals(o.getJdErpId())) {
				return o;
			}
		}
		throw new AssertionError("order " + id + " not listed");
	}

	private List<OrderInfo> orders() throws Exception {
		return OrderService.getOrderList(1, "movie_fan").getData();
	}
}
