/*
 * Builds the home screen of the movie plugin: a city label, a banner carousel, a cyclic movie
 * gallery and a list of recommended cinemas, all inside one pull-to-refresh scroll view.
 * setViewData first fills these views from cached service results, then a pull-down refresh either
 * locates the user's city (the first time, while refreshCity is true) or refetches banners, movies
 * and cinemas. Each fetch runs on the ThreadPoolFactory pool and posts its SerResult to the
 * handler under an ACTION_ code, and the handler updates views or shows a retry state; code 0
 * carries an exception. The chosen city lives in App.curCity, which the movie request reads, so
 * locating must finish before getData. A timer drives banner auto-scroll, started in onResume and
 * stopped in onPause, and a broadcast receiver lets another screen switch the city.
 */
package com.jd.plug.movie.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.adapter.CinemasAdapter;
import com.jd.plug.movie.adapter.HomeMoviesAdapter;
import com.jd.plug.movie.adapter.MPagerAdapter;
import com.jd.plug.movie.models.Banner;
import com.jd.plug.movie.models.Cinema;
import com.jd.plug.movie.models.City;
import com.jd.plug.movie.models.Movie;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.service.CinemaService;
import com.jd.plug.movie.service.DataService;
import com.jd.plug.movie.service.MovieService;
import com.jd.plug.movie.service.UserService;
import com.jd.plug.movie.utils.App;
import com.jd.plug.movie.utils.LogUtil;
import com.jd.plug.movie.utils.ThreadPoolFactory;
import com.jd.plug.movie.utils.TimerListener;
import com.jd.plug.movie.utils.TimerListener.OnTimerListener;
import com.jd.plug.movie.utils.UtilImage;
import com.jd.plug.movie.utils.Utils;
import com.jd.plug.movie.widget.LinearLayoutForListView;
import com.jd.plug.movie.widget.LoadingView;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshBase;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshScrollView;
import com.weltetia.app.mall.plug.framework.open.PlugHelper;
import com.weltetia.app.mall.plug.framework.open.mall.MallHelper;
import com.weltetia.app.mall.plug.framework.open.mall.PlugHttpError;
import com.weltetia.app.mall.plug.framework.open.mall.PlugHttpListener;
import com.weltetia.app.mall.plug.framework.open.mall.PlugHttpSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
@SuppressLint("HandlerLeak")
public class HomeFragment extends BaseFragment implements OnClickListener {

	/**
	 * Its inner ScrollView holds all home content, and its pull-down listener is where every
	 * reload starts.
	 */
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private LinearLayoutForListView mListView;

	// 变量
	private boolean refreshCity = true;// 是否需要请求城市信息
	/**
	 * Written by the location worker thread and copied into App on ACTION_CITY; a value of exactly
	 * 0 counts as not yet known.
	 */
	private double lat;
	private double lng;
	/**
	 * Assigned only in initViews and passed to every cinema request.
	 */
	private String pin;

	// 控件
	private TextView tv_btn_location;
	private ImageButton btn_ucenter;
	private LoadingView wgt_loading_movies;
	private LoadingView wgt_loading_cinemas;
	/*
	 * 电影模块 介绍：电影以一个循环的Gallery显示，每部电影都有点击事件，
	 * 这些点击事件都会跳到根据 电影查影院列表页。如果没有数据，就直接显示没有数据的空白图片即可
	 */
	public Gallery gallery_movies;
	private HomeMoviesAdapter adapter_movies;
	/**
	 * Backs the gallery; click positions are mapped back into it modulo its size.
	 */
	private List<Movie> list_movies;
	private ImageButton btn_allmovies;

	/*
	 * 水平刷轮播图
	 */
	private ViewPager vp_banners;
	private List<Banner> list_banners;
	/**
	 * Ticks post ACTION_SCROLLBANNERS; the handler decides whether the carousel actually moves.
	 */
	private TimerListener timerListener;

	/*
	 * 影院模块 介绍：影院显示列表 点击事件：点击影院条目跳转影院排期电影列表，点击更多影院跳转热门影院列表
	 */
	private LinearLayout ll_morecinema;
	private ImageButton btn_morecinema;
	private List<Cinema> list_cinemas;
	private CinemasAdapter mCinemasAdapter;
	private HomeReceiver mHomeReceiver;

	/*
	 * 定时器
	 */
	private int autoScrollCount = 1;// 轮播图自动滚动计数，触摸轮播图时归零
	/**
	 * Codes shared by the worker threads and the handler; the code 0 is used for exceptions.
	 */
	private final static int ACTION_BANNERS = 1;// 获取轮播图信息
	private final static int ACTION_MOVIES = 2;// 获取电影列表
	private final static int ACTION_CINEMAS = 3;// 获取影院列表
	private final static int ACTION_CITY = 4;// 根据经纬度获取城市信息
	private final static int ACTION_MSG = 5;
	private final static int ACTION_SCROLLBANNERS = 6;// 轮播图定时循环

	@Override
	public int getLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	public void initViews(View view) {

		pin = App.getPin();

		// 开启首页广播
		mHomeReceiver = new HomeReceiver();
		IntentFilter filter_home = new IntentFilter("HomeFragment");
		// Listens for the "HomeFragment" action; the matching unregister is in onDestroyView, so
		// registration and removal stay paired per view.
		mContext.registerReceiver(mHomeReceiver, filter_home);

		// 控件
		tv_btn_location = (TextView) view.findViewById(R.id.tv_btn_location);
		btn_ucenter = (ImageButton) view.findViewById(R.id.btn_ucenter);
		btn_ucenter.setOnClickListener(this);
		tv_btn_location.setOnClickListener(this);

		mPullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.mPullToRefreshScrollView);
		mPullToRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// refreshCity is true only until getCityByLoc runs, so only the first pull
						// relocates the user; later pulls reload content for the current city.
						if (refreshCity) {
							getCityByLoc();//根据经纬度获取城市
						} else {
							getData();//获取首页数据
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
		ScrollView mScrollView = mPullToRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);

		// The home content is inflated through plugRes and becomes the ScrollView's only child.
		View vi = plugRes.inflate(mContext, R.layout.inculde_home, null, false);
		mScrollView.addView(vi);
		btn_allmovies = (ImageButton) vi.findViewById(R.id.btn_allmovies);// 全部电影
		btn_allmovies.setOnClickListener(this);
		// 影片展示
		gallery_movies = (Gallery) vi.findViewById(R.id.gallery_movies);
		gallery_movies.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				if (!Utils.isEmptyList(list_movies)) {
					// Example: with 3 movies, gallery position 301 maps to index 1.
					int index = position % list_movies.size();
					CinemaListFragment fm_cinemas = new CinemaListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("movieId", list_movies.get(index)
							.getMovieId());
					fm_cinemas.setArguments(bundle);
					replaceFragment(android.R.id.primary, fm_cinemas, true);
				}
			}
		});

		// 轮播图
		vp_banners = (ViewPager) vi.findViewById(R.id.vp_banners);
		vp_banners.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch resets the counter so the next timer tick does not turn the page;
				// returning false leaves the event to the ViewPager, so swiping still works.
				autoScrollCount = 0;
				return false;
			}
		});

		ll_morecinema = (LinearLayout) vi.findViewById(R.id.ll_morecinema);
		ll_morecinema.setOnClickListener(this);
		btn_morecinema = (ImageButton) vi.findViewById(R.id.btn_morecinema);
		btn_morecinema.setOnClickListener(this);
		mListView = (LinearLayoutForListView) vi.findViewById(R.id.lv_cinemas);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				if (!Utils.isEmptyList(list_cinemas)) {
					// Positions index list_cinemas directly; the list is not cyclic like the
					// gallery.
					Cinema cinema = list_cinemas.get(position);
					MovieListFragment fm = new MovieListFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("cinemainfo", cinema);
					fm.setArguments(bundle);
					replaceFragment(android.R.id.primary, fm, true);
				}
			}
		});

		wgt_loading_movies = (LoadingView) view
				.findViewById(R.id.wgt_loading_movies);
		wgt_loading_cinemas = (LoadingView) view
				.findViewById(R.id.wgt_loading_cinemas);

		// Interval value 5000 is handed to TimerListener; the timer is started only once more than
		// one banner is shown.
		timerListener = new TimerListener(5000);
		timerListener.setOnTimerListener(new OnTimerListener() {

			@Override
			public void run() {
				// The tick only posts a message, so the page change itself happens in the handler.
				if (!Utils.isEmptyList(list_banners)) {
					LogUtil.log_msg("11www");
					handler.sendEmptyMessage(ACTION_SCROLLBANNERS);
				}
			}
		});
	}

	@Override
	public void setViewData() {

		// Only cached data is shown here; fresh data arrives later through setCacheData's refresh
		// or through getCityByLoc.
		setCacheData();

	}

	// ==============================数据交互===============================
	/**
	 * 设置缓存数据
	 */
	private void setCacheData() {
		try {
			// The true flag selects cached results, which the refresh path requests with false;
			// lng and lat still hold whatever values they have, 0 before any location run.
			SerResult<City> serCity = DataService.getCityByLoc(lng, lat, true);
			// The cached lists below are kept per city: read them for the cached city.
			if (serCity != null) App.curCity = serCity.getData();
			SerResult<List<Banner>> serBanners = DataService.getBanners(true);
			SerResult<List<Movie>> serMovies = MovieService.getHomeMovies(
					App.curCity.getCityId(), true);
			SerResult<List<Cinema>> serCinemas = CinemaService
					.getHomeCinemas(pin, true);

			// All four cached results are needed; if any is missing, the screen starts from
			// locating and fetches everything again.
			if (serCity == null || serBanners == null || serMovies == null
					|| serCinemas == null) {
				getCityByLoc();
			} else {
				setCityInfo(serCity.getData());// 设置城市信息
				setBannersView(serBanners);// 设置轮播图
				setMoviesData(serMovies);// 设置热门电影
				setCinemasView(serCinemas);// 设置推荐影院
				// Triggers a pull refresh, which reaches the listener set in initViews and
				// replaces the cached content with fresh data.
				mPullToRefreshScrollView.doPullRefreshing(true, 500);
			}
		} catch (Exception e) {
			// Any exception while reading the cache takes the same path as a missing cache.
			getCityByLoc();
		}
	}

	/**
	 * 获取首页数据
	 */
	private void getData() {
		// The three requests run in parallel and their results can reach the handler in any order;
		// only the cinemas result ends the refresh indicator.
		getBanners();// 获取首页banner
		getMovies();// 获取首页热门电影
		getCinemas();// 获取推荐影院
	}

	// ==============获取广告信息==============
	private void getBanners() {
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					handler.obtainMessage(ACTION_BANNERS,
							DataService.getBanners(false)).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(0, e).sendToTarget();
				}
			}
		});
	}

	// ==============热门电影列表==============
	private void getMovies() {
		// 正在获取电影列表条
		if (adapter_movies == null || adapter_movies.getCount() == 0) {
			// The loading view appears only when nothing is displayed yet, so a refresh keeps the
			// current posters visible.
			wgt_loading_movies.showLoading("正在加载热门电影...");
		}
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// App.curCity is read on the worker thread, so the request uses whichever city
					// was set last by ACTION_CITY, the receiver or the cache.
					handler.obtainMessage(
							ACTION_MOVIES,
							MovieService.getHomeMovies(App.curCity.getCityId(),
									false)).sendToTarget();
				} catch (Exception e) {
					// The null result is posted first so the handler swaps the loading view for
					// the retry state; the exception then goes to case 0.
					handler.obtainMessage(ACTION_MOVIES, null).sendToTarget();
					handler.obtainMessage(0, e).sendToTarget();
				}
			}
		});
	}

	/**
	 * 处理电影
	 * 
	 * @param serResult
	 */
	private void setMoviesData(SerResult<List<Movie>> serResult) {
		btn_allmovies.setVisibility(View.VISIBLE);
		gallery_movies.setVisibility(View.VISIBLE);
		wgt_loading_movies.setVisibility(View.GONE);

		list_movies = serResult.getData();
		adapter_movies = new HomeMoviesAdapter(mContext, this, plugRes,
				list_movies);
		gallery_movies.setAdapter(adapter_movies);
		// Starts the selection far into the gallery; with 4 movies it selects position 400, which
		// maps back to index 0.
		gallery_movies.setSelection(list_movies.size() * 100);
	}

	/**
	 * 没有热门电影
	 */
	private void noMoviesData() {
		btn_allmovies.setVisibility(View.GONE);
		gallery_movies.setVisibility(View.GONE);
		// Clicking the empty state reruns getMovies, which shows the loading text again because
		// the adapter is empty or missing.
		wgt_loading_movies.showNoData("没有找到推荐的电影，请点击重试",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						getMovies();
					}
				});
	}

	// ==============推荐影院列表==============
	private void getCinemas() {
		if (Utils.isEmptyList(list_cinemas)) {
			// As with movies, loading text is shown only when no cinemas are displayed.
			wgt_loading_cinemas.showLoading("正在加载推荐影院");
		}
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					handler.obtainMessage(ACTION_CINEMAS,
							CinemaService.getHomeCinemas(pin, false))
							.sendToTarget();
				} catch (Exception e) {
					// A null result makes the handler end the refresh and show the cinema retry
					// state even when the request threw.
					handler.obtainMessage(ACTION_CINEMAS, null).sendToTarget();
					handler.obtainMessage(0, e).sendToTarget();
				}
			}
		});
	}

	private void setCinemasView(SerResult<List<Cinema>> serResult) {
		mListView.setVisibility(View.VISIBLE);
		ll_morecinema.setVisibility(View.VISIBLE);
		wgt_loading_cinemas.setVisibility(View.GONE);

		// Rebuilds the adapter on each result instead of updating the old one.
		list_cinemas = serResult.getData();
		mCinemasAdapter = new CinemasAdapter(mContext, plugRes, list_cinemas);
		mListView.setAdapter(mCinemasAdapter);
		ll_morecinema.setVisibility(View.VISIBLE);
	}

	/**
	 * 没有推荐影院
	 */
	private void noCinemasData() {
		ll_morecinema.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		wgt_loading_cinemas.showNoData("没有找到推荐的影院，请点击重试",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						getCinemas();
					}
				});
	}

	// ==================================定位相关==================================================
	/**
	 * 根据经纬度获取城市
	 */
	private void getCityByLoc() {
		Utils.toast(mContext, "定位中...");
		// Cleared before the worker starts, so a pull made while locating already goes to getData.
		refreshCity = false;
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					lng = PlugHelper.getPlugCommonTool().getLongitudeDB();
					lat = PlugHelper.getPlugCommonTool().getLatitudeDB();
					int times = 0;
					LogUtil.log_msg("lng:" + lng + "/" + "lat:" + lat);
					// Polls when either coordinate is still 0: up to 5 more reads, each followed
					// by a 1500 ms sleep, about 7.5 s in all; after the fifth it posts ACTION_MSG
					// and leaves the loop.
					while (lng == 0 || lat == 0) {
						if (times == 5) {
							handler.obtainMessage(ACTION_MSG, "未能获取到您的位置信息").sendToTarget();
							break;
						} else {
							times++;
							lng = PlugHelper.getPlugCommonTool().getLongitudeDB();
							lat = PlugHelper.getPlugCommonTool().getLatitudeDB();
							try {
							LogUtil.log_stat("请求位置"+Utils.formatDate(Utils.getNow(), "mm:ss"));
							Thread.sleep(1500);
							} catch (Exception e) {
							}
						}
					}
					// The city request is sent even when the coordinates are still 0, and its
					// result always reaches ACTION_CITY.
					handler.obtainMessage(ACTION_CITY,
							DataService.getCityByLoc(lng, lat, false))
							.sendToTarget();
				} catch (Exception e) {
					// A null result still lets ACTION_CITY restore the city label and start
					// getData.
					handler.obtainMessage(ACTION_CITY, null).sendToTarget();
					handler.obtainMessage(0, e).sendToTarget();
				}
			}
		});
		//已登录时获取京豆数量
		if(!Utils.isEmpty(App.getPin())){
			// The retry counter is reset on each location run, so every run allows its own
			// retries.
			getjdtimes = 0;
			getJingdouData();
		}
		
	}

	/**
	 * Counts retries of the bean request made by getJingdouData while the reported amount is 0.
	 */
	int getjdtimes = 0;

	public void getJingdouData() {

		// 初始化Http配置
		PlugHttpSetting httpSetting = new PlugHttpSetting();

		// Sends the newUserInfo request with the logged-in user's info as JSON parameters; the
		// answer arrives in the listener below.
		httpSetting.setFunctionId("newUserInfo");// 必要配置
		httpSetting.setJsonParams(MallHelper.getMallCoreAbler()
				.getLoginUserInfo());
		PlugHttpListener listener = new PlugHttpListener() {

			@Override
			public void onStart() {
				Log.d("abc", "onStart() -->>  ");
			}

			@Override
			public void onProgress(int max, int progress) {
				Log.d("abc", "onProgress() -->>  ");
			}

			@Override
			public void onError(PlugHttpError error) {
				Log.d("abc", "onError() -->>  ");
			}

			@Override
			public void onEnd(JSONObject jsonObject) {
				Log.d("abc", "onEnd() -->> jsonObject = " + jsonObject);

				try {
					// Scans the labels array and uses only the first label whose name contains the
					// bean word.
					JSONArray jsonArray = jsonObject.getJSONArray("labels");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						String name = object.getString("name");
						
						if (!TextUtils.isEmpty(name) && name.contains("京豆")){
							long amount = object.getLong("amount");
							// 京豆为0时最多重新获取两次
							if (amount == 0&&getjdtimes!=2) {
								LogUtil.log_msg("第"+getjdtimes+"次获取京豆");
								getjdtimes++;
								getJingdouData();
								return;
							}
							// Stored only when non-zero or when retries are used up; other labels
							// are never read.
							App.jdouNum = amount;
							break;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};

		httpSetting.setHttpListener(listener);

		MallHelper.getMallCoreAbler().request(httpSetting);
	}

	/**
	 * 设置轮播图
	 * 
	 * @param serResult
	 */
	private void setBannersView(SerResult<List<Banner>> serResult) {
		vp_banners.setVisibility(View.VISIBLE);
		// One page is inflated per banner, in list order, each with its own click action.
		list_banners = serResult.getData();
		// setting data
		List<View> viewlist = new ArrayList<View>();
		for (int i = 0; i < list_banners.size(); i++) {
			final Banner banner = list_banners.get(i);
			View convertView = plugRes.inflate(mContext,
					R.layout.item_banner, null, false);
			ImageView img_banner = (ImageView) convertView
					.findViewById(R.id.img_banner);
			UtilImage.setImage(mContext, plugRes, img_banner,
					banner.getImgurl());
			img_banner.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					/*
					 * 如果banner类型为1时，则链接为html，
					 * 如果banner类型为2，则链接为电影ID，如果banner化类型为3时，则暂时没有链接
					 */
					if (banner.getType().equals("1")) {
						WebFragment fm = new WebFragment();
						Bundle bundle = new Bundle();
						bundle.putSerializable("url", banner.getUrl());
						fm.setArguments(bundle);
						replaceFragment(android.R.id.primary, fm, true);
					} else if (banner.getType().equals("2")) {
						// A type 2 banner sends its url field as the movieId argument, the same
						// key a gallery click uses.
						String id = banner.getUrl();
						CinemaListFragment fm_cinemas = new CinemaListFragment();
						Bundle bundle = new Bundle();
						bundle.putString("movieId", id);
						fm_cinemas.setArguments(bundle);
						replaceFragment(android.R.id.primary, fm_cinemas, true);
					} else if (banner.getType().equals("3")) {

					}

				}
			});
			viewlist.add(convertView);
		}
		MPagerAdapter ada = new MPagerAdapter(viewlist);
		vp_banners.setAdapter(ada);
		// A single banner gets no timer; onResume checks the same condition.
		if (list_banners.size() > 1) {
			timerListener.startTimer();
		}
	}

	// =========================================点击事件================================
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_location:
			CitysFragment fragment = new CitysFragment();
			replaceFragment(android.R.id.primary, fragment, true);
			break;
		case R.id.btn_ucenter:
			// The runnable passed to login opens the order list.
			UserService.login((Activity) mContext, new Runnable() {

				@Override
				public void run() {
					OrderListFragment orderl = new OrderListFragment();
					replaceFragment(android.R.id.primary, orderl, true);
				}
			});
			break;
		case R.id.btn_allmovies:
			MovieListFragment mfragment = new MovieListFragment();
			replaceFragment(android.R.id.primary, mfragment, true);
			break;
		case R.id.ll_morecinema:
		// The whole "more cinemas" row and its button both open the same cinema list.
		case R.id.btn_morecinema:
			CinemaListFragment cfragment = new CinemaListFragment();
			replaceFragment(android.R.id.primary, cfragment, true);
			break;
		default:
			break;
		}
	}

	// ===============生命周期方法，主要为开关计时器===============
	@Override
	public void onPause() {
		super.onPause();
		// Stops auto-scroll while the fragment is not visible; onResume restarts it.
		timerListener.stopTimer();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the receiver registered in initViews.
		mContext.unregisterReceiver(mHomeReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts auto-scroll only when more than one banner is loaded, matching setBannersView.
		if (!Utils.isEmptyList(list_banners) && list_banners.size() > 1) {
			timerListener.startTimer();
		}
	}

	// ==========================广播===========================
	public class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a broadcast carrying a "curcity" extra changes the city; others are ignored.
			if(intent.getSerializableExtra("curcity") != null){
			setCityInfo((City) intent.getSerializableExtra("curcity"));
			// The refresh reloads banners, movies and cinemas for the new city once refreshCity is
			// false.
			mPullToRefreshScrollView.doPullRefreshing(true, 500);
			}
		}
	}

	// =======================handler回调==============================
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Messages are handled on the thread that created the handler, so view changes from
			// worker results happen here.
			case ACTION_CITY://获取城市信息
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					SerResult<City> serResult = (SerResult<City>) msg.obj;
					if (serResult.isSuccess()) {
						if (serResult.getData() != null) {
							City city = serResult.getData();
							App.curCity = city;
							App.lng = lng;
							App.lat = lat;
							Utils.toast(mContext, "定位成功！");
						} else {
							Utils.toast(mContext, "没有获取到您的位置信息");
						}
					} else {
						Utils.toast(mContext, serResult.getErrorMsg());
					}
				} else {
					Utils.toast(mContext, "没有获取到您的位置信息");
				}
				// Runs on every outcome, so a failed lookup keeps the previous App.curCity and
				// still reloads content for it.
				setCityInfo(App.curCity);
				getData();//重新获取数据
				break;
			case ACTION_BANNERS:// 获取广告信息
				// A failed or empty banner result leaves the banners already shown.
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					SerResult<List<Banner>> serResult = (SerResult<List<Banner>>) msg.obj;
					if (serResult.isSuccess()) {
						if (!Utils.isEmptyList(serResult.getData())) {
							setBannersView(serResult);
						}
					} else {
						Utils.toast(mContext, serResult.getErrorMsg());
					}
				}
				break;
			case ACTION_MOVIES:// 获取电影信息
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					SerResult<List<Movie>> serResult = (SerResult<List<Movie>>) msg.obj;
					if (serResult.isSuccess()) {
						if (!Utils.isEmptyList(serResult.getData())) {
							setMoviesData(serResult);
						} else {
							noMoviesData();
						}
					} else {
						noMoviesData();
					}
				} else {
					noMoviesData();
				}
				break;
			case ACTION_CINEMAS:// 获取影院信息
				// The only result that ends the pull refresh, whatever the outcome.
				PullDownRefreshComplete(mPullToRefreshScrollView,
						wgt_loading_cinemas);
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					SerResult<List<Cinema>> serResult = (SerResult<List<Cinema>>) msg.obj;
					if (serResult.isSuccess()) {
						if (!Utils.isEmptyList(serResult.getData())) {
							setCinemasView(serResult);
						} else {
							noCinemasData();
						}
					} else {
						noCinemasData();
					}
				} else {
					noCinemasData();
				}
				break;
			case ACTION_MSG:
				// Carries the text posted by getCityByLoc when polling gives up.
				Utils.toast(mContext, msg.obj.toString());
				break;
			case ACTION_SCROLLBANNERS:
				autoScrollCount++;
				// After a touch the counter is 0: the next tick raises it to 1 and does nothing,
				// the tick after turns the page.
				if (autoScrollCount > 1) {
					int sposistion = vp_banners.getCurrentItem() + 1;
					// Wraps around: with 3 banners, current page 2 gives 3, which becomes 0.
					if (sposistion == list_banners.size()) {
						sposistion = 0;
					}
					vp_banners.setCurrentItem(sposistion);
				}
				break;
			case 0:
				// Exceptions from any worker end here and go to doException with the scroll view.
				doException(msg.obj, mPullToRefreshScrollView, null);
			}
		}
	};

	private void setCityInfo(City curCity) {
		App.curCity = curCity;
		// The city name is shortened by Utils.subString with the limit 4 before display.
		tv_btn_location.setText(Utils.subString(App.curCity.getCityName(), 4));
	}
}
