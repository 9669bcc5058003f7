/*
 * Turns a tap on either partner logo into a page opened in Activity_Web through WebNavigator with
 * type 7, the logo's string resource as title and its ServerConfig URL, then plays the forward
 * slide; other view ids do nothing.
 */
package com.renmelio.gtravel.fragments;

import android.app.Activity;
import android.view.View;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.util.ActivityTransition;
import com.renmelio.gtravel.util.WebNavigator;

/**
 * The partner logos of PartnerView: luf and ger open the partners' pages (type 7), as the
 * screens' own logo handlers do.
 */
public class PartnerClickListener implements View.OnClickListener {
	final PartnerView fragment;

	public PartnerClickListener(PartnerView fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// A fragment that is no longer attached gives null here, so a late tap is ignored.
		Activity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.luf:
			WebNavigator.open(7, activity, activity.getResources().getString(R.string.luf),
					ServerConfig.lufUrl);
			ActivityTransition.play(activity);
			break;
		case R.id.ger:
			WebNavigator.open(7, activity, activity.getResources().getString(R.string.ger),
					ServerConfig.gerUrl);
			ActivityTransition.play(activity);
			break;
		default:
			break;
		}
	}
}
