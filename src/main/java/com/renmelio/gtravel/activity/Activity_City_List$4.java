package com.renmelio.gtravel.activity;

/**
 * Delayed load-more work that starts the next page request.
 */
class Activity_City_List$4 implements java.lang.Runnable {
	
	final com.renmelio.gtravel.activity.Activity_City_List activity;
	
	Activity_City_List$4(
			com.renmelio.gtravel.activity.Activity_City_List activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// A new task is needed each time because an AsyncTask executes only once.
		activity.new LoadHotCitire().execute();
	}
}
