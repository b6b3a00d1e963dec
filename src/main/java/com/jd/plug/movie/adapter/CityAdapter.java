/*
 * Shows one section per list item. Each item is a group of cities titled by its first city's
 * pinyin field and laid out as rows of three clickable names. Clicks go to the listener set
 * through setOnCitySelectedListener. That field is read at click time, so it may be set after the
 * rows are built.
 */
package com.jd.plug.movie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.fragment.CitysFragment;
import com.jd.plug.movie.models.City;
import com.weltetia.app.mall.plug.framework.open.tools.IPlugResources;

import java.util.List;

/**
 * Items are whole groups, so the adapter's count is the number of sections, not cities.
 */
public class CityAdapter extends ArrayAdapter<List<City>> {
	private Context mContext;
	private IPlugResources plugRes;
	private OnCitySelectedListener onCitySelectedListener;
	private CitysFragment mFragment;

	public CityAdapter(Context context, CitysFragment mFragment,
			IPlugResources plugRes, List<List<City>> list) {
		super(context, 0, list);
		mContext = context;
		this.plugRes = plugRes;
		this.mFragment = mFragment;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = plugRes.inflate(this.mContext, R.layout.item_city,
					null, false);
			ViewHolder vh = new ViewHolder();
			vh.ll_cmain = (LinearLayout) convertView.findViewById(R.id.ll_cmain);
			vh.tv_ctitle = (TextView) convertView.findViewById(R.id.tv_ctitle);
			convertView.setTag(vh);
		}

		ViewHolder vh = (ViewHolder) convertView.getTag();
		List<City> list = getItem(position);
		// A reused section still holds the previous group's rows, and clearing them first stops
		// them piling up.
		vh.ll_cmain.removeAllViews();
		// Each group has to hold at least one city, since the title comes from its first entry.
		City cityInfo = list.get(0);
		vh.tv_ctitle.setText(cityInfo.getCityPy());

		// Steps of three: 7 cities give rows at i = 0, 3 and 6, and the last row fills only tv_c1.
		// Rows are inflated fresh on every bind, so unfilled cells stay blank without being reset.
		for (int i = 0; i < list.size(); i += 3) {
			View items = plugRes.inflate(this.mContext,
					R.layout.item_cityitem, null, false);
			TextView tv_c1 = (TextView) items.findViewById(R.id.tv_c1);
			tv_c1.setMaxLines(1);
			tv_c1.setTextColor(plugRes.getResources().getColor(R.color.font_black));
			TextView tv_c2 = (TextView) items.findViewById(R.id.tv_c2);
			tv_c2.setMaxLines(1);
			tv_c2.setTextColor(plugRes.getResources().getColor(R.color.font_black));
			TextView tv_c3 = (TextView) items.findViewById(R.id.tv_c3);
			tv_c3.setTextColor(plugRes.getResources().getColor(R.color.font_black));
			tv_c3.setMaxLines(1);

			if (i < list.size()) {
				final City city = list.get(i);
				tv_c1.setText(city.getCityName());
				tv_c1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The null check lets taps made before a listener is set be ignored.
						if (onCitySelectedListener != null) {
							onCitySelectedListener.onclick(city);
						}
					}
				});
			}

			// The second and third cells check bounds because the final row can be short.
			if (i + 1 < list.size()) {
				final City city = list.get(i + 1);
				tv_c2.setText(city.getCityName());
				tv_c2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCitySelectedListener != null) {
							onCitySelectedListener.onclick(city);
						}
					}
				});
			}

			if (i + 2 < list.size()) {
				final City city = list.get(i + 2);
				tv_c3.setText(city.getCityName());
				tv_c3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCitySelectedListener != null) {
							onCitySelectedListener.onclick(city);
						}
					}
				});
			}

			vh.ll_cmain.addView(items);
		}
		return convertView;
	}

	/**
	 * May be called before or after the rows are shown, since every click reads this field.
	 */
	public void setOnCitySelectedListener(
			OnCitySelectedListener onCitySelectedListener) {
		this.onCitySelectedListener = onCitySelectedListener;
	}

	private final class ViewHolder {
		public LinearLayout ll_cmain;
		public TextView tv_ctitle;
	}

	public interface OnCitySelectedListener {
		public void onclick(City city);
	}
}
