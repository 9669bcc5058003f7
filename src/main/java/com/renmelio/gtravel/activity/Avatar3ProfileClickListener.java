/*
 * On a click, opens a user's profile: it passes the nickname and ServerConfig.baseUrl +
 * "/profiles/" + userId to the activity's startWebActivity. Both values are fixed when the
 * listener is built.
 */
package com.renmelio.gtravel.activity;

import android.view.View;

import com.renmelio.gtravel.config.ServerConfig;

class Avatar3ProfileClickListener implements View.OnClickListener {
	final Activity_In_Germany activity;
	private final String nickName;
	private final String userId;

	Avatar3ProfileClickListener(Activity_In_Germany activity,
			String nickName, String userId) {
		this.activity = activity;
		this.nickName = nickName;
		this.userId = userId;
	}

	@Override
	public void onClick(View view) {
		this.activity.startWebActivity(this.nickName, ServerConfig.baseUrl
				+ "/profiles/" + this.userId);
	}
}
