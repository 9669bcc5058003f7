package com.renmelio.gtravel.util;

import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Fixes a list's height in pixels (a list inside a scroll view).
 */
public class ListViewHeightHelper {

	public static void setHeight(ListView listView, int height) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
	}
}
