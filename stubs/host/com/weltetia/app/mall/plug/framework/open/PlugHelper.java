// Stand-in for the host app's plug-in framework: the host hands the real one in at run time.
package com.weltetia.app.mall.plug.framework.open;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltetia.app.mall.plug.framework.open.tools.IPlugResources;

/**
 * Gives the plug-in its resources and the device's location. Here the plug-in runs inside the
 * host's own application, so its resources are the application's.
 */
public class PlugHelper {

	private static Context appContext;
	private static final PlugCommonTool commonTool = new PlugCommonTool();

	/** Called by the host before it shows a plug-in fragment. */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static IPlugResources getResource(Class<?> plugClass) {
		return new IPlugResources() {
			@Override
			public View inflate(Context context, int layoutId, ViewGroup root, boolean attachToRoot) {
				return LayoutInflater.from(context).inflate(layoutId, root, attachToRoot);
			}

			@Override
			public Resources getResources() {
				return appContext.getResources();
			}

			@Override
			public Drawable getDrawable(int id) {
				return appContext.getResources().getDrawable(id);
			}

			@Override
			public int getColor(int id) {
				return appContext.getResources().getColor(id);
			}
		};
	}

	public static PlugCommonTool getPlugCommonTool() {
		return commonTool;
	}
}
