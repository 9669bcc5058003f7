/*
 * On a click, calls startAroundActivity with 5; the other tiles pass 1, 3, 4 or 6.
 */
package com.renmelio.gtravel.activity;

import android.view.View;

class Tile5AroundClickListener implements View.OnClickListener {
	final Activity_In_Germany activity;

	Tile5AroundClickListener(Activity_In_Germany activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.startAroundActivity(5);
	}
}
