/*
 * ScrollView that reports each change of its vertical scroll offset to one optional listener.
 */
package com.renmelio.gtravel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{

	public MyScrollView(Context context) {
        this(context,null);
	}
	
	   public MyScrollView (Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }
	 
	    public MyScrollView (Context context, AttributeSet attrs) {
	        this(context, attrs, 0);
	    }
	 
	    private OnScrollListener scrollListener;
	    public interface OnScrollListener {
	        void onScroll(int currentY);
	    }
	     
	    /**
	     * Replaces any earlier listener; passing null stops the callbacks.
	     */
	    public void setOnScrollListener(OnScrollListener listener) {
	        this.scrollListener=listener;
	    }
	     
	    @Override
	    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	        super.onScrollChanged(l, t, oldl, oldt);
	        if(scrollListener!=null){
	        	// t is the new top scroll offset in pixels, passed after the superclass has
	        	// handled the change.
	        	scrollListener.onScroll(t);
	        }
	    }
}
