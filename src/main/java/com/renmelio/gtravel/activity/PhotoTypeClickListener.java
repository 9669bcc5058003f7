/*
 * Starts the camera screen or a system picker for JPEG files, using the request code that
 * Activity_Photo_Choose_Type expects for the platform version.
 */
package com.renmelio.gtravel.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.renmelio.gtravel.R;

class PhotoTypeClickListener implements View.OnClickListener {

	final Activity_Photo_Choose_Type activity;

	PhotoTypeClickListener(Activity_Photo_Choose_Type activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_pic:
			// The camera screen is started without a result, so onActivityResult never hears from
			// it.
			activity.startActivity(new Intent(activity, Activity_Take_Photo.class));
			break;
		case R.id.choose_pic:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// Only JPEG files are offered; onActivityResult still checks that the result is an
			// image.
			intent.setType("image/jpeg");
			// Both codes are handled alike by onActivityResult.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				activity.startActivityForResult(intent, activity.SELECT_PIC_KITKAT);
			} else {
				activity.startActivityForResult(intent, activity.SELECT_PIC);
			}
			break;
		default:
			break;
		}
	}

}
