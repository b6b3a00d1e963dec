// Stand-in for the host app's plug-in framework: the host hands the real one in at run time.
package com.weltetia.app.mall.plug.framework.open.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * The plug-in's own resources, as the host loads them.
 */
public interface IPlugResources {

	View inflate(Context context, int layoutId, ViewGroup root, boolean attachToRoot);

	Resources getResources();

	Drawable getDrawable(int id);

	int getColor(int id);
}
