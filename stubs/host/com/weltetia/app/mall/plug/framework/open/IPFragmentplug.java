// Stand-in for the host app's plug-in framework: the host hands the real one in at run time.
package com.weltetia.app.mall.plug.framework.open;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * What the host calls on a plug-in's entry class.
 */
public interface IPFragmentplug {

	Fragment getFragment(Context context, Bundle bundle);

	String getVersion();

	String onInstall();

	String onUnstall();
}
