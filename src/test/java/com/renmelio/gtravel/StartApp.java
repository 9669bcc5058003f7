package com.renmelio.gtravel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test suite): starts the stub server, launches the
 * manifest's MAIN/LAUNCHER activity in Robolectric and prints the screen and its visible texts.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// server() also points ServerConfig at the stub server before any screen starts.
		System.out.println("stub server: " + TestSupport.server());
		// A device with its location on, in Berlin.
		TestSupport.location(52.52, 13.405);
		Context ctx = RuntimeEnvironment.getApplication();
		// The intent comes from the manifest's MAIN/LAUNCHER entry, so changing the launcher
		// changes what this starts.
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, launch).setup().get();
		// Lets background lookups finish, so the printed texts include their results.
		TestSupport.settle();
		System.out.println("screen: " + a.getClass().getSimpleName());
		System.out.print(TestSupport.texts(a.getWindow().getDecorView()));
	}
}
