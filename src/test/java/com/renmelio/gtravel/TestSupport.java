package com.renmelio.gtravel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmelio.gtravel.config.ServerConfig;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Starts the stub server once per test JVM, points ServerConfig at it and waits on the app's tasks. */
public final class TestSupport {
	private static StubServer server;

	private TestSupport() {
	}

	/** Starts the server (once) and resets every ServerConfig URL to it; returns its base URL. */
	public static synchronized String server() {
		if (server == null) {
			server = StubServer.start(0);
		}
		String base = server.baseUrl();
		System.setProperty("gtravel.server", base);
		ServerConfig.SERVER = base;
		ServerConfig.baseUrl = ServerConfig.defaultBaseUrl = ServerConfig.deBaseUrl = base;
		ServerConfig.apiUrl = ServerConfig.cnApiUrl = ServerConfig.deApiUrl = base;
		ServerConfig.imageUrl = ServerConfig.cnImageUrl = ServerConfig.deImageUrl = base + "/images";
		ServerConfig.shareUrl = ServerConfig.cnShareUrl = base + "/images";
		ServerConfig.lufUrl = ServerConfig.defaultLufUrl = base + "/lufthansagroup";
		ServerConfig.gerUrl = ServerConfig.defaultGerUrl = base + "/germany-travel";
		ServerConfig.deUrl = base + "/germany-travel";
		return base;
	}

	/** Runs the main looper until the condition holds (background tasks do real HTTP), or fails after 15 s. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets background tasks finish and their results reach the main thread. */
	public static void settle() {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the GPS provider on with a fix at the given place, or turns both providers off (null). */
	public static void location(Double lat, Double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, lat != null);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		if (lat != null) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(l);
		}
	}

	/** The activity that the given one started last, or fails. */
	public static Intent started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null) {
			fail("no activity started by " + a.getClass().getSimpleName());
		}
		return i;
	}

	/** The texts of the visible TextViews under the view, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
