/*
 * Picks the plugin's first screen: a Bundle whose "type" is "order" gets the order list, and
 * anything else gets the home screen, with the choice also stored in the shared App.startType.
 */
package com.jd.plug.movie;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jd.plug.movie.fragment.HomeFragment;
import com.jd.plug.movie.fragment.OrderListFragment;
import com.jd.plug.movie.utils.App;
import com.jd.plug.movie.utils.Utils;
import com.weltetia.app.mall.plug.framework.open.IPFragmentplug;

public class Main implements IPFragmentplug {

	@Override
	public Fragment getFragment(final Context context, Bundle bundle) {
		Fragment fragment = null;
		// A null bundle, or any other type value, falls through to the home screen.
		if(bundle!=null&&!Utils.isEmpty(bundle.getString("type"))&&bundle.getString("type").equals("order")){
			fragment = new OrderListFragment();
			App.startType = "order";
		}else{
			fragment = new HomeFragment();
			// Resetting to empty stops an earlier "order" start from lingering in the static
			// field.
			App.startType = "";
		}
		return fragment;
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String onInstall() {
		return null;
	}

	@Override
	public String onUnstall() {
		return null;
	}

}
