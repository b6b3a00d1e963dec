package com.jd.plug.movie.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.plug.movie.R;

/**
 * A header above a refreshable view. Pulling the view down from its top shows the header; letting
 * go once it is pulled past the header's height refreshes. The header is hidden by a negative top
 * padding, so the pull follows the finger one to one without any animation.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int STATE_HIDDEN = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	protected OnRefreshListener<T> mRefreshListener;
	private T mRefreshableView;
	private TextView mHintView;
	private TextView mTimeLabel;
	private TextView mTimeView;
	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private int mHeaderHeight;
	private int mState = -1;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHintView = (TextView) header.findViewById(R.id.pull_to_refresh_header_hint_textview);
		mTimeLabel = (TextView) header.findViewById(R.id.pull_to_refresh_last_update_time_text);
		mTimeView = (TextView) header.findViewById(R.id.pull_to_refresh_header_time);
		mArrow = (ImageView) header.findViewById(R.id.pull_to_refresh_header_arrow);
		mProgressBar = (ProgressBar) header.findViewById(R.id.pull_to_refresh_header_progressbar);
		// The header's content has a fixed height, so it can be measured before layout.
		header.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		mHeaderHeight = header.getMeasuredHeight();
		addView(header);

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		setHeaderShown(0);
		setState(STATE_HIDDEN);
	}

	/** Creates the view that is pulled. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its top, so a downward drag pulls the header. */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mRefreshListener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mTimeView.setText(label);
		mTimeLabel.setVisibility(View.VISIBLE);
		mTimeView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the refreshing header and calls onPullDownToRefresh after delayMillis. The header is
	 * shown at once whether smoothScroll is set or not.
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		startRefreshing();
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mRefreshListener != null) {
					mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
				}
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		setState(STATE_HIDDEN);
		setHeaderShown(0);
	}

	/** Ends a pull-up load; only lists load more, see PullToRefreshListView. */
	public void onPullUpRefreshComplete() {
	}

	/** Tells whether a pull-up can load more; only lists load more, see PullToRefreshListView. */
	public void setHasMoreData(boolean hasMoreData) {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			if (mDragging) {
				pull(ev.getY() - mDownY);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				pull(ev.getY() - mDownY);
				release();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				release();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	// Only a mainly vertical drag downwards, from the top and while not refreshing, pulls.
	private void checkStartDrag(MotionEvent ev) {
		if (mDragging || mState == STATE_REFRESHING) {
			return;
		}
		float dy = ev.getY() - mDownY;
		float dx = ev.getX() - mDownX;
		if (dy > mTouchSlop && dy > Math.abs(dx) && isReadyForPullDown()) {
			mDragging = true;
		}
	}

	private void pull(float distance) {
		int shown = Math.max(0, (int) distance);
		setHeaderShown(shown);
		setState(shown > mHeaderHeight ? STATE_RELEASE : STATE_PULL);
	}

	private void release() {
		mDragging = false;
		if (mState == STATE_RELEASE) {
			startRefreshing();
			if (mRefreshListener != null) {
				mRefreshListener.onPullDownToRefresh(this);
			}
		} else {
			setState(STATE_HIDDEN);
			setHeaderShown(0);
		}
	}

	private void startRefreshing() {
		setState(STATE_REFRESHING);
		setHeaderShown(mHeaderHeight);
	}

	// Shows the bottom 'shown' pixels of the header (more than its height leaves a gap above it).
	private void setHeaderShown(int shown) {
		setPadding(getPaddingLeft(), shown - mHeaderHeight, getPaddingRight(), getPaddingBottom());
	}

	private void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		switch (state) {
		case STATE_HIDDEN:
		case STATE_PULL:
			mHintView.setText(R.string.pull_to_refresh_header_hint_normal);
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setRotation(0);
			mProgressBar.setVisibility(View.INVISIBLE);
			break;
		case STATE_RELEASE:
			mHintView.setText(R.string.pull_to_refresh_header_hint_ready);
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setRotation(180);
			mProgressBar.setVisibility(View.INVISIBLE);
			break;
		case STATE_REFRESHING:
			mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
			mArrow.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			break;
		}
	}
}
