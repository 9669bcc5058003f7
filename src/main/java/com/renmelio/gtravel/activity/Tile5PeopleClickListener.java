/*
 * On a click, starts Activity_Arround_people with a "bundle" extra whose "tap" is "0", unlike
 * BeenPeopleClickListener's "1". The new Intent and Bundle replace the activity's shared intent
 * and bundle fields.
 */
package com.renmelio.gtravel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renmelio.gtravel.util.ActivityTransition;

class Tile5PeopleClickListener implements View.OnClickListener {
	final Activity_In_Germany activity;

	Tile5PeopleClickListener(Activity_In_Germany activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.intent = new Intent();
		this.activity.bundle = new Bundle();
		this.activity.bundle.putString("tap", "0");
		this.activity.intent.putExtra("bundle", this.activity.bundle);
		this.activity.intent.setClass(this.activity.context,
				Activity_Arround_people.class);
		this.activity.startActivity(this.activity.intent);
		ActivityTransition.play(this.activity.context);
	}
}
