// Stand-in for the support library's android.support.v4.widget.SwipeRefreshLayout (the served
// support-v4 r7 lacks it).
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRefreshLayout extends ViewGroup {

	public interface OnRefreshListener {
		void onRefresh();
	}

	// pull distance that starts a refresh, in dp
	private static final int TRIGGER_DP = 80;
	// height of the bar shown while refreshing, in dp
	private static final int BAR_DP = 4;

	private OnRefreshListener listener;
	private boolean refreshing;
	private int[] colorRes;
	private final int touchSlop;
	private float startY;
	private boolean dragging;
	private final Paint paint = new Paint();

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		if (this.refreshing != refreshing) {
			this.refreshing = refreshing;
			invalidate();
		}
	}

	/** Whether the layout is refreshing. */
	public boolean isRefreshing() {
		return refreshing;
	}

	/** Colour scheme of the refresh bar (colour resource ids). */
	public void setColorScheme(int color1, int color2, int color3, int color4) {
		colorRes = new int[] { color1, color2, color3, color4 };
		invalidate();
	}

	private View child() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		View child = child();
		if (child != null) {
			int w = Math.max(0, width - getPaddingLeft() - getPaddingRight());
			int h = Math.max(0, height - getPaddingTop() - getPaddingBottom());
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = child();
		if (child != null) {
			int left = getPaddingLeft();
			int top = getPaddingTop();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	private boolean canPull() {
		View child = child();
		return isEnabled() && !refreshing && child != null && !child.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			dragging = false;
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - startY > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			dragging = false;
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - startY > touchSlop) {
				dragging = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			float pulled = ev.getY() - startY;
			boolean wasDragging = dragging;
			dragging = false;
			if (wasDragging && pulled > TRIGGER_DP * getResources().getDisplayMetrics().density) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (refreshing) {
			// Only the first of the four colours is used, as a still bar; the support library's
			// layout animates through all four.
			int color = 0xff33b5e5;
			if (colorRes != null) {
				try {
					color = getResources().getColor(colorRes[0]);
				} catch (RuntimeException e) {
					// keep the default colour
				}
			}
			paint.setColor(color);
			canvas.drawRect(0, 0, getWidth(), BAR_DP * getResources().getDisplayMetrics().density, paint);
		}
	}
}
