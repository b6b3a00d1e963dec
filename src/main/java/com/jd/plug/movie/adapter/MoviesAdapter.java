/*
 * Binds movies to list rows with a poster, name, director and actors, each text shortened by
 * Utils.subString. A flag fixed at construction picks what the grade slot shows: the grade for
 * films now showing, or else a like count with a suffix.
 */
package com.jd.plug.movie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.models.Movie;
import com.jd.plug.movie.utils.UtilImage;
import com.jd.plug.movie.utils.Utils;
import com.weltetia.app.mall.plug.framework.open.tools.IPlugResources;

import java.util.List;

/** 电影列表  **/
public class MoviesAdapter extends ArrayAdapter<Movie> {

	private Context mContext;
	private IPlugResources plugRes;
    /**
     * Set only in the constructor, so switching between the two modes needs a new adapter.
     */
    private boolean isNow;

	public MoviesAdapter(Context context, IPlugResources plugRes,List<Movie> list,boolean _isNow) {
		super(context, 0, list);
		mContext = context;
        isNow = _isNow;
		this.plugRes = plugRes;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = plugRes.inflate(this.mContext, R.layout.item_movie, null, false);
			ViewHolder vh = new ViewHolder();
			vh.iv_movie = (ImageView) convertView.findViewById(R.id.iv_movie);
			vh.tv_mname = (TextView) convertView.findViewById(R.id.tv_mname);
			vh.tv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
			vh.tv_director = (TextView) convertView.findViewById(R.id.tv_director);
			vh.tv_actors = (TextView) convertView.findViewById(R.id.tv_actors);
			convertView.setTag(vh);
		}
		final ViewHolder vh = (ViewHolder) convertView.getTag();
		final Movie movie = getItem(position);
        vh.tv_mname.setText(Utils.subString(movie.getMovieName(),12));
		vh.tv_director.setText(Utils.subString(movie.getDirector(),13));
		vh.tv_actors.setText(Utils.subString(movie.getActors(),26));
        // The same label serves both modes, so each bind rewrites it fully and a reused row keeps
        // nothing from the previous mode.
        if(isNow){
            vh.tv_grade.setText(movie.getGrade());
        }
        else{
            Utils.setLikeNum(vh.tv_grade,movie.getLike() );
            // Appended after setLikeNum, so the suffix follows whatever that call wrote into the
            // label.
            vh.tv_grade.append("赞");
        }

		UtilImage.setImage(mContext, plugRes, vh.iv_movie, UtilImage.getImage(movie.getJdPicAddr()));

		return convertView;
	}

	private final class ViewHolder {
		public ImageView iv_movie;
		public TextView tv_mname;
		public TextView tv_grade;
		public TextView tv_director;  //导演
		public TextView tv_actors;  //演员
	}

}
