/*
 * On a click, calls startAroundActivity with 3; the other tiles pass 1, 4, 5 or 6.
 */
package com.renmelio.gtravel.activity;

import android.view.View;

class Tile3AroundClickListener implements View.OnClickListener {
	final Activity_In_Germany activity;

	Tile3AroundClickListener(Activity_In_Germany activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.startAroundActivity(3);
	}
}
