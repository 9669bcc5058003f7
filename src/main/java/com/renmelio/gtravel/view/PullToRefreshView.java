/*
 * Wraps one child between a header bar, hidden above it by a negative top margin, and a footer bar
 * below it. A vertical drag that starts where the child cannot scroll further is taken over and
 * shown by scrolling this container. A release after at least one bar height calls the matching
 * listener. The header then stays visible until onHeaderRefreshComplete, while the footer snaps
 * back at once.
 */
package com.renmelio.gtravel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container around one scrolling child (e.g. a ScrollView): a pull down while the
 * child is at its top calls onHeaderRefresh, a pull up while it is at its bottom calls
 * onFooterRefresh. The header sits above the view and the footer below it; pulling scrolls
 * this container to show them.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int NONE = 0;
	private static final int HEADER = 1;
	private static final int FOOTER = 2;

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private TextView header;
	private TextView footer;
	private View content;
	private int barHeight;
	private int touchSlop;
	/**
	 * Chosen on the first move past the touch slop and kept until the finger lifts; shared by
	 * onInterceptTouchEvent and onTouchEvent.
	 */
	private int mode = NONE;
	private boolean headerRefreshing = false;
	private float downY;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		barHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = makeBar(context, "下拉刷新");
		footer = makeBar(context, "上拉加载更多");
	}

	private TextView makeBar(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.DKGRAY);
		tv.setTextSize(14);
		tv.setText(text);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the bars are added, so it is the child declared in the layout.
		content = getChildAt(0);
		LayoutParams hp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		hp.topMargin = -barHeight;
		addView(header, 0, hp);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		headerListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		footerListener = l;
	}

	public void onHeaderRefreshComplete() {
		headerRefreshing = false;
		header.setText("下拉刷新");
		scrollTo(0, 0);
	}

	/** Which pull a drag of dy starts, NONE if the child can still scroll that way. */
	private int pullMode(float dy) {
		// HEADER and FOOTER are chosen only when the matching listener is set, so the release
		// branch calls it without a null check. While the header is refreshing, no new pull
		// starts.
		if (content == null || headerRefreshing || Math.abs(dy) < touchSlop) {
			return NONE;
		}
		if (dy > 0 && headerListener != null && !content.canScrollVertically(-1)) {
			return HEADER;
		}
		if (dy < 0 && footerListener != null && !content.canScrollVertically(1)) {
			return FOOTER;
		}
		return NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			mode = pullMode(ev.getRawY() - downY);
			// Returning true takes the gesture from the child, and later moves and the release
			// arrive in onTouchEvent.
			return mode != NONE;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getRawY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			mode = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mode == NONE) {
				mode = pullMode(dy);
			}
			// The bar follows half the finger travel, capped at two bar heights. With barHeight
			// 100 px, a 260 px drag scrolls 130 px and shows the release text, and a 500 px drag
			// stops at 200 px.
			int d = (int) Math.min(Math.abs(dy) / 2, barHeight * 2);
			if (mode == HEADER) {
				// Dragging back past the starting point holds the scroll at 0 instead of pulling
				// the other bar into view.
				d = dy > 0 ? d : 0;
				header.setText(d >= barHeight ? "松开刷新" : "下拉刷新");
				scrollTo(0, -d);
			} else if (mode == FOOTER) {
				d = dy < 0 ? d : 0;
				footer.setText(d >= barHeight ? "松开加载" : "上拉加载更多");
				scrollTo(0, d);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL never triggers a refresh. getScrollY is negative for the header and
			// positive for the footer, hence the absolute value.
			boolean release = ev.getAction() == MotionEvent.ACTION_UP
					&& Math.abs(getScrollY()) >= barHeight;
			if (mode == HEADER && release) {
				headerRefreshing = true;
				header.setText("正在刷新...");
				scrollTo(0, -barHeight);
				headerListener.onHeaderRefresh(this);
			} else if (mode == FOOTER && release) {
				footer.setText("上拉加载更多");
				scrollTo(0, 0);
				footerListener.onFooterRefresh(this);
			} else if (!headerRefreshing) {
				scrollTo(0, 0);
			}
			mode = NONE;
			return true;
		}
		return true;
	}
}
