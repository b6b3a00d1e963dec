// Example host: does the host app's part and no more, so that the plug-in can be started here.
package com.jd.plug.movie.host;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.jd.plug.movie.Main;
import com.jd.plug.movie.service.JsonHelper;
import com.weltetia.app.mall.plug.framework.open.PlugHelper;
import com.weltetia.app.mall.plug.framework.open.mall.MallHelper;

/**
 * Shows the plug-in's first fragment in the container android.R.id.primary. Its intent sets the
 * host stand-in: "server" (the movie server's URL), "lng"/"lat" (the location, 北京 by default),
 * "pin" and "beans" (the account that sign-in signs in), "signedIn"; the rest of the extras, such
 * as "type" = "order", go to the plug-in as its bundle.
 */
public class HostActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.hasExtra("server")) {
			JsonHelper.serverUrl = intent.getStringExtra("server");
		}
		PlugHelper.init(this);
		PlugHelper.getPlugCommonTool().setLocation(intent.getDoubleExtra("lng", 116.40),
				intent.getDoubleExtra("lat", 39.90));
		String pin = intent.hasExtra("pin") ? intent.getStringExtra("pin") : "movie_fan";
		MallHelper.getMallCoreAbler().setAccount(pin, intent.getLongExtra("beans", 5000));
		MallHelper.getMallCoreAbler().setSignedIn(intent.getBooleanExtra("signedIn", false));

		FrameLayout container = new FrameLayout(this);
		container.setId(android.R.id.primary);
		setContentView(container);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.primary, new Main().getFragment(this, intent.getExtras()))
					.commit();
		}
	}
}
