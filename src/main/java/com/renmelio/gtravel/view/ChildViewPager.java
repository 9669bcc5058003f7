/*
 * ViewPager that keeps gestures from its parent and reports a press released at the exact point it
 * began as a tap to one optional listener.
 */
package com.renmelio.gtravel.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewPager extends ViewPager {
	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Always false, so child views receive touches first and the pager only handles what they
		// leave.
		return false;
	}

	PointF downPoint = new PointF();
	PointF currentPoint = new PointF();

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		currentPoint.x = ev.getX();
		currentPoint.y = ev.getY();
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			downPoint.x = ev.getX();
			downPoint.y = ev.getY();
			// Asked on down and again on each move, so a parent cannot take over the swipe midway.
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}
		if(ev.getAction()==MotionEvent.ACTION_MOVE){
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}
		if(ev.getAction()==MotionEvent.ACTION_UP){
			// released where it was pressed: treat as a tap
			if(downPoint.x - currentPoint.x==0 && downPoint.y - currentPoint.y==0){
				notifySingleTouch();
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
	
	public void notifySingleTouch(){
		if(singleTouchListener!=null){
			singleTouchListener.onSingleTouch();
		}
	}
	
	
	 OnSingleTouchListener singleTouchListener;
	public void setOnSingleTouchListener(OnSingleTouchListener singleTouchListener) {
		this.singleTouchListener = singleTouchListener;
	}
	

	public static interface OnSingleTouchListener {
		public void onSingleTouch();
	}
}
