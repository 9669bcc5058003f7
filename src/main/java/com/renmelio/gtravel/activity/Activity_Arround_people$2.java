package com.renmelio.gtravel.activity;

import com.renmelio.gtravel.view.XListView;

/**
 * Pull refresh and load more are both disabled on this list, so these callbacks have nothing to
 * do.
 */
class Activity_Arround_people$2
		implements XListView.IXListViewListener {
	
	final com.renmelio.gtravel.activity.Activity_Arround_people activity;
	
	Activity_Arround_people$2(
			com.renmelio.gtravel.activity.Activity_Arround_people activity) {
		this.activity = activity;
	}
	
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
}
