package com.jd.plug.movie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading spinner: a plain indeterminate ProgressBar.
 */
public class JDProgressBar extends ProgressBar {

	public JDProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
