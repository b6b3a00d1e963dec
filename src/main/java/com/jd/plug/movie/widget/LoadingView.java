/*
 * A centered placeholder that inflates the loading layout into itself and switches between a
 * progress state and a no-data message. showLoading shows the progress bar and clears the label.
 * showNoData hides the bar, sets the message and, when given a listener, makes the whole view a
 * retry target.
 */
package com.jd.plug.movie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.utils.Utils;

public class LoadingView extends LinearLayout {

	private TextView tv_text;
	private JDProgressBar jdProgressBar;
	private Context mContext;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setGravity(Gravity.CENTER);
		addView(LayoutInflater.from(context).inflate(R.layout.widget_loading,null));
		tv_text = (TextView) findViewById(R.id.tv_text);
		jdProgressBar=(JDProgressBar) findViewById(R.id.jdProgressBar);
	}
	
	public void showLoading(String text){
		setVisibility(View.VISIBLE);
		// Clearing the click listener stops a retry listener left over from showNoData from firing
		// while loading.
		setOnClickListener(null);
		jdProgressBar.setVisibility(View.VISIBLE);
		tv_text.setText("");
	}
	
	public void showNoData(String text,final OnClickListener onClickListener){
		setVisibility(View.VISIBLE);
		jdProgressBar.setVisibility(View.GONE);
		// A null or empty message falls back to a default text.
		if(Utils.isEmpty(text)){
			text="没有找到您要的数据哦！";
		}
		//刷新
		if(onClickListener!=null){
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The retry tap restores the loading look before calling the caller's
					// listener.
					jdProgressBar.setVisibility(View.VISIBLE);
					tv_text.setText("");
					onClickListener.onClick(v);
				}
			});
		}
		tv_text.setText(text);
	}
}
