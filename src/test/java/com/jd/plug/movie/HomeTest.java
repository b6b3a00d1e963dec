package com.jd.plug.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.plug.movie.fragment.CinemaListFragment;
import com.jd.plug.movie.fragment.CitysFragment;
import com.jd.plug.movie.fragment.HomeFragment;
import com.jd.plug.movie.fragment.OrderListFragment;
import com.jd.plug.movie.fragment.WebFragment;
import com.jd.plug.movie.models.City;
import com.jd.plug.movie.models.HttpArgs;
import com.jd.plug.movie.service.JsonHelper;
import com.jd.plug.movie.service.OrderService;
import com.jd.plug.movie.service.UserService;
import com.jd.plug.movie.utils.App;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshListView;
import com.jd.plug.movie.widget.sort.SideBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends HostTestBase {

	/**
	 * Reserved .invalid host that never resolves; passed as the "server" extra to make every
	 * request fail.
	 */
	private static final String DOWN = "http://movie-server.invalid/";
	// 上海's coordinates in the server's data file
	private static final double SH_LNG = 121.4737, SH_LAT = 31.2304;

	@Test
	public void orderTypeStartsTheOrderListOfTheUserItSignsIn() throws Exception {
		// The plug-in's reported version.
		assertEquals("1.0", new Main().getVersion());
		start(intent().putExtra("type", "order"));
		waitForScreen(OrderListFragment.class);
		// App.startType records the "type" extra, and stays "" without it.
		assertEquals("order", App.startType);
		assertEquals(Arrays.asList("订单号：880000102"), waitForOrders());
	}

	@Test
	public void homeLocatesShowsItsListsReadsBeansScrollsBannersReloadsOnPullAndCachesForTheNextStart()
			throws Exception {
		start(intent().putExtra("lng", SH_LNG).putExtra("lat", SH_LAT).putExtra("signedIn", true)
				.putExtra("beans", 1234L));
		waitForScreen(HomeFragment.class);
		assertEquals("", App.startType);
		waitForHomeLists();
		assertEquals("上海", text(R.id.tv_btn_location));
		assertEquals(2, App.curCity.getCityId());
		// The "beans" extra is read only because "signedIn" is true; see the signed-out test
		// below.
		assertEquals(1234, App.jdouNum);
		final ViewPager pager = waitForBanners();
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(Arrays.asList("星际归途", "长河落日", "猫侦探", "深海迷踪", "星际归途"), movieNames());
		assertEquals(Arrays.asList("外滩影城 1.2Km", "浦东星光影院 3.1Km", "徐家汇影城 5.3Km"), cinemas());
		// 徐家汇影城 has no badge before the order below.
		assertEquals(View.INVISIBLE, cinemaRow(2).findViewById(R.id.img_isfreq).getVisibility());

		waitFor("the banners to scroll by themselves", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Nothing touches the pager, so reaching page 1 proves the automatic scroll.
				return pager.getCurrentItem() == 1;
			}
		});

		// an e-ticket bought at 徐家汇影城 elsewhere makes it one of the user's cinemas on the server
		HttpArgs ha = new HttpArgs();
		// Alternating keys and values; the loop steps by 2, putting each pair into the HttpArgs.
		String[] args = { "pin", "movie_fan", "cinemaId", "203", "cityId", "2", "num", "1", "mobile",
				"13800138000", "totalFee", "33", "payType", "2", "tempId", "2031", "tempType", "1", "agentId", "1" };
		for (int i = 0; i < args.length; i += 2) {
			ha.put(args[i], args[i + 1]);
		}
		// The order goes straight through OrderService, not through the screens.
		assertTrue(OrderService.submitOrder(ha).isSuccess());
		// from the hot-movies heading, below the moving banners
		pull(view(R.id.mPullToRefreshScrollView), 140);
		waitFor("the reloaded cinemas", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cinemaRow(2).findViewById(R.id.img_isfreq).getVisibility() == View.VISIBLE;
			}
		});

		controller.pause().stop().destroy();
		// the next start in a new process: the plug-in's state is as it loads
		App.curCity = new City(1, "B", "北京");
		// The server is down, so everything asserted below comes from what the previous start
		// stored, including the reloaded badge.
		start(intent().putExtra("server", DOWN).putExtra("signedIn", true));
		waitForScreen(HomeFragment.class);
		assertEquals("上海", text(R.id.tv_btn_location));
		assertEquals(View.VISIBLE, ((View) view(R.id.gallery_movies)).getVisibility());
		assertEquals(Arrays.asList("星际归途", "长河落日", "猫侦探", "深海迷踪", "星际归途"), movieNames());
		assertEquals(Arrays.asList("外滩影城 1.2Km", "浦东星光影院 3.1Km", "徐家汇影城 5.3Km"), cinemas());
		assertEquals(View.VISIBLE, cinemaRow(2).findViewById(R.id.img_isfreq).getVisibility());
	}

	@Test
	public void signedOutHomeLeavesBeansUntilTheUserCentreSignsInAndListsTheOrders() throws Exception {
		start(intent().putExtra("beans", 777L));
		waitForScreen(HomeFragment.class);
		waitForHomeLists();
		assertEquals(0, App.jdouNum);
		UserService.loadJdBean();
		assertEquals(0, App.jdouNum);

		((View) view(R.id.btn_ucenter)).performClick();
		waitForScreen(OrderListFragment.class);
		assertEquals(Arrays.asList("订单号：880000102"), waitForOrders());
		UserService.loadJdBean();
		assertEquals(777, App.jdouNum);
	}

	@Test
	public void bannerTapOpensItsWebPageOrTheCinemasOfItsMovie() throws Exception {
		start(intent());
		waitForScreen(HomeFragment.class);
		waitForBanners();
		tapBanner(0);
		WebFragment web = waitForScreen(WebFragment.class);
		assertEquals(server.getUrl() + "web/1.html",
				shadowOf((WebView) web.getView().findViewById(R.id.wv_web)).getLastLoadedUrl());

		activity.onBackPressed();
		waitForScreen(HomeFragment.class);
		tapBanner(1);
		waitForScreen(CinemaListFragment.class);
		waitForText(R.id.tv_title, "星际归途");
	}

	@Test
	public void cityScreenGroupsCitiesJumpsByLetterReloadsHomeForTheChoiceAndKeepsTheListADay()
			throws Exception {
		start(intent());
		waitForScreen(HomeFragment.class);
		waitForHomeLists();
		((View) view(R.id.tv_btn_location)).performClick();
		waitForScreen(CitysFragment.class);
		final ListView list = view(R.id.lv_citys);
		waitFor("the cities", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getChildCount() > 0;
			}
		});
		final List<String> shown = groups(list);
		assertEquals(Arrays.asList("热门城市:北京,上海", "B:北京", "C:长沙", "H:杭州", "S:上海,苏州", "X:厦门"), shown);

		SideBar bar = view(R.id.sidrbar);
		TextView letter = view(R.id.tv_curindex);
		// The bar's height is taken as 27 equal slots, "#" then A to Z; 19.5/27 is the middle of
		// slot 19, which is S, and 0.5/27 is slot 0, "#".
		touch(bar, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 19.5f / 27);
		assertEquals("S", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// "S:上海,苏州" is the fifth group, so the list selects position 4; "#" selects position 0,
		// the hot cities.
		assertEquals(4, list.getSelectedItemPosition());
		touch(bar, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() * 19.5f / 27);
		// Lifting the finger hides the big letter again.
		assertEquals(View.INVISIBLE, letter.getVisibility());
		touch(bar, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 0.5f / 27);
		assertEquals("#", letter.getText().toString());
		assertEquals(0, list.getSelectedItemPosition());
		touch(bar, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() * 0.5f / 27);

		cityCell(list, "杭州").performClick();
		waitForScreen(HomeFragment.class);
		waitForText(R.id.tv_btn_location, "杭州");
		assertEquals(3, App.curCity.getCityId());
		waitFor("杭州's cinemas", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The location extras are absent, so each distance is empty and cinemas() leaves
				// "name " with a trailing space.
				return cinemas().equals(Arrays.asList("城西影城 ", "西湖影城 ", "湖滨电影院 "));
			}
		});

		// With the server stopped, the city list must come from the cache.
		server.stop();
		((View) view(R.id.tv_btn_location)).performClick();
		waitForScreen(CitysFragment.class);
		final ListView again = view(R.id.lv_citys);
		waitFor("the cached cities", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return again.getAdapter() != null && groups(again).equals(shown);
			}
		});
	}

	@Test
	public void networkDownShowsRetryViewsAndAToastCachesNothingAndRetryLoads() throws Exception {
		start(intent().putExtra("server", DOWN));
		waitForScreen(HomeFragment.class);
		waitForRetryViews();
		assertEquals(View.GONE, ((View) view(R.id.gallery_movies)).getVisibility());
		assertEquals(View.GONE, ((View) view(R.id.lv_cinemas)).getVisibility());
		assertEquals("网络不给力，请稍后重试", toast());

		// A second start while still down shows nothing either.
		controller.pause().stop().destroy();
		start(intent().putExtra("server", DOWN));
		waitForScreen(HomeFragment.class);
		assertEquals(View.GONE, ((View) view(R.id.gallery_movies)).getVisibility());
		assertEquals(View.GONE, ((View) view(R.id.lv_cinemas)).getVisibility());
		waitForRetryViews();

		JsonHelper.serverUrl = server.getUrl();
		((View) view(R.id.wgt_loading_movies)).performClick();
		((View) view(R.id.wgt_loading_cinemas)).performClick();
		waitForHomeLists();
		assertEquals(Arrays.asList("星际归途", "长河落日", "猫侦探", "深海迷踪", "夏日来信"), movieNames());
		// the failed location leaves no coordinates for the distances
		assertEquals(Arrays.asList("光华影城 ", "西山电影院 ", "东城星空影院 "), cinemas());
	}

	@Test
	public void noLocationToastsItAfterRetriesThenTheServersMemo() throws Exception {
		start(intent().putExtra("lng", 0d).putExtra("lat", 0d));
		waitForScreen(HomeFragment.class);
		waitFor("the server's memo", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "缺少经纬度，无法定位城市".equals(toast());
			}
		});
		// showedToast looks at every toast raised in the test, not just the latest.
		assertTrue(ShadowToast.showedToast("未能获取到您的位置信息"));
	}

	// ---------------------------------------------------------------- helpers

	private void waitForHomeLists() throws Exception {
		waitFor("the home lists", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both lists visible, with the cinema list holding at least one laid-out row.
				return ((View) view(R.id.gallery_movies)).getVisibility() == View.VISIBLE
						&& ((ViewGroup) view(R.id.lv_cinemas)).getChildCount() > 0
						&& ((View) view(R.id.lv_cinemas)).getVisibility() == View.VISIBLE;
			}
		});
	}

	private ViewPager waitForBanners() throws Exception {
		final ViewPager pager = view(R.id.vp_banners);
		waitFor("the banners", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The banner pager turns visible only once banners have loaded.
				return pager.getVisibility() == View.VISIBLE;
			}
		});
		return pager;
	}

	private void waitForRetryViews() throws Exception {
		// Each loading widget shows its own no-data text in tv_text.
		waitForText(R.id.wgt_loading_movies, "没有找到推荐的电影，请点击重试");
		waitForText(R.id.wgt_loading_cinemas, "没有找到推荐的影院，请点击重试");
	}

	private void waitForText(final int id, final String expected) throws Exception {
		waitFor(expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View v = view(id);
				// Accepts a TextView itself, or a container such as a loading widget whose tv_text
				// holds the text.
				return expected.equals(v instanceof TextView ? ((TextView) v).getText().toString()
						: ((TextView) v.findViewById(R.id.tv_text)).getText().toString());
			}
		});
	}

	/** The names the gallery shows from its selected tile on, five tiles. */
	private List<String> movieNames() {
		Gallery gallery = view(R.id.gallery_movies);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			// New detached tiles from the adapter, starting at the selected position, so tiles off
			// screen are read too.
			View tile = gallery.getAdapter().getView(gallery.getSelectedItemPosition() + i, null, gallery);
			names.add(((TextView) tile.findViewById(R.id.tv_mname)).getText().toString());
		}
		return names;
	}

	private View cinemaRow(int i) {
		// Null when row i is not laid out.
		return ((ViewGroup) view(R.id.lv_cinemas)).getChildAt(i);
	}

	private List<String> cinemas() {
		List<String> rows = new ArrayList<String>();
		ViewGroup list = view(R.id.lv_cinemas);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each row reads as name, a space, then the distance text.
			rows.add(((TextView) row.findViewById(R.id.tv_cname)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_cdistance)).getText());
		}
		return rows;
	}

	private List<String> waitForOrders() throws Exception {
		final ListView list = ((PullToRefreshListView) view(R.id.mPullToRefreshListView)).getRefreshableView();
		final List<String> ids = new ArrayList<String>();
		waitFor("the orders", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Cleared on each poll so a retry does not add the same rows twice.
				ids.clear();
				for (int i = 0; i < list.getChildCount(); i++) {
					TextView id = (TextView) list.getChildAt(i).findViewById(R.id.tv_jdErpId);
					// Rows without an order number are skipped.
					if (id != null) {
						ids.add(id.getText().toString());
					}
				}
				return !ids.isEmpty();
			}
		});
		return ids;
	}

	/** Turns the banner pager to the page, as a swipe ends, and taps the page on screen. */
	private void tapBanner(int page) {
		// Child order in a ViewPager need not match page order, so the page on screen is found by
		// its left edge.
		ViewPager pager = view(R.id.vp_banners);
		// No smooth scroll: the page lands at once, as when a swipe ends.
		pager.setCurrentItem(page, false);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == pager.getScrollX()) {
				child.performClick();
				return;
			}
		}
		throw new AssertionError("no banner page on screen");
	}

	/** Each group row as "title:city,city". */
	private static List<String> groups(ListView list) {
		List<String> groups = new ArrayList<String>();
		// Every group the adapter has, drawn as new views, not just the rows on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder sb = new StringBuilder(((TextView) row.findViewById(R.id.tv_ctitle)).getText() + ":");
			for (TextView cell : cells(row)) {
				if (cell.length() > 0) {
					// Empty cells are skipped; a comma goes before each name except the first
					// after the colon.
					sb.append(sb.charAt(sb.length() - 1) == ':' ? "" : ",").append(cell.getText());
				}
			}
			groups.add(sb.toString());
		}
		return groups;
	}

	private static List<TextView> cells(View row) {
		List<TextView> cells = new ArrayList<TextView>();
		// ll_cmain holds rows of three cells, and empty cells are included for callers to skip.
		ViewGroup rows = (ViewGroup) row.findViewById(R.id.ll_cmain);
		for (int r = 0; r < rows.getChildCount(); r++) {
			for (int id : new int[] { R.id.tv_c1, R.id.tv_c2, R.id.tv_c3 }) {
				cells.add((TextView) rows.getChildAt(r).findViewById(id));
			}
		}
		return cells;
	}

	/** The cell of the city in the rows on screen. */
	private static View cityCell(ListView list, String city) {
		// Only rows laid out on screen are searched, since the cell must be clickable.
		for (int i = 0; i < list.getChildCount(); i++) {
			for (TextView cell : cells(list.getChildAt(i))) {
				if (city.contentEquals(cell.getText())) {
					return cell;
				}
			}
		}
		throw new AssertionError(city + " not on screen");
	}


}
