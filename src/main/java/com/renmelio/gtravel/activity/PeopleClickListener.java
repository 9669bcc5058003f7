/*
 * Handles clicks for Activity_Arround_people: the back view closes the screen through
 * onBackPressed, and the map icon opens Activity_Map. A click from any other view does nothing.
 */
package com.renmelio.gtravel.activity;

import android.content.Intent;
import android.view.View;

import com.renmelio.gtravel.R;

class PeopleClickListener implements View.OnClickListener {
	
	final Activity_Arround_people activity;
	
	PeopleClickListener(Activity_Arround_people activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back :
				activity.onBackPressed();
				break;

			case R.id.around_people_map :
				activity.startActivity(new Intent(activity,
						Activity_Map.class));
				break;

			default :
				break;
		}
	}
}
