package com.renmelio.gtravel.baseactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.renmelio.gtravel.util.ActivityTransition;

/**
 * Base of the screens: no title bar, registered with AppManager. finish() plays the back slide;
 * onDestroy takes the screen off AppManager's stack.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before any content view is set, since window features cannot be requested
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public void finish() {
		super.finish();
		// This runs for every finish, including the ones AppManager triggers.
		ActivityTransition.exit(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This keeps AppManager from holding a destroyed screen.
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Starts the screen of the given class (the caller plays the transition).
	 */
	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
