/*
 * Binds each Cinema to a list row with its name, lowest price, ticket-type icons, a distance, a
 * second text line and a frequent-cinema badge. Rows are inflated through the plug resource loader
 * and reused. A region id set through setCurRegionId filters rows while they are bound: rows of
 * other regions are collapsed, and no items are taken out of the list.
 */
package com.jd.plug.movie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.models.Cinema;
import com.jd.plug.movie.utils.Utils;
import com.weltetia.app.mall.plug.framework.open.tools.IPlugResources;

import java.util.List;

public class CinemasAdapter extends ArrayAdapter<Cinema> {

	private Context mContext;
	private IPlugResources plugRes;
	/**
	 * Region filter. A null or empty id shows every cinema.
	 */
	private String curRegionId;

	public CinemasAdapter(Context context, IPlugResources _plugRes,
			List<Cinema> list) {
		// Resource id 0 is passed because getView inflates its own rows and never uses the default
		// one.
		super(context, 0, list);
		mContext = context;
		plugRes = _plugRes;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is none to reuse. The ViewHolder tag caches the
			// child views so later binds skip findViewById.
			convertView = plugRes.inflate(this.mContext,
					R.layout.item_cinema, null, false);
			convertView.setVisibility(View.VISIBLE);
			ViewHolder vh = new ViewHolder();
			vh.tv_cname = (TextView) convertView.findViewById(R.id.tv_cname);
			vh.tv_cprice = (TextView) convertView.findViewById(R.id.tv_cprice);
			vh.tv_cdistance = (TextView) convertView
					.findViewById(R.id.tv_cdistance);
			vh.tv_caddress = (TextView) convertView
					.findViewById(R.id.tv_caddress);
			vh.img_isfreq = (ImageView) convertView
					.findViewById(R.id.img_isfreq);
			vh.iv_seat = (ImageView) convertView.findViewById(R.id.iv_seat);
			vh.iv_ticket = (ImageView) convertView.findViewById(R.id.iv_ticket);
			convertView.setTag(vh);
		}
		final ViewHolder vh = (ViewHolder) convertView.getTag();
		Cinema cinema = getItem(position);
		vh.tv_cname.setText(Utils.subString(cinema.getCinemaName(), 12));
		// The label shows the value Utils.getMinPrice derives from both prices, formatted with no
		// decimals and followed by 起.
		double price = Utils.getMinPrice(cinema.getTemPrice(),
				cinema.getPlanPrice());
		vh.tv_cprice
				.setText(Utils.showPrice(price, "#####0") + "起");
		// Each icon depends only on its own price being positive, so a cinema can show both, one
		// or neither.
		if (cinema.getPlanPrice() > 0) {
			vh.iv_seat.setVisibility(View.VISIBLE);
		} else {
			vh.iv_seat.setVisibility(View.GONE);
		}
		if (cinema.getTemPrice() > 0) {
			vh.iv_ticket.setVisibility(View.VISIBLE);
		} else {
			vh.iv_ticket.setVisibility(View.GONE);
		}
		// The second line prefers the show time, cut to 42, and falls back to the address, cut to
		// 19, when the show time is empty.
		if (!Utils.isEmpty(cinema.getShowTime())) {
			vh.tv_caddress.setText(Utils.subString(cinema.getShowTime(), 42));
		} else {
			vh.tv_caddress.setText(Utils.subString(cinema.getAddress(), 19));
		}
		// Distance is shown only strictly between 0 and 100: a value of 0 or 150 both leave the
		// label empty.
		if (cinema.getCinemaDistance() < 100
				&& cinema.getCinemaDistance() > 0) {
			vh.tv_cdistance.setText(cinema.getCinemaDistance() + "Km");
		} else {
			vh.tv_cdistance.setText("");
		}

		if (cinema.isFreqCinema()) {
			vh.img_isfreq.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
			// shift.
			vh.img_isfreq.setVisibility(View.INVISIBLE);
		}

		// Hide cinemas outside the selected region; recycled rows are shown again
		if (!Utils.isEmpty(curRegionId)
				&& !curRegionId.equals(cinema.getRegionId())) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Only stores the id. Rows already on screen change only when the list binds them again, so
	 * the caller has to trigger a redraw.
	 */
	public void setCurRegionId(String curRegionId) {
		this.curRegionId = curRegionId;
	}

	private final class ViewHolder {
		public ImageView img_isfreq;
		public TextView tv_cname;
		public TextView tv_cprice;
		public TextView tv_cdistance;
		public TextView tv_caddress;
		public ImageView iv_seat;
		public ImageView iv_ticket;
	}

}
