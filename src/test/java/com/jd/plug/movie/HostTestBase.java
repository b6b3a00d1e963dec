package com.jd.plug.movie;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jd.plug.movie.host.HostActivity;
import com.jd.plug.movie.models.City;
import com.jd.plug.movie.server.MovieServer;
import com.jd.plug.movie.utils.App;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the movie-server stand-in and the plug-in in the example host, the way the host joins it,
 * and waits for replies applied on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

	protected MovieServer server;
	protected ActivityController<HostActivity> controller;
	protected HostActivity activity;

	@Before
	public void startServer() {
		server = new MovieServer(0);
		server.start();
		App.curCity = new City(1, "B", "北京");
		App.lng = 0;
		App.lat = 0;
		App.jdouNum = 0;
		App.startType = "";
		deleteAll(new File(Environment.getExternalStorageDirectory(), "jdmovie"));
	}

	@After
	public void stopServer() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/** An intent for the example host, pointed at the server stand-in. */
	protected Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
				.putExtra("server", server.getUrl());
	}

	protected HostActivity start(Intent intent) {
		controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	/** Runs the main looper (and its clock) until the condition holds. */
	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets pending replies arrive and be applied for a while. */
	protected void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** The fragment on screen: the last added one that is neither hidden nor removed. */
	protected Fragment top() {
		Fragment shown = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isAdded() && !f.isHidden()) {
				shown = f;
			}
		}
		return shown;
	}

	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T waitForScreen(final Class<T> type) throws Exception {
		waitFor(type.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return type.isInstance(top()) && top().getView() != null;
			}
		});
		return (T) top();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) top().getView().findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The receivers registered for the broadcast action. */
	protected static int receivers(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
	}

	/** Sends one touch event of a gesture that began at downTime. */
	protected static void touch(View v, long downTime, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Pulls the view down by 100 px from (100, y): DOWN, five MOVEs of 20 px, UP. */
	protected static void pull(View v, float y) {
		long t = SystemClock.uptimeMillis();
		touch(v, t, MotionEvent.ACTION_DOWN, 100, y);
		for (int i = 1; i <= 5; i++) {
			touch(v, t, MotionEvent.ACTION_MOVE, 100, y + 20 * i);
		}
		touch(v, t, MotionEvent.ACTION_UP, 100, y + 100);
	}

	/** Taps the seat map's cell at the grid's row and column (0-based). */
	protected void tapSeat(int row, int col) throws Exception {
		View map = view(R.id.mSSView);
		float x = 38 + 33 * col - map.getScrollX(), y = 14 + 33 * row - map.getScrollY();
		long t = SystemClock.uptimeMillis();
		touch(map, t, MotionEvent.ACTION_DOWN, x, y);
		touch(map, t, MotionEvent.ACTION_UP, x, y);
		settle(50);
	}

	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}
}
