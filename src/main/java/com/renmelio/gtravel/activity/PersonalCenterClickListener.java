/*
 * Turns taps on the personal center rows into web pages built from ServerConfig.baseUrl and the
 * stored user id, or into the recorder screen when no line is set.
 */
package com.renmelio.gtravel.activity;

import android.view.View;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.util.ActivityTransition;

class PersonalCenterClickListener implements View.OnClickListener {
	final Activity_Personal_Center activity;

	PersonalCenterClickListener(Activity_Personal_Center activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			activity.onBackPressed();
			break;
		case R.id.personal_center_01:
			// The user id is concatenated as is, so a null id becomes the text "null" in the
			// address.
			activity.startWebActivity("我的收藏", ServerConfig.baseUrl+"/collects/"+activity.app.getUser_id());
			break;
		case R.id.personal_center_02:
			activity.startWebActivity("我的消息", ServerConfig.baseUrl+"/profiles/message/"+activity.app.getUser_id());
			break;
		case R.id.personal_center_00:
			// A non-empty line id opens the profile page titled with the line title; a null or
			// empty one starts Activity_Travel_Start_Recorder instead.
			if(activity.app.getLine_id()!=null&&!activity.app.getLine_id().equals(""))
				activity.startWebActivity(activity.app.getLine_title(), ServerConfig.baseUrl+"/profiles/"+activity.app.getUser_id());
			else
			{
				activity.startActivity(Activity_Travel_Start_Recorder.class);
				// startActivity(Class) plays no transition, so it is played here.
				ActivityTransition.play(activity.context);
			}
			break;
		case R.id.personal_center_03:
			activity.startWebActivity("优惠券", ServerConfig.baseUrl+"/profiles/coupons/"+activity.app.getUser_id());
			break;
		default:
			break;
		}
	}

}
