/*
 * Supplies the home page movie strip, which loops like the banner carousel: the reported count is
 * endless and positions wrap onto the real movies. Each card shows a poster loaded through
 * UtilImage, a name shortened to 5, the grade and a format tag.
 */
package com.jd.plug.movie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.fragment.BaseFragment;
import com.jd.plug.movie.models.Movie;
import com.jd.plug.movie.utils.UtilImage;
import com.jd.plug.movie.utils.Utils;
import com.weltetia.app.mall.plug.framework.open.tools.IPlugResources;

import java.util.List;

/** 首页电影列表  **/
public class HomeMoviesAdapter extends ArrayAdapter<Movie> {

	private Context mContext;
	private int realCount;
	private BaseFragment baseFragment;
	private IPlugResources plugRes;

	public HomeMoviesAdapter(Context context,
			BaseFragment baseFragment,
			IPlugResources plugRes, List<Movie> list) {
		super(context, 0, list);
		mContext = context;
		this.plugRes = plugRes;
		this.baseFragment = baseFragment;
		// Fixed at construction and used as the modulo in getView, so movies added to the list
		// later are not reached.
		realCount = list.size();
	}

	@Override
	public int getCount() {
		// The endless count lets scrolling continue past the last movie, and getView maps each
		// position back.
		return Integer.MAX_VALUE;
	}

	@Override
	public View getView(int z_position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = plugRes.inflate(this.mContext, R.layout.item_homemovie, null, false);
			ViewHolder vh = new ViewHolder();
			vh.img_movie = (ImageView) convertView.findViewById(R.id.img_movie);
			vh.tv_mname = (TextView) convertView.findViewById(R.id.tv_mname);
			vh.tv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
			vh.tv_tmplatetype = (TextView) convertView.findViewById(R.id.tv_tmplatetype);
			vh.btn_buy = (ImageView) convertView.findViewById(R.id.btn_buy);
			convertView.setTag(vh);
		}
		
		// With 4 movies, position 10 binds movie 10 % 4 = 2.
		int position = z_position %realCount;
		final ViewHolder vh = (ViewHolder) convertView.getTag();
		final Movie movie = getItem(position);
		// The picture address goes through UtilImage.getImage before the image is loaded.
		UtilImage.setImage(mContext, plugRes, vh.img_movie, UtilImage.getImage(movie.getJdPicAddr()));
		vh.tv_mname.setText(Utils.subString(movie.getMovieName(), 5));
		vh.tv_grade.setText(movie.getGrade());
		// Format codes are strings: "1" is 2D, "2" is 3D, and "3" and "4" both show IMAX. Anything
		// else blanks the tag. Calling equals on the literal makes a null code fall to the blank
		// case without throwing.
		if ("1".equals(movie.getTmplateType())) {
			vh.tv_tmplatetype.setText("2D");
		} else if ("2".equals(movie.getTmplateType())) {
			vh.tv_tmplatetype.setText("3D");
		} else if ("3".equals(movie.getTmplateType())
				|| "4".equals(movie.getTmplateType())) {
			vh.tv_tmplatetype.setText("IMAX");
		} else {
			vh.tv_tmplatetype.setText("");
		}

		return convertView;
	}

	private final class ViewHolder {
		public ImageView img_movie;
		public TextView tv_mname;
		public TextView tv_grade;
		public TextView tv_tmplatetype;
		public ImageView btn_buy;
	}
}
