/*
 * A dialog in the device panel theme whose content is the loading layout, inflated through the
 * given IPlugResources instead of the context's own inflater.
 */
package com.jd.plug.movie.widget;

import android.app.Dialog;
import android.content.Context;

import com.jd.plug.movie.R;
import com.weltetia.app.mall.plug.framework.open.tools.IPlugResources;

public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context, IPlugResources plugRes) {
		super(context, android.R.style.Theme_DeviceDefault_Panel);
		setContentView(plugRes.inflate(context, R.layout.widget_loadingdialog, null,false));
	}
}
