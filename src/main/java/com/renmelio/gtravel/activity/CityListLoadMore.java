/*
 * Posted by Activity_City_List.onLoadMore; each run starts a fresh LoadHotCitire request for the
 * next page.
 */
package com.renmelio.gtravel.activity;

class CityListLoadMore implements Runnable {
	
	final Activity_City_List activity;
	
	CityListLoadMore(Activity_City_List activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.new LoadHotCitire().execute();
	}
}
