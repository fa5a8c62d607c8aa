/*
 * Stand-in for the pull-to-refresh list widget, which no registry serves: a ListView with its own
 * refresh header at position 0. Pulling the list down from its top opens the header; letting go
 * past the threshold calls OnRefreshListener.onRefresh(), and onRefreshComplete() closes it.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;
	private final TextView refreshHeader;
	private final int threshold;
	private OnRefreshListener onRefreshListener;
	private int state = PULL;
	private float downY = -1;

	/**
	 * Only the constructor used for XML inflation exists here; the library widget also has a
	 * (Context) and a (Context, AttributeSet, int) constructor.
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header is a single line of text, whereas the library's header also shows an arrow, a
		// progress spinner and a last-updated line.
		refreshHeader = new TextView(context);
		refreshHeader.setGravity(Gravity.CENTER);
		refreshHeader.setTextColor(0xff333333);
		refreshHeader.setText("Pull to refresh");
		setHeaderHeight(0);
		addHeaderView(refreshHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** Sets the header back once the reload is done, and the list settles at its top row. */
	public void onRefreshComplete() {
		state = PULL;
		refreshHeader.setText("Pull to refresh");
		setHeaderHeight(0);
		setSelection(0);
	}

	/** Notes where a touch starts, and takes over a move that pulls the list down from its top. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = isAtTop() && state != REFRESHING ? event.getY() : -1;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && downY >= 0 && event.getY() > downY) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && event.getY() > downY) {
				int pulled = (int) (event.getY() - downY) / 2;
				state = pulled >= threshold ? RELEASE : PULL;
				refreshHeader.setText(state == RELEASE ? "Release to refresh" : "Pull to refresh");
				setHeaderHeight(pulled);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (state == RELEASE) {
				state = REFRESHING;
				refreshHeader.setText("Loading…");
				setHeaderHeight(threshold);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
				return true;
			} else if (state == PULL) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/** The closed refresh header has no height, so the list counts from the row below it. */
	private boolean isAtTop() {
		return getFirstVisiblePosition() <= 1 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	/** ListView measures a row of height 0 at its natural height, so the most it may take is set too. */
	private void setHeaderHeight(int height) {
		refreshHeader.setMaxHeight(height);
		refreshHeader.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));
	}
}
