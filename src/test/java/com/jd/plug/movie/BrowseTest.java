package com.jd.plug.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.plug.movie.fragment.CinemaListFragment;
import com.jd.plug.movie.fragment.HomeFragment;
import com.jd.plug.movie.fragment.MovieListFragment;
import com.jd.plug.movie.fragment.MovieTicketsFragment;
import com.jd.plug.movie.fragment.OrderSubmitFragment;
import com.jd.plug.movie.fragment.SeatChooseFragment;
import com.jd.plug.movie.service.JsonHelper;
import com.jd.plug.movie.service.MovieService;
import com.jd.plug.movie.utils.App;
import com.jd.plug.movie.utils.Utils;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshListView;
import com.weltetia.app.mall.plug.framework.open.mall.MallHelper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends HostTestBase {

	private static final String SYNOPSIS_1001 = "        公元2160年，一艘远航飞船在返回地球的途中遭遇未知风暴，船员们失去了与地面的全部联系。"
			+ "年轻的导航员必须在燃料耗尽之前找到回家的航线，同时揭开飞船上接连发生的怪事背后隐藏的秘密。";
	/**
	 * The four columns of an e-ticket row, in the order texts() reads them.
	 */
	private static final int[] COLS4 = { R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4 };

	@Test
	public void movieListShowsBothTabsAndOpensCinemasOfMovie() throws Exception {
		openHome();
		view(R.id.btn_allmovies).performClick();
		waitForScreen(MovieListFragment.class);
		// The list fills only when the reply is applied on the looper, so it is polled rather than
		// read at once.
		waitFor("now showing", () -> movieNames().size() == 5);
		assertEquals(Arrays.asList("星际归途", "长河落日", "猫侦探", "深海迷踪", "夏日来信"), movieNames());
		assertEquals("8.5", text(movieRow(0), R.id.tv_grade));
		assertEquals(View.GONE, view(R.id.ll_cinema).getVisibility());

		tapMovie(0);
		waitForScreen(CinemaListFragment.class);
		waitFor("movie title", () -> "星际归途".equals(text(R.id.tv_title)));

		// Back returns to the same movie list, so the tab switch below acts on the list that was
		// left.
		activity.onBackPressed();
		waitForScreen(MovieListFragment.class);
		view(R.id.tv_will).performClick();
		waitFor("coming soon", () -> movieNames().size() == 3);
		assertEquals(Arrays.asList("山城往事", "机甲纪元", "小熊回家"), movieNames());
		assertEquals("356赞", text(movieRow(0), R.id.tv_grade));
		assertEquals("912赞", text(movieRow(1), R.id.tv_grade));
	}

	@Test
	public void movieListOfCinemaOpensShowsDirectlyAndComingSoonDetailsOnly() throws Exception {
		openHome();
		row(view(R.id.lv_cinemas), 0).performClick();
		waitForScreen(MovieListFragment.class);
		assertEquals(View.VISIBLE, view(R.id.ll_cinema).getVisibility());
		assertEquals("东城星空影院", text(R.id.tv_cname));
		assertEquals("东城区东直门内大街5号", text(R.id.tv_caddress));
		waitFor("cinema's movies", () -> movieNames().size() == 2);
		assertEquals(Arrays.asList("星际归途", "深海迷踪"), movieNames());

		// 103 has shows only: no e-ticket part
		tapMovie(0);
		waitForScreen(MovieTicketsFragment.class);
		waitFor("shows", () -> ((ViewGroup) view(R.id.ll_movieplan)).getChildCount() == 2);
		assertEquals("东城星空影院", text(R.id.tv_cname));
		// tv_3 of a show row is its price.
		assertEquals("¥60.00", text(row(view(R.id.ll_movieplan), 0), R.id.tv_3));
		assertEquals(View.GONE, view(R.id.ll_ticketmain).getVisibility());

		activity.onBackPressed();
		waitForScreen(MovieListFragment.class);
		view(R.id.tv_will).performClick();
		waitFor("coming soon", () -> movieNames().size() == 3);
		tapMovie(0);
		waitForScreen(CinemaListFragment.class);
		waitFor("movie details", () -> "山城往事".equals(text(R.id.tv_title)));
		// Coming-soon details arrive with the synopsis already expanded, so it must be longer than
		// the 46-character collapsed form.
		waitFor("synopsis expanded", () -> text(R.id.tv_minfo).length() > 46);
		assertEquals(View.VISIBLE, view(R.id.ll_movieinfo).getVisibility());
		// Lets any late cinema reply arrive, so the empty list and hidden loading view below are
		// not true merely because nothing has come back yet.
		settle(300);
		assertEquals(View.GONE, view(R.id.ll_sift).getVisibility());
		assertEquals(0, ((ViewGroup) view(R.id.lv_cinemas)).getChildCount());
		assertEquals(View.GONE, view(R.id.wgt_loading_cinemalist).getVisibility());
	}

	@Test
	public void cinemaListSortsFiltersByRegionAndOpensCinemaMovies() throws Exception {
		openHome();
		view(R.id.btn_morecinema).performClick();
		waitForScreen(CinemaListFragment.class);
		waitFor("cinemas", () -> visibleCinemas().size() == 5);
		assertEquals(Arrays.asList("东城星空影院", "光华影城", "中关村影城", "望京影城", "西山电影院"), visibleCinemas());
		assertEquals("4.8Km", text(row(view(R.id.lv_cinemas), 0), R.id.tv_cdistance));
		assertEquals("¥32起", text(row(view(R.id.lv_cinemas), 1), R.id.tv_cprice));

		waitFor("regions", () -> view(R.id.ll_sift).getVisibility() == View.VISIBLE);
		view(R.id.fl_region).performClick();
		assertEquals(View.VISIBLE, view(R.id.ll_regionsmain).getVisibility());
		rowWith(view(R.id.ll_regions), "朝阳区").performClick();
		assertEquals(Arrays.asList("光华影城", "望京影城"), visibleCinemas());
		// Still five children: the filter changed visibility, not the list's rows.
		assertEquals(5, ((ViewGroup) view(R.id.lv_cinemas)).getChildCount());
		view(R.id.fl_region).performClick();
		rowWith(view(R.id.ll_regions), "全城影院").performClick();
		assertEquals(5, visibleCinemas().size());

		// signed out: no 我最常去
		view(R.id.fl_sort).performClick();
		assertEquals(2, ((ViewGroup) view(R.id.ll_sort)).getChildCount());
		rowWith(view(R.id.ll_sort), "价格最低").performClick();
		// Polled, so a reorder applied later on the looper is still seen.
		waitFor("cheapest first", () -> visibleCinemas().indexOf("望京影城") == 0);
		assertEquals(Arrays.asList("望京影城", "西山电影院", "光华影城", "东城星空影院", "中关村影城"), visibleCinemas());

		// without a movie a tap opens the cinema's movies; 102 has e-tickets only
		row(view(R.id.lv_cinemas), 1).performClick();
		waitForScreen(MovieListFragment.class);
		assertEquals("西山电影院", text(R.id.tv_cname));
		waitFor("movies", () -> movieNames().size() == 5);
		tapMovie(1);
		waitForScreen(MovieTicketsFragment.class);
		waitFor("e-tickets", () -> ((ViewGroup) view(R.id.ll_ticket)).getChildCount() == 3);
		assertEquals(View.VISIBLE, view(R.id.ll_ticketmain).getVisibility());
		assertEquals(View.GONE, view(R.id.ll_movieplanmain).getVisibility());

		// signed in: 我最常去 puts movie_fan's cinemas first with the badge
		MallHelper.getMallCoreAbler().setSignedIn(true);
		// Three backs: tickets to movie list, to cinema list, to home.
		activity.onBackPressed();
		activity.onBackPressed();
		activity.onBackPressed();
		waitForScreen(HomeFragment.class);
		view(R.id.btn_morecinema).performClick();
		waitForScreen(CinemaListFragment.class);
		waitFor("cinemas", () -> visibleCinemas().size() == 5);
		view(R.id.fl_sort).performClick();
		rowWith(view(R.id.ll_sort), "我最常去").performClick();
		waitFor("most visited first", () -> visibleCinemas().indexOf("光华影城") == 0);
		assertEquals(Arrays.asList("光华影城", "西山电影院", "东城星空影院", "中关村影城", "望京影城"), visibleCinemas());
		ViewGroup list = view(R.id.lv_cinemas);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_isfreq).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_isfreq).getVisibility());
		// INVISIBLE rather than GONE, so rows without the badge keep its space.
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.img_isfreq).getVisibility());
	}

	@Test
	public void movieViewShowsDetailsTogglesSynopsisAndLikes() throws Exception {
		// Robolectric's device has no ANDROID_ID; a phone has one
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5f1c0ffee0ddba11");
		openMovieCinemas();
		assertEquals(View.VISIBLE, view(R.id.wgt_movie).getVisibility());
		assertEquals("8.5", text(R.id.tv_grade));
		assertEquals(LocalDate.now().minusDays(12).toString(), text(R.id.tv_releaseDate));
		assertEquals("科幻/冒险", text(R.id.tv_movieType));
		assertEquals("林远舟", text(R.id.tv_director));
		assertEquals("陈思远,周晴,王启明", text(R.id.tv_actors));
		assertEquals("128分钟", text(R.id.tv_movieLength));
		// the server's poster is 180 x 240, the layout's placeholder 60 x 80
		waitFor("poster", () -> ((ImageView) view(R.id.iv_movie)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) view(R.id.iv_movie)).getDrawable()).getBitmap().getWidth() == 180);
		// Collapsed: the first 46 characters, with the img_jt arrow shown; each tap on
		// ll_movieinfo switches between this and the full text.
		assertEquals(SYNOPSIS_1001.substring(0, 46), text(R.id.tv_minfo));
		assertEquals(View.VISIBLE, view(R.id.img_jt).getVisibility());
		view(R.id.ll_movieinfo).performClick();
		assertEquals(SYNOPSIS_1001, text(R.id.tv_minfo));
		view(R.id.ll_movieinfo).performClick();
		assertEquals(SYNOPSIS_1001.substring(0, 46), text(R.id.tv_minfo));

		assertEquals("2316", text(R.id.tv_pingfen));
		view(R.id.tv_pingfen).performClick();
		waitFor("liked", () -> "2317".equals(text(R.id.tv_pingfen)));
		// likedOnServer() asks with Utils.getDeviceId(activity), so it sees the like only if the
		// taps used the same device id.
		assertTrue(likedOnServer());
		view(R.id.tv_pingfen).performClick();
		waitFor("unliked", () -> "2316".equals(text(R.id.tv_pingfen)));
		assertFalse(likedOnServer());

		// liked on the tickets screen, then again on this (stale) one: the server's memo is shown
		row(view(R.id.lv_cinemas), 1).performClick();
		waitForScreen(MovieTicketsFragment.class);
		waitFor("movie", () -> "2316".equals(text(R.id.tv_pingfen)));
		view(R.id.tv_pingfen).performClick();
		waitFor("liked", () -> "2317".equals(text(R.id.tv_pingfen)));
		activity.onBackPressed();
		waitForScreen(CinemaListFragment.class);
		// Clears earlier toasts so toast() can only return one raised by the next tap.
		ShadowToast.reset();
		view(R.id.tv_pingfen).performClick();
		waitFor("memo", () -> "您已经赞过这部影片了".equals(toast()));
		assertEquals("2316", text(R.id.tv_pingfen));
		assertTrue(likedOnServer());
	}

	@Test
	public void ticketsShowETicketsAndShowsByDayAndOpenSeatsOrOrderForm() throws Exception {
		openMovieCinemas();
		assertEquals(Arrays.asList("东城星空影院", "光华影城", "中关村影城"), visibleCinemas());
		row(view(R.id.lv_cinemas), 1).performClick();
		waitForScreen(MovieTicketsFragment.class);
		waitFor("tickets and shows", () -> ((ViewGroup) view(R.id.ll_ticket)).getChildCount() == 3
				&& ((ViewGroup) view(R.id.ll_movieplan)).getChildCount() == 3);
		assertEquals("光华影城", text(R.id.tv_cname));
		assertEquals("星际归途", text(R.id.tv_title));
		ViewGroup tickets = view(R.id.ll_ticket);
		assertEquals(Arrays.asList("类型", "有效期", "原价", "京东"), texts(row(tickets, 0), COLS4));
		assertEquals(Arrays.asList("2D通兑券", "90天", "80.0", "¥32.00"), texts(row(tickets, 1), COLS4));
		assertEquals(Arrays.asList("3D通兑券", "90天", "100.0", "¥50.00"), texts(row(tickets, 2), COLS4));
		ViewGroup plans = view(R.id.ll_movieplan);
		// Show columns: start and end time, language and format with the hall, and the price.
		assertEquals(Arrays.asList("10:30\n12:38结束", "英语3D\n1号厅", "¥45.00"), texts(row(plans, 0), R.id.tv_1, R.id.tv_2, R.id.tv_3));
		assertEquals("19:30\n21:38结束", text(row(plans, 2), R.id.tv_1));

		// Day 1 taps tv_date2 and day 2 taps tv_date3, the next two days after today.
		for (int day = 1; day <= 2; day++) {
			// The old first row is kept so the wait ends only when the list has been rebuilt with
			// new views; comparing texts could pass on the old day's shows.
			final View old = row(view(R.id.ll_movieplan), 0);
			view(day == 1 ? R.id.tv_date2 : R.id.tv_date3).performClick();
			waitFor("shows of day " + day, () -> row(view(R.id.ll_movieplan), 0) != old);
			row(view(R.id.ll_movieplan), 0).performClick();
			waitForScreen(SeatChooseFragment.class);
			// LocalDate prints ISO yyyy-MM-dd, so for day 1 the seat map's time must start with
			// tomorrow's date followed by " 10:30".
			final String when = LocalDate.now().plusDays(day) + " 10:30";
			waitFor("seat map of " + when, () -> text(R.id.tv_time).startsWith(when));
			activity.onBackPressed();
			waitForScreen(MovieTicketsFragment.class);
		}

		assertEquals("", App.getPin());
		row(view(R.id.ll_ticket), 2).performClick();
		waitForScreen(OrderSubmitFragment.class);
		waitFor("ticket name", () -> "3D通兑券".equals(text(R.id.tv_ptype)));
		assertEquals("movie_fan", App.getPin());
	}

	@Test
	public void networkDownShowsRetryViewAndToast() throws Exception {
		openHome();
		view(R.id.btn_allmovies).performClick();
		waitForScreen(MovieListFragment.class);
		waitFor("now showing", () -> movieNames().size() == 5);

		// A host under the reserved .invalid name never resolves, so every request fails.
		JsonHelper.serverUrl = "http://movie-server.invalid/";
		// Pulls the list down 100 px to make it reload from the failing server.
		pull(view(R.id.mPullToRefreshListView), 100);
		waitFor("toast", () -> "网络不给力，请稍后重试".equals(toast()));
		assertEquals(View.VISIBLE, view(R.id.wgt_loading_list).getVisibility());
		assertEquals("没有找到您需要的电影，请点击重试", text(view(R.id.wgt_loading_list), R.id.tv_text));

		activity.onBackPressed();
		waitForScreen(HomeFragment.class);
		ShadowToast.reset();
		view(R.id.btn_morecinema).performClick();
		waitForScreen(CinemaListFragment.class);
		waitFor("toast", () -> "网络不给力，请稍后重试".equals(toast()));
		waitFor("no data", () -> "没有查询到相关影院，请点击重试".equals(text(view(R.id.wgt_loading_cinemalist), R.id.tv_text)));
		assertEquals(View.GONE, view(R.id.lv_cinemas).getVisibility());

		JsonHelper.serverUrl = server.getUrl();
		view(R.id.wgt_loading_cinemalist).performClick();
		waitFor("cinemas after retry", () -> visibleCinemas().size() == 5);
		assertEquals(View.GONE, view(R.id.wgt_loading_cinemalist).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	private void openHome() throws Exception {
		start(intent());
		waitForScreen(HomeFragment.class);
		// Home is ready once its all-movies button shows and its cinema list has three rows.
		waitFor("home", () -> view(R.id.btn_allmovies).getVisibility() == View.VISIBLE
				&& ((ViewGroup) view(R.id.lv_cinemas)).getChildCount() == 3);
	}

	/** Home, all movies, 星际归途: the cinemas showing it with its details on top. */
	private void openMovieCinemas() throws Exception {
		openHome();
		view(R.id.btn_allmovies).performClick();
		waitForScreen(MovieListFragment.class);
		waitFor("now showing", () -> movieNames().size() == 5);
		tapMovie(0);
		waitForScreen(CinemaListFragment.class);
		// tv_mname is the movie header's title here, and 星际归途 is shown at three cinemas.
		waitFor("movie and cinemas", () -> "星际归途".equals(text(R.id.tv_mname)) && visibleCinemas().size() == 3);
	}

	private boolean likedOnServer() throws Exception {
		// A direct, blocking request on the test thread for movie 1001, as seen by this device's
		// id.
		return MovieService.getMovieInfo("1001", Utils.getDeviceId(activity)).getData().isLikeFlag();
	}

	private ListView movieList() {
		// The ListView inside the pull-to-refresh wrapper; the list's adapter and item clicks live
		// on it.
		return ((PullToRefreshListView) view(R.id.mPullToRefreshListView)).getRefreshableView();
	}

	/** A movie row as the list's adapter draws it. */
	private View movieRow(int position) {
		// With no convertView the adapter inflates a new detached row, so rows off screen can be
		// read too; it is not the row on screen.
		return movieList().getAdapter().getView(position, null, movieList());
	}

	private List<String> movieNames() {
		List<String> names = new ArrayList<>();
		ListView list = movieList();
		// Empty while the adapter is unset or the wrapper is hidden, as when the retry view
		// replaces it.
		if (list.getAdapter() != null && view(R.id.mPullToRefreshListView).getVisibility() == View.VISIBLE) {
			// The adapter's count includes footer views, so they are left out of the names.
			for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
				names.add(text(movieRow(i), R.id.tv_mname));
			}
		}
		return names;
	}

	private void tapMovie(int position) {
		// Uses the position as the item id and a freshly drawn row as the clicked view.
		movieList().performItemClick(movieRow(position), position, position);
	}

	private List<String> visibleCinemas() {
		List<String> names = new ArrayList<>();
		ViewGroup list = view(R.id.lv_cinemas);
		// Empty when the list itself is hidden; otherwise only visible laid-out rows, in screen
		// order.
		if (list.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
					names.add(text(list.getChildAt(i), R.id.tv_cname));
				}
			}
		}
		return names;
	}

	private static View row(View group, int index) {
		// Null when index is past the laid-out children.
		return ((ViewGroup) group).getChildAt(index);
	}

	private static View rowWith(View group, String label) {
		ViewGroup g = (ViewGroup) group;
		for (int i = 0; i < g.getChildCount(); i++) {
			// Menu rows are matched by their tv_text label.
			if (label.equals(text(g.getChildAt(i), R.id.tv_text))) {
				return g.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + label);
	}

	private static String text(View parent, int id) {
		TextView tv = (TextView) parent.findViewById(id);
		// Fails with an assertion instead of a cast or null error when the id is not inside
		// parent.
		assertNotNull(tv);
		return tv.getText().toString();
	}

	private static List<String> texts(View row, int... ids) {
		List<String> list = new ArrayList<>();
		for (int id : ids) {
			// Texts come back in the order of ids.
			list.add(text(row, id));
		}
		return list;
	}

}
