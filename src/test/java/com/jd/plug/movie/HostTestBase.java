package com.jd.plug.movie;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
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
