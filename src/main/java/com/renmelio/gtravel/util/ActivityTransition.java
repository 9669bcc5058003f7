package com.renmelio.gtravel.util;

import android.app.Activity;
import android.content.Context;

import com.renmelio.gtravel.R;

/**
 * Slide animations between screens. Both do nothing when the Context is not an Activity.
 */
public class ActivityTransition {

	/** Forward slide, right after starting a screen. */
	public static void play(Context context) {
		// overridePendingTransition applies to the startActivity or finish just called, so call
		// this straight after it.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	/** Back slide, when a screen closes. */
	public static void exit(Context context) {
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
	}
}
