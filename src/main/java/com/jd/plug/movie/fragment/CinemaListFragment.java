/*
 * Shows the cinemas of the current city with a region filter and a sort menu, optionally limited
 * to cinemas showing one movie. setViewData reads the movieId and playType arguments and calls
 * getData. getData loads the movie header and, unless playType is 2, starts background loads of
 * regions and cinemas on the thread pool. Results return as Messages to handler, which builds the
 * region rows, fills the cinema adapter or passes errors to doException. Tapping a cinema opens
 * its movie list, or that movie's tickets when a movie is known, through replaceFragment with a
 * back-stack entry.
 */
package com.jd.plug.movie.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.adapter.CinemasAdapter;
import com.jd.plug.movie.models.Cinema;
import com.jd.plug.movie.models.HttpArgs;
import com.jd.plug.movie.models.Model;
import com.jd.plug.movie.models.Movie;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.service.CinemaService;
import com.jd.plug.movie.service.DataService;
import com.jd.plug.movie.utils.App;
import com.jd.plug.movie.utils.ThreadPoolFactory;
import com.jd.plug.movie.utils.Utils;
import com.jd.plug.movie.widget.LinearLayoutForListView;
import com.jd.plug.movie.widget.LoadingView;
import com.jd.plug.movie.widget.MovieView;
import com.jd.plug.movie.widget.TransparenPanel;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshBase;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class CinemaListFragment extends BaseFragment implements View.OnClickListener {

	private CinemasAdapter mCinemasAdapter;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	/**
	 * Holds the last non-empty cinema result; list item positions index into it.
	 */
	private List<Cinema> clist;
	private MovieView wgt_movie;
	/**
	 * Set by the MovieView callback; while it is null, a cinema tap opens the movie list instead
	 * of tickets.
	 */
	private Movie movie;
	/**
	 * curRegionId stays null until a region is tapped, and is "" for the all-city entry.
	 */
	private String curRegionId, pin;

	private String sortType = "3"; // 1：我最常看排序；2：价格最低排序；3：距离最近排序
	private String movieId;
	/**
	 * When this is 2, getData skips regions, sorting and cinemas and shows only the movie header.
	 */
	private int playType = 0;
	private TextView tv_title, tv_region, tv_sort;
	private LinearLayout ll_regions, ll_regionsmain, ll_sort, ll_sortmain,
			ll_sift;
	private FrameLayout fl_region, fl_sort;
	private LoadingView wgt_loading_cinemalist;
	private TransparenPanel mTransparenPanel;
	private LinearLayoutForListView mListView;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_cinemalist;
	}

	@Override
	public void initViews(View view) {
		pin = App.getPin();
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		mPullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.mPullToRefreshScrollView);
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down reruns all of getData, so the movie header and regions reload
						// along with the cinemas.
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}
				});
		ScrollView mScrollView = mPullToRefreshScrollView.getRefreshableView();
		mScrollView.setVerticalScrollBarEnabled(false);
		// The content is inflated separately and added as the scroll view's single child. Most
		// views are found in vi; mTransparenPanel lives in the outer layout.
		View vi = plugRes.inflate(mContext,
				R.layout.inculde_cinemalist, null, false);
		mScrollView.addView(vi);

		wgt_movie = (MovieView) vi.findViewById(R.id.wgt_movie);


		mTransparenPanel = (TransparenPanel) view
				.findViewById(R.id.mTransparenPanel);
		ll_regionsmain = (LinearLayout) vi.findViewById(R.id.ll_regionsmain);
		mTransparenPanel.setOnClickListener(this);

		ll_regions = (LinearLayout) vi.findViewById(R.id.ll_regions);

		ll_sortmain = (LinearLayout) vi.findViewById(R.id.ll_sortmain);
		ll_sort = (LinearLayout) vi.findViewById(R.id.ll_sort);
		tv_sort = (TextView) vi.findViewById(R.id.tv_sort);
		tv_region = (TextView) vi.findViewById(R.id.tv_region);
		ll_sift = (LinearLayout) vi.findViewById(R.id.ll_sift);
		fl_region = (FrameLayout) vi.findViewById(R.id.fl_region);
		fl_sort = (FrameLayout) vi.findViewById(R.id.fl_sort);

		mListView = (LinearLayoutForListView) vi.findViewById(R.id.lv_cinemas);

		wgt_loading_cinemalist = (LoadingView) vi
				.findViewById(R.id.wgt_loading_cinemalist);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Positions match clist because the adapter set in handler is built from clist.
				Cinema cinema = clist.get(position);
				if (movie == null) {
					MovieListFragment fm = new MovieListFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("cinemainfo", cinema);
					fm.setArguments(bundle);
					replaceFragment(android.R.id.primary, fm, true);
				} else {
					MovieTicketsFragment fm = new MovieTicketsFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("cinemainfo", cinema);
					bundle.putSerializable("movieId", movie.getMovieId());
					fm.setArguments(bundle);
					replaceFragment(android.R.id.primary, fm, true);
				}
			}
		});
	}

	@Override
	public void setViewData() {
		Bundle bundle = getArguments();
		// With no arguments, movieId stays null and playType 0, which gives the full city list.
		if (bundle != null) {
			movieId = bundle.getString("movieId");
			playType = bundle.getInt("playType", 0);
		}
		getData();
	}

	private void getData() {
		if (!Utils.isEmpty(movieId)) {
			wgt_movie.setVisibility(View.VISIBLE);
			wgt_movie.loadData(plugRes,movieId, true);
			wgt_movie
					.setOnMovieDateListener(new MovieView.OnMovieDateListener() {
						@Override
						public void getMovieData(Movie _movie) {
							if (_movie != null) {
								movie = _movie;
								tv_title.setText(movie.getMovieName());
								if (playType == 2) {
									wgt_movie.expandMInfo(true);
								}
							}
							// In playType 2 no cinema load runs, so the refresh is finished here
							// instead.
							if (playType == 2) {
								PullDownRefreshComplete(
										mPullToRefreshScrollView, null);
							}
						}
					});
		}
		if (playType != 2) {
			getRegions();
			setSortView();
			getCinemas(sortType);
		} else {
			wgt_loading_cinemalist.setVisibility(View.GONE);
		}
	}

	/**
	 * Message codes for handler; 0 is used for exceptions, so these must stay non-zero and
	 * distinct.
	 */
	private final int ACTION_CINEMAS = 1, ACTION_REGIONS = 2;

	/**
	 * 获取行政区
	 */
	private void getRegions() {
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A null service result is still posted; handler ignores it for regions.
					handler.obtainMessage(ACTION_REGIONS,
							DataService.getRegions(App.curCity.getCityId()))
							.sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(0, e).sendToTarget();
				}
			}
		});
	}

	private void setRegionsView(final List<Model> list) {
		// Clearing first keeps repeated refreshes from duplicating rows. The all-city entry is
		// inserted at the front of the passed list, which changes that list: regions A, B become
		// rows all-city, A, B.
		ll_regions.removeAllViews();
		Model mo = new Model();
		mo.setId("");
		mo.setValue("全城影院");
		list.add(0, mo);
		for (int i = 0; i < list.size(); i++) {
			final Model model = list.get(i);
			View view = plugRes.inflate(mContext,
					R.layout.item_cinemasift, null, false);
			// A region tap makes no request. It passes the id to the current adapter and sets the
			// adapter again. Before the first cinema load there is no adapter, so only the id is
			// kept and is applied when the adapter is built.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_region.setText(model.getValue());
					setSiftRegion(View.GONE);
					curRegionId = model.getId();
					if (mCinemasAdapter != null) {
						mCinemasAdapter.setCurRegionId(curRegionId);
						mListView.setAdapter(mCinemasAdapter);
					}
				}
			});
			final TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
			tv_text.setText(model.getValue());
			ll_regions.addView(view);
		}
	}

	/**
	 * 设置排序文本列表
	 */
	private void setSortView() {
		// The ids match the server's sortType codes. Code "1" is offered only when a pin exists,
		// since only then is the pin sent.
		ll_sort.removeAllViews();
		List<Model> list = new ArrayList<>();
		Model m = new Model();
		m.setId("3");
		m.setValue("距离最近");
		list.add(m);
		Model m1 = new Model();
		m1.setId("2");
		m1.setValue("价格最低");
		list.add(m1);
		if (!Utils.isEmpty(pin)) {
			Model m2 = new Model();
			m2.setId("1");
			m2.setValue("我最常去");
			list.add(m2);
		}
		for (int i = 0; i < list.size(); i++) {
			final Model model = list.get(i);
			View view = plugRes.inflate(mContext,
					R.layout.item_cinemasift, null, false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Changing the sort reloads from the server and hides the list behind the
					// loading view.
					tv_sort.setText(model.getValue());
					setSiftSort(View.GONE);
					wgt_loading_cinemalist.showLoading("");
					mListView.setVisibility(View.GONE);
					getCinemas(model.getId());
				}
			});
			final TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
			tv_text.setText(model.getValue());
			ll_sort.addView(view);
		}
	}

	/**
	 * 获取影院列表
	 */
	private void getCinemas(final String _sortType) {
		// Stored before the task starts, so the task, pull refresh and retry all use the latest
		// sort.
		sortType = _sortType;
		// The spinner covers only the first load; later loads keep the old list visible until new
		// data arrives.
		if (Utils.isEmptyList(clist)) {
			wgt_loading_cinemalist.showLoading("");
			mListView.setVisibility(View.GONE);
		}
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					SerResult<List<Cinema>> serResult;
					HttpArgs ha = new HttpArgs();
					ha.put("cityId", App.curCity.getCityId() + "");
					ha.put("lng", App.lng + "");
					ha.put("lat", App.lat + "");
					ha.put("sortType", sortType);
					if (!Utils.isEmpty(pin) && sortType.equals("1")) {
						ha.put("pin", pin);
					}
					// The movie id, when present, selects the per-movie endpoint and is sent as a
					// parameter.
					if (Utils.isEmpty(movieId)) {
						serResult = CinemaService.getCinemas(ha);// 获取影院列表
					} else {
						ha.put("movieId", movieId);
						serResult = CinemaService.getCinemasByMovie(ha);// 获取有影片的影院列表
					}
					handler.obtainMessage(ACTION_CINEMAS, serResult)
							.sendToTarget();
				} catch (Exception e) {
					// On failure a null cinema result is posted first, so handler shows the retry
					// view; the exception then goes to doException.
					handler.obtainMessage(ACTION_CINEMAS, null).sendToTarget();
					handler.obtainMessage(0, e).sendToTarget();
				}
			}
		});
	}

	/**
	 * Handler() binds to the Looper of the thread that creates the fragment, and the background
	 * tasks post their results there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_REGIONS:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					SerResult<List<Model>> ser = (SerResult<List<Model>>) msg.obj;
					if (ser.isSuccess()) {
						if (!Utils.isEmptyList(ser.getData())) {
							setRegionsView(ser.getData());
							ll_sift.setVisibility(View.VISIBLE);
						}
					} else {
						Utils.toast(mContext, ser.getErrorMsg());
					}
				}
				break;
			case ACTION_CINEMAS:
				// Every cinema outcome first finishes the refresh and hides the loading view.
				PullDownRefreshComplete(mPullToRefreshScrollView,
						wgt_loading_cinemalist);
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					SerResult<List<Cinema>> ser = (SerResult<List<Cinema>>) msg.obj;
					if (ser.isSuccess()) {
						if (!Utils.isEmptyList(ser.getData())) {
							mListView.setVisibility(View.VISIBLE);
							wgt_loading_cinemalist.setVisibility(View.GONE);
							clist = ser.getData();
							mCinemasAdapter = new CinemasAdapter(mContext,plugRes,
									clist);
							mCinemasAdapter.setCurRegionId(curRegionId);
							mListView.setAdapter(mCinemasAdapter);
							// The sort and region toggles become clickable only after a non-empty
							// list has loaded.
							fl_sort.setOnClickListener(CinemaListFragment.this);
							fl_region
									.setOnClickListener(CinemaListFragment.this);
						} else {
							// Empty data, a failed result and a missing result all lead to the
							// same retry view.
							noCinemasData();// 暂无相关影院
						}
					} else {
						noCinemasData();// 暂无相关影院
					}
				} else {
					noCinemasData();// 暂无相关影院
				}
				break;
			case 0:
				// Exceptions from either background task arrive here.
				doException(msg.obj, mPullToRefreshScrollView, null);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 暂无相关影院
	 */
	private void noCinemasData() {
		mListView.setVisibility(View.GONE);
		wgt_loading_cinemalist.showNoData("没有查询到相关影院，请点击重试",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Retry reuses the last requested sort.
						getCinemas(sortType);
					}
				});
	}

	/**
	 * 筛选区域的显示与隐藏
	 * 
	 * @param visible
	 */
	private void setSiftRegion(int visible) {
		// Opening one menu hides the other. Closing sets the menu INVISIBLE rather than GONE, and
		// onClick's INVISIBLE checks depend on that.
		if (visible == View.VISIBLE) {
			mTransparenPanel.setVisibility(View.VISIBLE);
			ll_regionsmain.setVisibility(View.VISIBLE);
			ll_sortmain.setVisibility(View.INVISIBLE);
		} else {
			mTransparenPanel.setVisibility(View.GONE);
			ll_regionsmain.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 排序区域的显示与隐藏
	 * 
	 * @param visible
	 */
	private void setSiftSort(int visible) {
		if (visible == View.VISIBLE) {
			mTransparenPanel.setVisibility(View.VISIBLE);
			ll_sortmain.setVisibility(View.VISIBLE);
			ll_regionsmain.setVisibility(View.INVISIBLE);
		} else {
			mTransparenPanel.setVisibility(View.GONE);
			ll_sortmain.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_region:
			// Toggles on the current visibility, so a second tap on the same header closes the
			// menu.
			if (ll_regionsmain.getVisibility() == View.INVISIBLE) {
				setSiftRegion(View.VISIBLE);
			} else {
				setSiftRegion(View.GONE);
			}
			break;
		case R.id.fl_sort:
			if (ll_sortmain.getVisibility() == View.INVISIBLE) {
				setSiftSort(View.VISIBLE);
			} else {
				setSiftSort(View.GONE);
			}
			break;
		case R.id.mTransparenPanel:
			// A tap on the backdrop panel closes both menus at once.
			mTransparenPanel.setVisibility(View.GONE);
			ll_regionsmain.setVisibility(View.INVISIBLE);
			ll_sortmain.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
}
