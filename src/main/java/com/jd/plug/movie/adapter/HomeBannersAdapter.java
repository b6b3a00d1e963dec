/*
 * Feeds banner images to a looping carousel. The reported count is effectively endless, and every
 * position maps back onto the real banner list, with images loaded through UtilImage.
 */
package com.jd.plug.movie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.fragment.HomeFragment;
import com.jd.plug.movie.models.Banner;
import com.jd.plug.movie.utils.UtilImage;
import com.weltetia.app.mall.plug.framework.open.tools.IPlugResources;

import java.util.List;

public class HomeBannersAdapter extends ArrayAdapter<Banner> {

	private Context mContext;
	private HomeFragment mFragment;
	private IPlugResources plugRes;
	private int realCount;

	public HomeBannersAdapter(Context context, HomeFragment _mFragment,
			IPlugResources plugRes, List<Banner> list) {
		super(context, 0, list);
		mContext = context;
		this.plugRes = plugRes;
		mFragment = _mFragment;
		// The size is captured once, so items added to the list later are never reached by the
		// modulo below.
		realCount = list.size();
	}

	@Override
	public int getCount() {
		// The huge count lets the view keep moving forward past the last banner.
		return Integer.MAX_VALUE;
	}

	@Override
	public View getView(int z_position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = plugRes.inflate(this.mContext,
					R.layout.item_banner, null, false);
			ViewHolder vh = new ViewHolder();
			vh.img_banner = (ImageView) convertView.findViewById(R.id.img_banner);
			convertView.setTag(vh);
		}
		
		// Wraps onto real items: with 3 banners, position 7 shows 7 % 3 = 1, the second banner.
		int position = z_position %realCount;
		ViewHolder vh = (ViewHolder) convertView.getTag();
		Banner banner = getItem(position);
		UtilImage.setImage(mContext, plugRes, vh.img_banner, banner.getImgurl());
		return convertView;
	}
	

	private final class ViewHolder {
		public ImageView img_banner;
	}
}
