/*
 * Receives a resolved place from AddressResolver and shows "country city" in i_g_des. It stores
 * the names in the application only when both are non-empty, so a partial answer leaves the stored
 * names unchanged.
 */
package com.renmelio.gtravel.activity;

import com.renmelio.gtravel.task.AddressResolver;

class InGermanyAddressCallback implements AddressResolver.AddressCallback {
	final Activity_In_Germany activity;

	InGermanyAddressCallback(Activity_In_Germany activity) {
		this.activity = activity;
	}

	@Override
	public void getLocalName(String country, String region,
			String city) {
		this.activity.i_g_des.setText(country + " " + city);
		if ((!country.equals("")) && (!city.equals(""))) {
			this.activity.app.setCountry_name(country);
			this.activity.app.setCity_name(city);
		}
	}
}
