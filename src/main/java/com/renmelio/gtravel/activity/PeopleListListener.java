/*
 * Pull listener for Activity_Arround_people with empty callbacks; that screen turns off both pull
 * gestures in initView.
 */
package com.renmelio.gtravel.activity;

import com.renmelio.gtravel.view.XListView;

class PeopleListListener implements XListView.IXListViewListener {
	
	final Activity_Arround_people activity;
	
	PeopleListListener(Activity_Arround_people activity) {
		this.activity = activity;
	}
	
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
}
