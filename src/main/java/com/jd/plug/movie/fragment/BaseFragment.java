/*
 * Abstract base for the plugin's fragments. onCreateView inflates the layout id a subclass
 * returns, using the plugin resource loader. It wires an optional back button and passes the view
 * to initViews. onViewCreated then calls setViewData, so subclasses find their views before they
 * load data. mContext is the host activity and plugRes the resource loader; both are set in
 * onCreateView and used by the helpers, so the helpers must not run before the view exists. The
 * helpers report network errors, navigate back, show a child fragment over this one and finish a
 * pull-to-refresh.
 */
package com.jd.plug.movie.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.plug.movie.R;
import com.jd.plug.movie.utils.LogUtil;
import com.jd.plug.movie.utils.Utils;
import com.jd.plug.movie.widget.LoadingDialog;
import com.jd.plug.movie.widget.LoadingView;
import com.jd.plug.movie.widget.pullrefresh.PullToRefreshBase;
import com.weltetia.app.mall.plug.framework.open.PlugHelper;
import com.weltetia.app.mall.plug.framework.open.tools.IPlugResources;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class BaseFragment extends Fragment {

	private View view;
	public Context mContext;
	public IPlugResources plugRes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.log_stat(getClass().getSimpleName() + "：onCreateView");
		mContext = getActivity();
		// The loader is looked up with BaseFragment.class, not getClass(), so every subclass asks
		// with the same key.
		plugRes = PlugHelper.getResource(BaseFragment.class);
		view = plugRes.inflate(mContext, getLayoutId(), container, false);
		// Setting any listener, even null, makes the root clickable, so taps on empty areas are
		// consumed here and do not reach views underneath.
		view.setOnClickListener(null);

		// The back button is optional; layouts without ll_btn_back simply get no handler.
		if (view.findViewById(R.id.ll_btn_back) != null) {
			view.findViewById(R.id.ll_btn_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							back();
						}
					});
		}

		initViews(view);
		return view;
	}

	/**
	 * 统一处理异常
	 * 
	 * @param objex
	 * @param mPullToRefreshBase
	 * @param mLoadingDialog
	 */
	public void doException(Object objex, PullToRefreshBase mPullToRefreshBase,
			LoadingDialog mLoadingDialog) {
		if (mPullToRefreshBase != null) {
			mPullToRefreshBase.onPullDownRefreshComplete();
		}
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}
		// Null or non-Exception input only resets the refresh and dialog. Exception classes are
		// matched by exact name, so a subclass of these exceptions gets no toast but is still
		// logged.
		if (objex != null && objex instanceof Exception) {
			Exception ex = (Exception) objex;
			if (ex.getClass().getName()
					.equals(UnknownHostException.class.getName())) {
				Utils.toast(mContext, "网络不给力，请稍后重试");
			} else if (ex.getClass().getName()
					.equals(SocketTimeoutException.class.getName())
					|| ex.getClass().getName()
							.equals(ConnectTimeoutException.class.getName())) {
				Utils.toast(mContext, "网络不给力，请稍后重试");
			}
			LogUtil.log_error("error:", ex);
		}
	}

	/**
	 * 返回
	 */
	public void back() {
		((Activity) mContext).onBackPressed();
	}

	/**
	 * 返回首页
	 */
	public void backHome() {
		// Pops one back-stack entry for each non-null fragment whose simple name differs from
		// HomeFragment. For example, fragments Home, CinemaList and MovieList give two pops.
		// popBackStack is asynchronous, so the list does not change during the loop.
		FragmentManager fragmentManager = ((FragmentActivity) mContext)
				.getSupportFragmentManager();
		for (Fragment m : fragmentManager.getFragments()) {
			if (m != null
					&& !m.getClass().getSimpleName()
							.equals(HomeFragment.class.getSimpleName())) {
				fragmentManager.popBackStack();
			}
		}
	}

	/**
	 * 加载子fragment
	 * 
	 * @param id
	 * @param fragment
	 * @param addToBackStack
	 */
	public void replaceFragment(int id, Fragment fragment,
			boolean addToBackStack) {
		FragmentManager fragmentManager = ((FragmentActivity) mContext)
				.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// This fragment is hidden rather than replaced, so its view and state stay alive. A
		// fragment that is already added is shown again instead of being added a second time.
		if (!fragment.isAdded()) {
			transaction.hide(this).add(id, fragment);
		} else {
			transaction.hide(this).show(fragment);
		}
		// With a back-stack entry, pressing back reverses the hide and add/show as one step.
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	/**
	 * 设置PullDown
	 * 
	 * @param mPullToRefreshBase
	 * @param wgt_loading
	 */
	public void PullDownRefreshComplete(PullToRefreshBase mPullToRefreshBase,
			LoadingView wgt_loading) {
		// mPullToRefreshBase must be non-null; the loading view may be null. The label gets the
		// current time, for example "03-15 14:30".
		mPullToRefreshBase.setVisibility(View.VISIBLE);
		String text = Utils.formatDate(Utils.getNow(), "MM-dd HH:mm");
		mPullToRefreshBase.setLastUpdatedLabel(text);
		mPullToRefreshBase.onPullDownRefreshComplete();
		if (wgt_loading != null) {
			wgt_loading.setVisibility(View.GONE);
		}
	}

	public abstract int getLayoutId();

	public abstract void initViews(View view);

	public abstract void setViewData();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView has called initViews, so the views that setViewData uses already
		// exist.
		setViewData();
		LogUtil.log_stat(getClass().getSimpleName() + "：onViewCreated");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.log_stat(getClass().getSimpleName() + "：onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.log_stat(getClass().getSimpleName() + "：onDestroyView");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
