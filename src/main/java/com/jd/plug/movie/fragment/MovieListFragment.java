/*
 * Shows a list of movies for either the now-showing tab or the coming-soon tab. The list is loaded
 * off the main thread through MovieService and handed back through a Handler. Movies are fetched
 * for a cinema passed in the arguments, or for the current city when no cinema is given. Tapping a
 * movie opens the ticket screen when a cinema is known and the tab is now-showing, and the cinema
 * list otherwise. playType is the shared state: getMovies sets it, the handler drops replies
 * tagged with another tab, and switchMovieList sets it when its slide animation ends, before a
 * refresh.
 */
package com.jd.plug.movie.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.adapter.MoviesAdapter;
import com.jd.plug.movie.models.Cinema;
import com.jd.plug.movie.models.Movie;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.service.MovieService;
import com.jd.plug.movie.utils.App;
import com.jd.plug.movie.utils.ThreadPoolFactory;
import com.jd.plug.movie.utils.Utils;
import com.jd.plug.movie.widget.LoadingView;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshBase;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshListView;

import java.util.List;

public class MovieListFragment extends BaseFragment implements OnClickListener {

	private LoadingView wgt_loading_list;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private TextView tv_now, tv_will, tv_tabpre;

	private LinearLayout ll_cinema;
	private TextView tv_cname, tv_caddress;
	/**
	 * Cinema from the "cinemainfo" argument. When it is null, movies are fetched by the current
	 * city and taps always lead to the cinema list.
	 */
	private Cinema cinema;
	/**
	 * Last list delivered by a successful load; item clicks index into it directly.
	 */
	private List<Movie> list;
	/**
	 * Stays null until the first non-empty result, so the full loading view is shown only until a
	 * list has appeared, not on later refreshes.
	 */
	private MoviesAdapter mMoviesAdapter;
	
	/**
	 * Tab codes sent as arg1 of result messages and passed on to MovieService and to
	 * CinemaListFragment as "playType".
	 */
	private final int TYPE_WILL = 2, TYPE_NOW = 1;
	private int playType = TYPE_NOW;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_movielist;
	}

	@Override
	public void initViews(View sourceView) {

		tv_tabpre = (TextView) sourceView.findViewById(R.id.tv_tabpre);
		// Setting even a null listener marks the sliding indicator clickable, so taps on it are
		// consumed with no action.
		tv_tabpre.setOnClickListener(null);
		tv_now = (TextView) sourceView.findViewById(R.id.tv_now);
		tv_now.setOnClickListener(this);
		tv_will = (TextView) sourceView.findViewById(R.id.tv_will);
		tv_will.setOnClickListener(this);
		ll_cinema = (LinearLayout) sourceView.findViewById(R.id.ll_cinema);
		tv_cname = (TextView) sourceView.findViewById(R.id.tv_cname);
		tv_caddress = (TextView) sourceView.findViewById(R.id.tv_caddress);
		wgt_loading_list = (LoadingView) sourceView.findViewById(R.id.wgt_loading_list);
		mPullToRefreshListView = (PullToRefreshListView) sourceView.findViewById(R.id.mPullToRefreshListView);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMovies(playType);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up only ends its own refresh and keeps the footer enabled; no further pages
				// are loaded.
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setHasMoreData(true);
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mListView.setDividerHeight(20);
		mListView.setScrollingCacheEnabled(false);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setCacheColorHint(plugRes.getColor(R.color.transparent));
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				Movie movie = list.get(position);
				// Ticket selection needs both a cinema and a now-showing movie. Coming-soon
				// movies, or a city-wide list, go to the cinema list, which also receives the tab
				// type.
				if ( cinema!=null && playType == TYPE_NOW ) {
					MovieTicketsFragment fm = new MovieTicketsFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("cinemainfo", cinema);
					bundle.putString("movieId", movie.getMovieId());
					fm.setArguments(bundle);
					replaceFragment(android.R.id.primary, fm, true);
				} else {
					CinemaListFragment fm_cinemas = new CinemaListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("movieId", movie.getMovieId());
					bundle.putInt("playType", playType);
					fm_cinemas.setArguments(bundle);
					replaceFragment(android.R.id.primary, fm_cinemas, true);
				}
			}
		});
	}

	@Override
	public void setViewData() {
		
		Bundle bundle = getArguments();
		if ( bundle != null ) {
			cinema = (Cinema)bundle.getSerializable("cinemainfo");
			if ( cinema != null ) {
				ll_cinema.setVisibility(View.VISIBLE);
				tv_cname.setText(cinema.getCinemaName());
				tv_caddress.setText(cinema.getAddress());
			}
		}
		
		// The first load is always the now-showing tab, matching the initial value of playType.
		getMovies(TYPE_NOW);
	}

	private void getMovies(int type) {
		if (mMoviesAdapter == null)
			wgt_loading_list.showLoading("");
		// playType is stored before the task runs; the reply carries the tab it was asked for.
		playType = type;
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// For example, with a cinema argument the cinema's id is sent; without one,
					// App.curCity's id is used.
					if ( cinema != null ) {
						handler.obtainMessage(1, type, 0, MovieService.getMovies(cinema.getCinemaId(), type)).sendToTarget();
					} else {
						// 获取电影列表
						handler.obtainMessage(1, type, 0, MovieService.getMovies(App.curCity.getCityId(), type)).sendToTarget();
					}
				} catch (Exception e) {
					// A failure posts two messages. The first is a result with null data, so the
					// tab shows its retry view. The second carries the exception for doException.
					// The first is dropped if the tab changed meanwhile.
					handler.obtainMessage(1, type, 0, null).sendToTarget();
					handler.obtainMessage(0, e).sendToTarget();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				doException(msg.obj, mPullToRefreshListView, null);
				break;
			case 1:
				// A reply for a tab that is no longer shown is dropped.
				if (msg.arg1 != playType) break;
				PullDownRefreshComplete(mPullToRefreshListView, wgt_loading_list);
				if (msg.obj != null) {
					SerResult<List<Movie>> serResult = (SerResult<List<Movie>>) msg.obj;
					if (serResult.isSuccess()) {
						if (!Utils.isEmptyList(serResult.getData())) {
							mPullToRefreshListView.setVisibility(View.VISIBLE);
							wgt_loading_list.setVisibility(View.GONE);
							list = serResult.getData();
							// A new adapter is built for each result instead of updating the old
							// one. The boolean tells it whether the list is now-showing.
							mMoviesAdapter = new MoviesAdapter(mContext, plugRes, list, playType == TYPE_NOW);
							mListView.setAdapter(mMoviesAdapter);
						} else {
							// An empty list, a failed result and a null reply all end in the same
							// no-data view.
							noMoviesData();
						}
					} else {
						noMoviesData();
					}
				} else {
					noMoviesData();
				}
				break;
			}
		}
	};

	/** 无数据的显示 */
	public void noMoviesData() {
		// Retry reloads whichever tab is current at the moment of the tap.
		wgt_loading_list.showNoData("没有找到您需要的电影，请点击重试", new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getMovies(playType);
			}
		});
		mPullToRefreshListView.setVisibility(View.GONE);
	}
	
	/** 切换电影列表 */
	private void switchMovieList(int rid){
		// Tapping the tab that is already active does nothing: no animation and no reload.
		if ( (playType==TYPE_NOW&&rid == R.id.tv_now) ||
				(playType==TYPE_WILL&&rid == R.id.tv_will) ) return;
		float start = 0, end = 0;
		int time = 300;
		start = 0.0f;
		// Switching to coming-soon slides the indicator from 0 to 1.0 of its own width, to the
		// right. Switching to now-showing slides it from 0 to -1.0, to the left, over 300 ms.
		end = 1.0f;
		if ( rid == R.id.tv_now ) {
			start = 0.0f;
			end = -1.0f;
		}
		Animation tan = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, start, Animation.RELATIVE_TO_SELF,
				end, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		tan.setDuration(time);
		tan.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The translation only moves the drawing. Clearing it and then changing the
				// gravity places the indicator for good: left for now-showing, right for
				// coming-soon.
				tv_tabpre.clearAnimation();
				FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) tv_tabpre.getLayoutParams();
				if ( rid == R.id.tv_now ) {
					params1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					tv_now.setTextColor(plugRes.getResources().getColor(R.color.font_title_black));
					tv_will.setTextColor(plugRes.getResources().getColor(R.color.font_gray));
					// playType is set before doPullRefreshing, so a reload through the pull-down
					// listener asks for the new tab.
					playType = TYPE_NOW;
					mPullToRefreshListView.doPullRefreshing(true, 500);
				} else {
					params1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					tv_will.setTextColor(plugRes.getResources().getColor(R.color.font_title_black));
					tv_now.setTextColor(plugRes.getResources().getColor(R.color.font_gray));
					playType = TYPE_WILL;
					mPullToRefreshListView.doPullRefreshing(true, 500);
				}
				tv_tabpre.setLayoutParams(params1);
			}
		});
		tv_tabpre.startAnimation(tan);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_now:
			switchMovieList(R.id.tv_now);
			break;
		case R.id.tv_will:
			switchMovieList(R.id.tv_will);
			break;
		}
	}
}
