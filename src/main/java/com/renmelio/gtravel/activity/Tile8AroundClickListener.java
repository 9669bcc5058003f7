/*
 * Click handler that asks the activity to start its around screen with the code 8.
 */
package com.renmelio.gtravel.activity;

import android.view.View;

class Tile8AroundClickListener implements View.OnClickListener {
	final Activity_In_Germany activity;

	Tile8AroundClickListener(Activity_In_Germany activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.startAroundActivity(8);
	}
}
