/*
 * Click handler that starts Activity_Tips_Class from the activity's context and then plays the
 * shared transition; the intent carries no extras.
 */
package com.renmelio.gtravel.activity;

import android.content.Intent;
import android.view.View;

import com.renmelio.gtravel.util.ActivityTransition;

class TipsClassesClickListener implements View.OnClickListener {
	final Activity_In_Germany activity;

	TipsClassesClickListener(Activity_In_Germany activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.startActivity(new Intent(this.activity.context,
				Activity_Tips_Class.class));
		ActivityTransition.play(this.activity.context);
	}
}
