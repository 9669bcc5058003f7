package com.renmelio.gtravel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renmelio.gtravel.activity.Activity_Web;

/**
 * Opens a page in Activity_Web. The "bundle" extra holds "type" (the number as a String,
 * Activity_Web parses it), "title" and "url".
 */
public class WebNavigator {

	public static void open(int type, Context context, String title, String url) {
		Intent intent = new Intent(context, Activity_Web.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", String.valueOf(type));
		bundle.putString("title", title);
		bundle.putString("url", url);
		intent.putExtra("bundle", bundle);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
