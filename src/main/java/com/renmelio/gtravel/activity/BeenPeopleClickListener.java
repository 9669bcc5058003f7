/*
 * On a click, starts Activity_Arround_people with a "bundle" extra and plays the screen
 * transition. The new Intent and Bundle replace whatever the activity's shared intent and bundle
 * fields held before.
 */
package com.renmelio.gtravel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renmelio.gtravel.util.ActivityTransition;

class BeenPeopleClickListener implements View.OnClickListener {
	final Activity_In_Germany activity;

	BeenPeopleClickListener(Activity_In_Germany activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.intent = new Intent();
		this.activity.bundle = new Bundle();
		// "tap" is "1" here, while the tile people listeners put "0".
		this.activity.bundle.putString("tap", "1");
		this.activity.intent.putExtra("bundle", this.activity.bundle);
		this.activity.intent.setClass(this.activity.context,
				Activity_Arround_people.class);
		this.activity.startActivity(this.activity.intent);
		ActivityTransition.play(this.activity.context);
	}
}
