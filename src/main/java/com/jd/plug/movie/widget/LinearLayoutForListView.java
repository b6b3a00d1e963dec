/*
 * Lays out every row of a BaseAdapter as a child of a vertical LinearLayout, with no row
 * recycling. setAdapter stores the adapter and builds the rows at once, and bindLinearLayout can
 * be called again to rebuild them from the adapter's current data.
 */
package com.jd.plug.movie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearLayoutForListView extends LinearLayout {
	private BaseAdapter adapter;
	private LayoutParams lp;
	private AdapterView.OnItemClickListener onItemClickListener;

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// Every row shares this one params object: wrap_content on both axes with a 20-pixel
		// bottom margin.
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 20);
	}

	/**
	 * 绑定布局
	 */
	public void bindLinearLayout() {
		int count = adapter.getCount();
		// Old rows are removed first so a rebuild never duplicates them; each row view is created
		// fresh, with no convertView and no parent.
		this.removeAllViews();
		for (int i = 0; i < count; i++) {
			final int index = i;
			View v = adapter.getView(i, null, null);
			v.setLayoutParams(lp);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it can be set before or after
					// binding; it receives null as the AdapterView and 0 as the id.
					if (onItemClickListener != null)
						onItemClickListener.onItemClick(null, v, index, 0);
				}
			});
			addView(v, i);
		}
		Log.v("countTAG", count + "");
	}

	public void setAdapter(BaseAdapter baseAdapter) {
		this.adapter = baseAdapter;
		this.bindLinearLayout();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
