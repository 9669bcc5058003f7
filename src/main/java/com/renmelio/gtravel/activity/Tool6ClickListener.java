/*
 * Click handler that passes the title and link fixed at construction to the activity's
 * startWebViewTools, so every click opens the same page.
 */
package com.renmelio.gtravel.activity;

import android.view.View;

class Tool6ClickListener implements View.OnClickListener {
	final Activity_In_Germany activity;
	private final String title;
	private final String link;

	Tool6ClickListener(Activity_In_Germany activity,
			String title, String link) {
		this.activity = activity;
		this.title = title;
		this.link = link;
	}

	@Override
	public void onClick(View view) {
		this.activity.startWebViewTools(this.title, this.link);
	}
}
