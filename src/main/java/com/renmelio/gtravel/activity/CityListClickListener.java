/*
 * Handles clicks for Activity_City_List. The luf and ger tiles in the list footer open their
 * partner pages through WebNavigator, using mode 7 and titles from string resources, and the back
 * button closes the screen. Clicks from any other view are ignored.
 */
package com.renmelio.gtravel.activity;

import android.view.View;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.util.WebNavigator;

class CityListClickListener implements View.OnClickListener {
	
	final Activity_City_List activity;
	
	CityListClickListener(Activity_City_List activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.luf :
				WebNavigator.open(7, activity.ctx,
						activity.getResources().getString(R.string.luf),
						ServerConfig.lufUrl);
				break;
			case R.id.ger :
				WebNavigator.open(7, activity.ctx,
						activity.getResources().getString(R.string.ger),
						ServerConfig.gerUrl);
				break;
			case R.id.title_left :
				// Goes through onBackPressed, which this activity overrides to finish.
				activity.onBackPressed();
				break;

			default :
				break;
		}
	}
}
