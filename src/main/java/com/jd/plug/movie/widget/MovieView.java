/*
 * Shows one movie's poster, details, like count and collapsible synopsis. The data is fetched on a
 * thread pool and applied through a Handler built on the thread that created the view. loadData
 * must be called first: it stores the resources, movie id and synopsis flag, inflates and wires
 * the layout once, then starts getMovie. An ACTION_MOVIE message fills the view through show or
 * falls back to noMovies, and message 1 applies a like toggle. OnMovieDateListener receives each
 * fetch result, with null on failure.
 */
package com.jd.plug.movie.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.models.Movie;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.service.MovieService;
import com.jd.plug.movie.utils.ThreadPoolFactory;
import com.jd.plug.movie.utils.UtilImage;
import com.jd.plug.movie.utils.Utils;
import com.weltetia.app.mall.plug.framework.open.tools.IPlugResources;

public class MovieView extends LinearLayout{
	
	private LinearLayout ll_moviemain;
	private TextView tv_mname;
	private TextView tv_grade;
	private TextView tv_releaseDate;
	private TextView tv_movieType;
	private TextView tv_director;
	private TextView tv_actors;
	private TextView tv_movieLength;
	private TextView tv_pingfen;
	private RelativeLayout ll_movieinfo;
	private ImageView iv_movie;
	private LoadingView wgt_loading_movie;
	private ImageView img_jt;
	private TextView tv_minfo;
	private LoadingDialog mLoadingDialog;
	
	private IPlugResources plugRes;
	/**
	 * Character cutoff for the collapsed synopsis; text longer than this gets the expand arrow and
	 * becomes tappable.
	 */
	private int length=46;
	/**
	 * True while the synopsis shows in full; each tap on ll_movieinfo flips it through
	 * expandMInfo.
	 */
	private boolean isExpand;
	private String movieinfo;
	private final int ACTION_MOVIE=3;
	private Movie movie;
	private String movieId;
	private Context mContext;
	private String deviceId;
	private boolean showMInfo;
	
	/**
	 * Poster address last loaded, kept so show() reloads the image only when the address changes.
	 */
	private String jdPicAddr;
	
	private OnMovieDateListener onMovieDateListener;
	
	public MovieView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		// Read once at construction and sent with both the movie fetch and the like requests.
		deviceId = Utils.getDeviceId(mContext);
	}
	
	public MovieView(Context context) {
		this(context, null);
	}

	public void loadData(IPlugResources _plugRes,String _movieId,boolean _showMInfo){
		movieId=_movieId;
		showMInfo=_showMInfo;
		plugRes = _plugRes;
		
		// A non-null mLoadingDialog marks init as done, so repeated loadData calls reuse the
		// inflated layout instead of adding a second copy.
		if(mLoadingDialog == null) init();
		// With an empty id nothing is fetched and the view stays as inflated.
		if(!Utils.isEmpty(movieId)){
			getMovie(movieId, deviceId);
		}
	}
	/**
	 * 初始化
	 */
	private void init(){

		mLoadingDialog = new LoadingDialog(mContext, plugRes);
		//布局
		addView(plugRes.inflate(mContext, R.layout.fragment_movie, null,false));
		tv_mname=(TextView)findViewById(R.id.tv_mname);
		tv_grade=(TextView)findViewById(R.id.tv_grade);
		tv_releaseDate=(TextView)findViewById(R.id.tv_releaseDate);
		tv_movieType=(TextView)findViewById(R.id.tv_movieType);
		tv_director=(TextView)findViewById(R.id.tv_director);
		tv_actors=(TextView)findViewById(R.id.tv_actors);
		tv_movieLength=(TextView)findViewById(R.id.tv_movieLength);
		iv_movie=(ImageView)findViewById(R.id.iv_movie);
		wgt_loading_movie=(LoadingView)findViewById(R.id.wgt_loading_movie);
		tv_pingfen=(TextView)findViewById(R.id.tv_pingfen);
		ll_movieinfo=(RelativeLayout)findViewById(R.id.ll_movieinfo);
		ll_moviemain=(LinearLayout)findViewById(R.id.ll_moviemain);
		img_jt=(ImageView)findViewById(R.id.img_jt);
		tv_minfo=(TextView)findViewById(R.id.tv_minfo);
		
		//影片简介点击处理
		ll_movieinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isExpand){
					expandMInfo(false);
				}else{
					expandMInfo(true);
				}
			}
		});
		
		//点赞
		tv_pingfen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays up until the handler receives message 1, which both the success
				// path and the exception path send.
				mLoadingDialog.show();
				ThreadPoolFactory.getInstance().execute(new Runnable() {
					public void run() {
						try{
							// The current like flag picks the request: 0 to unlike when already
							// liked, otherwise 1. If no movie has loaded, the resulting exception
							// is caught below and reported as a failed like.
							if(movie.isLikeFlag()){
								//取消点赞
								handler.obtainMessage(1, MovieService.likeMovie(movie.getMovieId(), deviceId, 0)).sendToTarget();
							}else{
								//点赞
								handler.obtainMessage(1, MovieService.likeMovie(movie.getMovieId(), deviceId, 1)).sendToTarget();
							}
						}catch(Exception e){
							e.printStackTrace();
							handler.obtainMessage(1,null).sendToTarget();
						}
					}
				});
			}
		});
	}
	
	/**
	 * 显示
	 */
	public void show(){
		wgt_loading_movie.setVisibility(View.GONE);
		ll_moviemain.setVisibility(View.VISIBLE);
		
		//海报
		if(Utils.isEmpty(jdPicAddr) || !jdPicAddr.equals(movie.getJdPicAddr())){
			jdPicAddr = movie.getJdPicAddr();
			UtilImage.setImage(mContext, plugRes, iv_movie, UtilImage.getImage(jdPicAddr));
		}
		tv_mname.setText(movie.getMovieName());
		// A grade of "0.0" is treated as no grade and left blank.
		if(Utils.isEmpty(movie.getGrade()) || movie.getGrade().equals("0.0")){
			tv_grade.setText("");
		}else{
			tv_grade.setText(movie.getGrade());
		}
		tv_releaseDate.setText(movie.getReleaseDate());
		tv_movieType.setText(movie.getMovieType());
		// The director is shortened to 15 characters and the actors to 31, both by
		// Utils.subString.
		tv_director.setText(Utils.subString(movie.getDirector(), 15));
		tv_actors.setText(Utils.subString(movie.getActors(), 31));
		if(movie.getMovieLength()>0){
			tv_movieLength.setText(movie.getMovieLength()+"分钟");
		}else{
			tv_movieLength.setText("未知");
		}
		Utils.setLikeNum(tv_pingfen, movie.getLike());
		if(movie.isLikeFlag()){
			setLikeIcon(R.drawable.img_xin_3);
		}else{
			setLikeIcon(R.drawable.img_xin1);
		}
		
		if(!Utils.isEmpty(movie.getMovieInfo())){
			// HTML is reduced to plain text and then indented by eight spaces that count toward
			// length. For example, a 40-character synopsis becomes 48 characters, exceeds 46, and
			// shows the arrow.
			movieinfo= Html.fromHtml(movie.getMovieInfo()).toString();
			movieinfo="        "+movieinfo;
			if(movieinfo.length()>length){
				img_jt.setVisibility(View.VISIBLE);
				ll_movieinfo.setClickable(true);
			}else{
				img_jt.setVisibility(View.GONE);
				// Text that fits cannot be expanded, so taps on it are switched off.
				ll_movieinfo.setClickable(false);
			}
			// Each load starts collapsed.
			expandMInfo(false);
			// showMInfo only controls visibility; the text is still prepared, so a later toggle
			// works.
			if(showMInfo){
				ll_movieinfo.setVisibility(View.VISIBLE);
			}else{
				ll_movieinfo.setVisibility(View.GONE);
			}
		}else{
			ll_movieinfo.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取影片信息
	 * @param movieId 影片id
	 * @param deviceId 手机设备id
	 */
	public void getMovie(final String movieId,final String deviceId){
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			public void run() {
				try {
					handler.obtainMessage(ACTION_MOVIE,MovieService.getMovieInfo(movieId,deviceId)).sendToTarget();
				} catch (Exception e) {
					// Any exception becomes a null payload, which the handler turns into the
					// no-data view.
					handler.obtainMessage(ACTION_MOVIE, null).sendToTarget();
				}
			}
		});
	}
	
	/**
	 * 没有影片信息时的显示
	 */
	private void noMovies(){
		ll_moviemain.setVisibility(View.GONE);
		ll_movieinfo.setVisibility(View.GONE);
		wgt_loading_movie.showNoData("没有找到该影片信息", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry tap repeats the fetch with the stored movie id and device id.
				getMovie(movieId, deviceId);
			}
		});
		if(onMovieDateListener != null) onMovieDateListener.getMovieData(null);
	}
	
	/**
	 * 展开影片简介
	 * @param _isExpand true：展开，false:合起
	 */
	public void expandMInfo(boolean _isExpand){
		isExpand = _isExpand;
		if(isExpand){
			tv_minfo.setText(movieinfo);
			img_jt.setImageResource(R.drawable.icon_jt_t);
		}else{
			// The collapsed form is the text cut to length characters; the arrow icon flips
			// between expanded and collapsed states.
			tv_minfo.setText(Utils.subString(movieinfo, length));
			img_jt.setImageResource(R.drawable.icon_jt_b);
		}
	}
	
	/**
	 * 设置点赞的左侧图标
	 */
	public void setLikeIcon(int rid){
		Drawable drawable= plugRes.getResources().getDrawable(rid);
		// setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
		// applied first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_pingfen.setCompoundDrawables(drawable, null, null, null);
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ACTION_MOVIE:
					if(msg.obj!=null){
						SerResult<Movie> r=(SerResult<Movie>)msg.obj;
						if(r.isSuccess() && r.getData()!=null){
							movie=r.getData();
							show();
							if(onMovieDateListener != null) onMovieDateListener.getMovieData(movie);
						}else{
							noMovies();
						}
					}else{
						noMovies();
					}
					break;
				
				case 0:
					// Message 0 only closes the dialog.
					mLoadingDialog.dismiss();
					break;
				
				//点赞结果
				case 1:
					mLoadingDialog.dismiss();
					if(msg.obj!=null){
						SerResult ret=(SerResult)msg.obj;
						if(ret.isSuccess()){
							// The count is adjusted from the number currently displayed rather
							// than refetched. For example, a shown "12" becomes 13 on a like, and
							// the flag flips to true so the next tap sends an unlike.
							if(movie.isLikeFlag()){
								//取消点赞
								int num = Utils.parseInt(tv_pingfen.getText().toString())-1; 
								Utils.setLikeNum(tv_pingfen, num);
								setLikeIcon(R.drawable.img_xin1);
								movie.setLikeFlag(false);
							}else{
								//点赞
								int num = Utils.parseInt(tv_pingfen.getText().toString())+1; 
								
								Utils.setLikeNum(tv_pingfen, num);
								setLikeIcon(R.drawable.img_xin_3);
								movie.setLikeFlag(true);
							}
						}else{
							Utils.toast(mContext, ret.getErrorMsg());
						}
					}else{
						Utils.toast(mContext, "点赞失败！");
					}
					break;
			}
		};
	};
	
	public void setOnMovieDateListener(
			OnMovieDateListener onMovieDateListener) {
		this.onMovieDateListener = onMovieDateListener;
	}



	/**
	 * Called with the loaded movie after a successful fetch, or with null when the fetch fails or
	 * returns no data.
	 */
	public interface OnMovieDateListener{
		void getMovieData(Movie movie);
	}
}
