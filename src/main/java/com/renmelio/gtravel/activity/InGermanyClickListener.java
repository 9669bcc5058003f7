/*
 * Handles the clicks of several views on the Activity_In_Germany screen, choosing the action by
 * view id. It opens a JPEG picker, the camera screen, the personal centre, the trip recorder or
 * Main_Activity. It can also toggle invisiable_view or start the around screen with 0. Ids not in
 * the switch do nothing.
 */
package com.renmelio.gtravel.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.util.ActivityTransition;

class InGermanyClickListener implements View.OnClickListener {
	final Activity_In_Germany activity;

	InGermanyClickListener(Activity_In_Germany activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		int n = view.getId();
		switch (n) {
		// Asks for JPEG content that can be opened as a stream; the result comes back to the
		// activity's onActivityResult with the request code chosen below.
		case R.id.choose_pic: {

			Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
			pickIntent.addCategory("android.intent.category.OPENABLE");
			pickIntent.setType("image/jpeg");

			// KitKat and later use request code 1, older versions 0
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				this.activity.startActivityForResult(pickIntent, 1);
			} else {
				this.activity.startActivityForResult(pickIntent, 0);
			}
		}
		return;

		// Activity_Take_Photo hands off to the camera app and then opens Preview_pic_Activity with
		// the photo it wrote.
		case R.id.take_pic1:
			this.activity.startActivity(new Intent(this.activity.context,
					Activity_Take_Photo.class));
			ActivityTransition.play(this.activity.context);

			break;
		// Both ids share one action. With a line id set, they toggle invisiable_view; isShown is
		// also false when an ancestor is hidden, and in that case the view is made VISIBLE.
		// Without a line id, they open the recorder instead.
		case R.id.btn_invisable:
		case R.id.take_pic_content:
			if (!TextUtils.isEmpty(this.activity.app.getLine_id())) {

				if (this.activity.invisiable_view.isShown()) {

					this.activity.invisiable_view.setVisibility(View.GONE);
				} else {
					this.activity.invisiable_view.setVisibility(View.VISIBLE);
				}
			} else {
				this.activity.startActivity(Activity_Travel_Start_Recorder.class);
				ActivityTransition.play(this.activity.context);
			}
			break;

		case R.id.back_to_find:
			// The tag must parse as an integer, or NumberFormatException is thrown. 0 opens
			// Main_Activity with "default" = "1" and keeps this screen; any other number closes
			// it.
			if (Integer.parseInt(this.activity.tag) == 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("default", "1");
				intent.putExtra("bundle", bundle);
				intent.setClass(this.activity.context, Main_Activity.class);
				this.activity.startActivity(intent);
				ActivityTransition.play(this.activity.context);
				break;
			} else {
				this.activity.finish();
			}
			break;

		case R.id.in_germany_personal_center:
			this.activity.startActivity(Activity_Personal_Center.class);
			ActivityTransition.play(this.activity.context);
			break;

		// 0 is the around screen's value here; the tile listeners pass 1 and 3 to 6.
		case R.id.arr_mor:
			this.activity.startAroundActivity(0);
			break;

		// A tap on the overlay itself only hides it and never shows it.
		case R.id.invisiable_view:
			if (this.activity.invisiable_view.isShown()) {
				this.activity.invisiable_view.setVisibility(View.GONE);
			}
			break;
		}
	}

}
