/*
 * Receives row taps from CityListAdapter and opens Activity_Web for the tapped city or town. The
 * row map's city_id, name, detail and thumbnail are copied into a bundle with type "2", which is
 * passed as the intent's "bundle" extra. ActivityTransition plays only after the activity has been
 * started, and getBackData returns null.
 */
package com.renmelio.gtravel.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renmelio.gtravel.adapter.CityListAdapter;
import com.renmelio.gtravel.util.ActivityTransition;

import java.util.Map;

class CityPageOpener implements CityListAdapter.CityItemCallback {
	
	final Activity_City_List activity;
	
	CityPageOpener(Activity_City_List activity) {
		this.activity = activity;
	}

	@Override
	public void getCityItem(Map<String, String> map) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("type", "2");
		bundle.putString("city_id", map.get("city_id"));
		bundle.putString("name", map.get("name"));
		// Cities and towns both pass their "detail" field (the page URL).
		if (activity.tag == 0) {
			bundle.putString("detail", map.get("detail"));
		} else if (activity.tag == 1) {
			bundle.putString("detail", map.get("detail"));
		}
		bundle.putString("thumbnail", map.get("thumbnail"));
		intent.putExtra("bundle", bundle);
		intent.setClass(activity.ctx, Activity_Web.class);
		activity.ctx.startActivity(intent);
		ActivityTransition.play(activity.ctx);
	}

	@Override
	public String getBackData(String value) {
		return null;
	}
}
