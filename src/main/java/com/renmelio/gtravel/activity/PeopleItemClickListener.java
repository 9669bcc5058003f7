/*
 * Opens a profile page for a tapped row of Activity_Arround_people. The page title is the user's
 * nick_name and the URL is ServerConfig.baseUrl plus "/profiles/" plus user_id, both read from
 * been_peoples at tap time.
 */
package com.renmelio.gtravel.activity;

import android.view.View;
import android.widget.AdapterView;

import com.renmelio.gtravel.config.ServerConfig;

class PeopleItemClickListener implements AdapterView.OnItemClickListener {
	
	final Activity_Arround_people activity;
	
	PeopleItemClickListener(Activity_Arround_people activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		// position - 1 skips the list header
		activity.startWebActivity(
				activity.been_peoples.get(position - 1).get("nick_name"),
				ServerConfig.baseUrl + "/profiles/" + activity.been_peoples
						.get(position - 1).get("user_id"));
	}
}
