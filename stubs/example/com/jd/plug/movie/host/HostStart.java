// Example host's start: runs the plug-in in HostActivity under Robolectric with the movie-server
// stand-in on loopback. Not a test (surefire's default run leaves it out); see the README:
//   mvn -B -ntp test -Dtest=HostStart [-Dtype=order]
package com.jd.plug.movie.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.plug.movie.server.MovieServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStart {

	@Test
	public void start() throws Exception {
		MovieServer server = new MovieServer(Integer.getInteger("port", 0));
		server.start();
		try {
			String type = System.getProperty("type", "");
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
					.putExtra("server", server.getUrl()).putExtra("type", type);
			HostActivity activity = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
			// Lets the start screen load: the replies come on pool threads and are applied on the
			// main looper.
			for (int i = 0; i < 40; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			}
			View decor = activity.getWindow().getDecorView();
			printTexts(decor);
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			String file = "target/host-" + (type.isEmpty() ? "home" : type) + ".png";
			try (OutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + file);
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
