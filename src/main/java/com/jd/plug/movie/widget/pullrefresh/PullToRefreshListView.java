package com.jd.plug.movie.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.plug.movie.R;

/**
 * Pull to refresh around a ListView. A footer at the list's end loads more: when a scroll comes
 * to rest with the footer in sight, onPullUpToRefresh is called once, until
 * onPullUpRefreshComplete.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		AbsListView.OnScrollListener {

	private TextView mFooterHint;
	private ProgressBar mFooterProgressBar;
	private boolean mHasMoreData = true;
	private boolean mLoadingMore;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView listView = getRefreshableView();
		View footer = LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, listView, false);
		mFooterHint = (TextView) footer.findViewById(R.id.pull_to_load_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) footer.findViewById(R.id.pull_to_load_footer_progressbar);
		// Not selectable, so a tap on the footer never reaches the screen's item listener.
		listView.addFooterView(footer, null, false);
		listView.setOnScrollListener(this);
		updateFooter();
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		if (listView.getChildCount() == 0) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public void onPullUpRefreshComplete() {
		mLoadingMore = false;
		updateFooter();
	}

	@Override
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		updateFooter();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The list has rows and the footer, its last item, is in sight.
		if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 1
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void startLoadMore() {
		if (!mHasMoreData || mLoadingMore) {
			return;
		}
		mLoadingMore = true;
		updateFooter();
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void updateFooter() {
		mFooterProgressBar.setVisibility(mLoadingMore ? View.VISIBLE : View.GONE);
		if (mLoadingMore) {
			mFooterHint.setText(R.string.pull_to_refresh_refreshing_label);
		} else if (mHasMoreData) {
			mFooterHint.setText(R.string.pull_to_refresh_footer_hint_ready);
		} else {
			mFooterHint.setText(R.string.pull_to_refresh_no_more_data);
		}
	}
}
