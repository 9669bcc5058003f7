package com.renmelio.gtravel.activity;

/**
 * Delayed refresh work that points the list back at the application cache for the current tag.
 */
class CityListRefresh implements Runnable {
	
	final Activity_City_List activity;
	
	CityListRefresh(Activity_City_List activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// A tag other than 0 or 1 keeps the current list but still redraws, stops the indicators
		// and re-enables load more.
		if (activity.tag == 0) {
			// The screen keeps its list as the cache, so this is the list the adapter was built
			// with, and notifyDataSetChanged redraws it.
			activity.list = activity.app.getHot_cities();
		} else if (activity.tag == 1) {
			activity.list = activity.app.getHot_towns();
		}
		activity.cityListAdapter.notifyDataSetChanged();
		activity.onLoad();
		// Re-enables load more after a refresh, undoing the all-loaded state.
		activity.xListView.setFooterState(true, "");
	}
}
