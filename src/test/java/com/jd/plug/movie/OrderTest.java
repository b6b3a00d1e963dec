/*
 * Drives the movie plug-in's order flows through its screens: placing e-ticket, seat and bean-paid
 * orders, the month and earlier order tabs, order details, and recovery from failed loads. Each
 * test starts the activity with intent extras that pick the sign-in state, the first screen or the
 * server URL, then clicks through fragments. It checks both the texts on screen and the order that
 * OrderService returns for the same id. openTickets, tapFirstETicket and submitOrder place an
 * order in that order, while waitForRow, orderRow and childWith find list rows by the text they
 * hold.
 */
package com.jd.plug.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.plug.movie.fragment.HomeFragment;
import com.jd.plug.movie.fragment.MovieListFragment;
import com.jd.plug.movie.fragment.MovieTicketsFragment;
import com.jd.plug.movie.fragment.OrderInfoFragment;
import com.jd.plug.movie.fragment.OrderListFragment;
import com.jd.plug.movie.fragment.OrderResultFragment;
import com.jd.plug.movie.fragment.OrderSubmitFragment;
import com.jd.plug.movie.fragment.SeatChooseFragment;
import com.jd.plug.movie.models.HttpArgs;
import com.jd.plug.movie.models.OrderInfo;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.service.JsonHelper;
import com.jd.plug.movie.service.OrderService;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshListView;
import com.weltetia.app.mall.plug.framework.open.mall.MallHelper;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

public class OrderTest extends HostTestBase {

	/**
	 * A ¥32 e-ticket paid online shows a 12-hour tip and a pay button. Tapping pay leaves the
	 * server order waiting for payment. After a stop and restart the order list is on top, with
	 * the original home under it.
	 */
	@Test
	public void eTicketOrderShowsResultAndUnpaidPaymentLeadsHomeToOrderList() throws Exception {
		start(intent());
		HomeFragment home = waitForScreen(HomeFragment.class);
		openTickets("长河落日");
		tapFirstETicket();
		submitOrder(false);

		// The result screen prefixes the id with 订单号：; stripping it gives the bare id that
		// serverOrder and waitForRow search for.
		String id = text(R.id.tv_orderid).replace("订单号：", "");
		assertEquals("应付金额：¥32.00", text(R.id.tv_paymoney));
		assertEquals("支付方式：在线支付", text(R.id.tv_paytype));
		assertEquals("请在12小时内完成支付...", text(R.id.tv_tips));
		assertEquals(View.VISIBLE, view(R.id.tv_tips).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.tv_pay).getVisibility());
		assertEquals("等待付款", serverOrder(id).getMyOrderStatusValue());
		assertEquals(32, serverOrder(id).getOnlineMoney(), 0.001);

		// After the pay click has settled, the result screen must still be on top and the server
		// status unchanged.
		view(R.id.tv_pay).performClick();
		settle(300);
		assertTrue(top() instanceof OrderResultFragment);
		assertEquals("等待付款", serverOrder(id).getMyOrderStatusValue());

		// The stop and restart must bring up the order list holding the new order, because
		// waitForRow only accepts a row while the list fragment is top.
		controller.pause().stop();
		controller.start().resume();
		waitForRow(id);
		// isTop compares by identity, so back must reveal the very home instance captured at the
		// start, not a new one.
		activity.onBackPressed();
		waitFor("home under the list", isTop(home));
	}

	@Test
	public void seatOrderResultAsksPaymentWithinFifteenMinutes() throws Exception {
		start(intent());
		waitForScreen(HomeFragment.class);
		openTickets("星际归途");
		final ViewGroup plans = view(R.id.ll_movieplan);
		// The first wait also ends once the loading widget shows any text, so a day with no shows
		// does not stall it.
		final TextView planState = view(R.id.wgt_loading_plan).findViewById(R.id.tv_text);
		waitFor("today's shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return plans.getChildCount() > 0 || planState.getText().length() > 0;
			}
		});
		// Today's first row is remembered so the next wait can tell tomorrow's rows from stale
		// ones still in the container.
		final View today = plans.getChildAt(0);
		view(R.id.tv_date2).performClick();
		waitFor("tomorrow's shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return plans.getChildCount() > 0 && plans.getChildAt(0) != today;
			}
		});
		// The show is picked by its 10:30 label rather than by position.
		childWith(plans, "10:30").performClick();
		waitForScreen(SeatChooseFragment.class);
		final View map = view(R.id.mSSView);
		waitFor("seat map", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return map.getVisibility() == View.VISIBLE;
			}
		});
		// Seat (0, 0) is the one the server later reports as 1排1座, at the ¥45.00 seat price.
		tapSeat(0, 0);
		view(R.id.btn_subseat).performClick();
		submitOrder(false);

		// Seat orders get a 15-minute tip instead of the 12 hours shown for e-tickets.
		assertEquals("请在15分钟内完成支付...", text(R.id.tv_tips));
		assertEquals(View.VISIBLE, view(R.id.tv_tips).getVisibility());
		assertEquals("应付金额：¥45.00", text(R.id.tv_paymoney));
		String id = text(R.id.tv_orderid).replace("订单号：", "");
		assertEquals("1号厅 英语3D", serverOrder(id).getTemplateName());
		assertEquals("1排1座", serverOrder(id).getSeatInfo());
	}

	/**
	 * Paying fully with beans leaves ¥0.00 due, so both the pay button and the tip are gone.
	 */
	@Test
	public void beanPaidOrderResultShowsBeanPayWithoutPayButton() throws Exception {
		start(intent());
		waitForScreen(HomeFragment.class);
		openTickets("长河落日");
		tapFirstETicket();
		submitOrder(true);

		assertEquals("支付方式：京豆支付", text(R.id.tv_paytype));
		assertEquals("应付金额：¥0.00", text(R.id.tv_paymoney));
		assertEquals(View.GONE, view(R.id.tv_pay).getVisibility());
		assertEquals(View.GONE, view(R.id.tv_tips).getVisibility());
		String id = text(R.id.tv_orderid).replace("订单号：", "");
		assertEquals("京豆支付", serverOrder(id).getPayTypeValue());
	}

	@Test
	public void orderListShowsMonthAndEarlierTabsPaysReloadsAndOpensAnOrder() throws Exception {
		// Starting with type order opens the order list directly, already signed in.
		start(intent().putExtra("signedIn", true).putExtra("type", "order"));
		waitForScreen(OrderListFragment.class);
		// The current-month tab shows 880000102, unpaid, bought at 00:05 on the first of this
		// month. 880000101 belongs to the earlier tab.
		View unpaid = waitForRow("880000102");
		assertEquals("状态：等待付款", rowText(unpaid, R.id.tv_status));
		assertEquals("商品详情：西山电影院 2D通兑券 2张", rowText(unpaid, R.id.tv_orderShowName));
		assertEquals("订单金额：¥60.00", rowText(unpaid, R.id.tv_totalAmount));
		// The expected time is built from today's date, so the check follows whatever month the
		// test runs in.
		assertEquals("下单时间：" + LocalDate.now().withDayOfMonth(1) + " 00:05:00", rowText(unpaid, R.id.tv_buyTime));
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btn_pay).getVisibility());
		assertNull(orderRow("880000101"));

		// As on the result screen, paying from a row does not change the server status.
		unpaid.findViewById(R.id.btn_pay).performClick();
		assertEquals("等待付款", serverOrder("880000102").getMyOrderStatusValue());
		// An order placed straight through the service must show up once the activity is stopped
		// and resumed.
		String paidLater = orderTicket();
		controller.pause().stop();
		controller.start().resume();
		waitForRow(paidLater);

		// A second server-side order must appear after a pull on the list, which covers
		// pull-to-refresh.
		String pulled = orderTicket();
		pull(view(R.id.mPullToRefreshListView), 10);
		waitForRow(pulled);

		// The earlier tab swaps the rows: 880000101 is completed and has no pay button, and
		// 880000102 is gone.
		view(R.id.tv_beforemonth).performClick();
		View done = waitForRow("880000101");
		assertNull(orderRow("880000102"));
		assertEquals("状态：已完成", rowText(done, R.id.tv_status));
		assertEquals(View.GONE, done.findViewById(R.id.btn_pay).getVisibility());

		done.performClick();
		waitForScreen(OrderInfoFragment.class);
		waitFor("order details", textIs(R.id.tv_jdErpId, "订单号：880000101"));
		// The watch date is the 14th of the previous month. If the test runs in March, the
		// expected text is 2月14日 19:30.
		LocalDate watched = LocalDate.now().minusMonths(1).withDayOfMonth(14);
		assertEquals("状态：已完成", text(R.id.tv_status));
		assertEquals("手机号：13800138000", text(R.id.tv_mobile));
		assertEquals("影院：光华影城", text(R.id.tv_cinemaName));
		assertEquals("影片：长河落日", text(R.id.tv_movieName));
		assertEquals("购票类型：2号厅 国语2D", text(R.id.tv_templateName));
		assertEquals("观影时间：" + watched.getMonthValue() + "月14日 19:30", text(R.id.tv_watchTime));
		assertEquals("观影座位：5排6座 5排7座", text(R.id.tv_seats));
		assertEquals("支付类型：在线支付", text(R.id.tv_payType));
		assertEquals("商品总金额：¥70.00", text(R.id.tv_totalAmount));
		assertEquals("订单支付总金额：¥70.00", text(R.id.tv_onlineMoney));
		assertEquals(View.GONE, view(R.id.tv_pay).getVisibility());
	}

	@Test
	public void unpaidOrderDetailsPayAndGoBackToTheSameHomeAfterAnEarlierOrderStart() throws Exception {
		start(intent().putExtra("signedIn", true).putExtra("type", "order"));
		waitForScreen(OrderListFragment.class);
		// Destroying the first activity lets the second start open home. The earlier order-list
		// start must not change which home other-movie returns to.
		controller.pause().stop().destroy();
		start(intent().putExtra("signedIn", true));
		HomeFragment home = waitForScreen(HomeFragment.class);
		view(R.id.btn_ucenter).performClick();
		waitForScreen(OrderListFragment.class);
		waitForRow("880000102").performClick();
		waitForScreen(OrderInfoFragment.class);
		waitFor("order details", textIs(R.id.tv_jdErpId, "订单号：880000102"));
		assertEquals("状态：等待付款", text(R.id.tv_status));
		// 880000102 uses mixed payment, with ¥55.00 of the ¥60.00 paid online. It has no seats, so
		// the seat line is hidden.
		assertEquals("支付类型：混合支付", text(R.id.tv_payType));
		assertEquals("订单支付总金额：¥55.00", text(R.id.tv_onlineMoney));
		assertEquals(View.GONE, view(R.id.tv_seats).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.tv_pay).getVisibility());

		view(R.id.tv_pay).performClick();
		assertEquals("等待付款", serverOrder("880000102").getMyOrderStatusValue());

		view(R.id.btn_othermovie).performClick();
		waitFor("the first home", isTop(home));
		// Every fragment still added must be that first home; null entries in the manager's list
		// are skipped.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			assertFalse(f != null && f.isAdded() && f != home);
		}
	}

	@Test
	public void startedForOrdersOtherMovieReplacesTheScreenWithHome() throws Exception {
		// Started on the orders screen there is no home underneath, so other-movie has to create
		// one.
		start(intent().putExtra("signedIn", true).putExtra("type", "order"));
		waitForScreen(OrderListFragment.class);
		waitForRow("880000102").performClick();
		waitForScreen(OrderInfoFragment.class);
		waitFor("order details", textIs(R.id.tv_jdErpId, "订单号：880000102"));
		view(R.id.btn_othermovie).performClick();
		HomeFragment home = waitForScreen(HomeFragment.class);
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			assertFalse(f != null && f.isAdded() && !(f instanceof HomeFragment));
		}

		// that home is replaced the same way; only the new one still listens for city changes
		view(R.id.btn_ucenter).performClick();
		waitForRow("880000102").performClick();
		waitFor("order details", textIs(R.id.tv_jdErpId, "订单号：880000102"));
		view(R.id.btn_othermovie).performClick();
		// The wait compares with the first home by identity, so it only ends on a freshly created
		// home.
		waitFor("another home", () -> top() instanceof HomeFragment && top() != home);
		assertEquals(1, receivers("HomeFragment"));
	}

	@Test
	public void orderDetailsOfAnotherAccountShowRetryAndRetryLoadsThem() throws Exception {
		start(intent().putExtra("signedIn", true).putExtra("type", "order"));
		waitForScreen(OrderListFragment.class);
		// Direct service calls show the error codes: an empty pin gives 2, and an unknown id for
		// movie_fan gives 1.
		assertEquals("2", OrderService.getOrderInfo("880000101", "").getErrorCode());
		assertEquals("1", OrderService.getOrderInfo("889999999", "movie_fan").getErrorCode());
		View row = waitForRow("880000102");
		// Switching to another account before opening the details makes the lookup fail, so the
		// screen shows its retry text and hides the main block.
		MallHelper.getMallCoreAbler().setAccount("film_buff", 0);
		row.performClick();
		waitForScreen(OrderInfoFragment.class);
		final View retry = view(R.id.wgt_loading_minfo);
		waitFor("retry view", textIs(R.id.tv_text, "没有订单信息，请点击重试"));
		assertEquals(View.GONE, view(R.id.ll_main_minfo).getVisibility());

		// Switching back and tapping the retry widget reloads the same order into the now visible
		// main block.
		MallHelper.getMallCoreAbler().setAccount("movie_fan", 0);
		retry.performClick();
		waitFor("order details", textIs(R.id.tv_jdErpId, "订单号：880000102"));
		assertEquals(View.VISIBLE, view(R.id.ll_main_minfo).getVisibility());

		// signed out meanwhile: opening the details signs in and loads them for that user
		activity.onBackPressed();
		MallHelper.getMallCoreAbler().setSignedIn(false);
		waitForRow("880000102").performClick();
		waitForScreen(OrderInfoFragment.class);
		waitFor("order details after sign-in", textIs(R.id.tv_jdErpId, "订单号：880000102"));
	}

	@Test
	public void orderListWithNetworkDownShowsRetryAndToastThenRetryLoads() throws Exception {
		start(intent().putExtra("signedIn", true).putExtra("type", "order")
				.putExtra("server", "http://movie-server.invalid/"));
		waitForScreen(OrderListFragment.class);
		waitFor("retry view", textIs(R.id.tv_text, "目前还没有订单，请点击重试"));
		assertEquals("网络不给力，请稍后重试", toast());
		assertEquals(View.GONE, view(R.id.mPullToRefreshListView).getVisibility());

		// The retry reads the shared JsonHelper.serverUrl, so pointing it back at the test server
		// first lets the reload succeed.
		JsonHelper.serverUrl = server.getUrl();
		view(R.id.wgt_loading_list).performClick();
		waitForRow("880000102");
		assertEquals(View.GONE, view(R.id.wgt_loading_list).getVisibility());
	}

	/** Home → 光华影城 → the now-showing movie → its tickets screen. */
	private void openTickets(final String movie) throws Exception {
		// The cinema row is found by its name, wherever it sits among the home list's children.
		final ViewGroup cinemas = view(R.id.lv_cinemas);
		waitFor("home cinemas", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return childWith(cinemas, "光华影城") != null;
			}
		});
		childWith(cinemas, "光华影城").performClick();
		waitForScreen(MovieListFragment.class);
		final ListView movies = ((PullToRefreshListView) view(R.id.mPullToRefreshListView)).getRefreshableView();
		waitFor("cinema's movies", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return childWith(movies, movie) != null;
			}
		});
		View row = childWith(movies, movie);
		// performItemClick with the row's position goes through the list's item click handling,
		// which opens the movie's tickets screen.
		movies.performItemClick(row, movies.getPositionForView(row), 0);
		waitForScreen(MovieTicketsFragment.class);
	}

	/** Taps the 2D通兑券 row (¥32) of the cinema's e-tickets, which signs in and opens the order form. */
	private void tapFirstETicket() throws Exception {
		final ViewGroup tickets = view(R.id.ll_ticket);
		waitFor("e-tickets", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait requires exactly three children before index 1 is tapped, so a partly
				// filled container is never clicked.
				return tickets.getChildCount() == 3;
			}
		});
		tickets.getChildAt(1).performClick();
	}

	/** Types a valid mobile on the order form (optionally paying with beans) and submits it. */
	private void submitOrder(boolean beans) throws Exception {
		waitForScreen(OrderSubmitFragment.class);
		if (beans) {
			// The bean toggle is only clicked once it has become visible.
			waitFor("bean toggle", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return view(R.id.btn_jdou).getVisibility() == View.VISIBLE;
				}
			});
			view(R.id.btn_jdou).performClick();
		}
		((EditText) view(R.id.et_mobile)).setText("13912345678");
		view(R.id.btn_sub).performClick();
		if (beans) {
			// Bean payment opens a password dialog. Its view is the EditText that takes the
			// password, and the positive button confirms it.
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			((EditText) Shadows.shadowOf(dialog).getView()).setText("123456");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		waitForScreen(OrderResultFragment.class);
		waitFor("order result", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The fragment may be on top before its data is bound; this waits until the id
				// shown begins with 88.
				return text(R.id.tv_orderid).startsWith("订单号：88");
			}
		});
	}

	/** An e-ticket order of movie_fan placed on the server through the plug-in's service. */
	private String orderTicket() throws Exception {
		// One ¥30.0 ticket for cinema 102 and template 1021, with payType 2 (the code an
		// online-paid order reports). It is placed for movie_fan, the pin that serverOrder
		// queries.
		HttpArgs ha = new HttpArgs();
		ha.put("cinemaId", "102");
		ha.put("cityId", "1");
		ha.put("num", "1");
		ha.put("mobile", "13912345678");
		ha.put("totalFee", "30.0");
		ha.put("payType", "2");
		ha.put("pin", "movie_fan");
		ha.put("tempId", "1021");
		return OrderService.submitOrder(ha).getData().getJdErpId();
	}

	private OrderInfo serverOrder(String id) throws Exception {
		SerResult<OrderInfo> result = OrderService.getOrderInfo(id, "movie_fan");
		// An unsuccessful lookup fails the test here, so callers never get null data from an error
		// result.
		assertTrue(result.isSuccess());
		return result.getData();
	}

	private View orderRow(String id) {
		ListView list = ((PullToRefreshListView) view(R.id.mPullToRefreshListView)).getRefreshableView();
		// A hidden list, such as while the retry view replaces it, counts as having no rows and
		// gives null.
		return list.isShown() ? childWith(list, "订单号：" + id) : null;
	}

	private View waitForRow(final String id) throws Exception {
		waitFor("order row " + id, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A row only counts while the order list is the top screen; the lookup is repeated
				// afterwards to return the view.
				return top() instanceof OrderListFragment && orderRow(id) != null;
			}
		});
		return orderRow(id);
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private Callable<Boolean> isTop(final Fragment screen) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The check is by identity, not by class, so a newly created screen of the same
				// type does not match.
				return top() == screen;
			}
		};
	}

	private Callable<Boolean> textIs(final int id, final String expected) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(id));
			}
		};
	}

	/** The direct child of parent that holds a TextView showing the text. */
	private static View childWith(ViewGroup parent, String text) {
		// Only direct children are returned, though the text may sit at any depth inside them. The
		// first match wins, and null means none holds it.
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (holds(parent.getChildAt(i), text)) {
				return parent.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean holds(View v, String text) {
		// Matching is by substring: searching for 10:30 also matches a label that holds more text
		// around it.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (holds(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

}
