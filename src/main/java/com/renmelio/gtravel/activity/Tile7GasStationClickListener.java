/*
 * Click handler that opens the gas station page through startJiaYouZhanWebView, under the title
 * given at construction.
 */
package com.renmelio.gtravel.activity;

import android.view.View;

import com.renmelio.gtravel.config.ServerConfig;

class Tile7GasStationClickListener implements View.OnClickListener {
	final Activity_In_Germany activity;
	private final String title;

	Tile7GasStationClickListener(Activity_In_Germany activity,
			String title) {
		this.activity = activity;
		this.title = title;
	}

	@Override
	public void onClick(View view) {
		// The location is read at click time. For example, lat 52.5 and lon 13.4 give baseUrl +
		// "/gas_station/?lat=52.5&lon=13.4".
		this.activity.startJiaYouZhanWebView(this.title, ServerConfig.baseUrl
				+ "/gas_station/?lat=" + this.activity.app.getLat() + "&lon="
				+ this.activity.app.getLon());
	}
}
