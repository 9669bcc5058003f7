/*
 * GridView that reports its full content height instead of scrolling, with zero spacing between
 * cells.
 */
package com.renmelio.gtravel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewNotScroll extends GridView {

	public GridViewNotScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is 536870911, the largest size a MeasureSpec's 30-bit field
		// holds; AT_MOST with it lets every row be measured.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//这个方法表示 列与列之间不留空…
		setVerticalSpacing(0);
		setHorizontalSpacing(0);
	}
}
