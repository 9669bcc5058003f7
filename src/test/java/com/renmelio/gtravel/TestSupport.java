package com.renmelio.gtravel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.gtravel.config.HotLineUrlConfig;
import com.renmelio.gtravel.config.ServerConfig;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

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
		// Drained before ServerConfig changes, so tasks left by an earlier test finish against the
		// URLs they started with.
		drainTasks();
		if (server == null) {
			// Port 0 takes any free port. This server lives for the whole JVM and is never stopped
			// here.
			server = StubServer.start(0);
		}
		String base = server.baseUrl();
		System.setProperty("gtravel.server", base);
		ServerConfig.SERVER = base;
		// Every copy of each URL is reset, so a test that changed one does not leak into the next.
		ServerConfig.baseUrl = ServerConfig.defaultBaseUrl = ServerConfig.deBaseUrl = base;
		ServerConfig.apiUrl = ServerConfig.cnApiUrl = ServerConfig.deApiUrl = base;
		// Images and share links are served under base + "/images".
		ServerConfig.imageUrl = ServerConfig.cnImageUrl = ServerConfig.deImageUrl = base + "/images";
		ServerConfig.shareUrl = ServerConfig.cnShareUrl = base + "/images";
		ServerConfig.lufUrl = ServerConfig.defaultLufUrl = base + "/lufthansagroup";
		ServerConfig.gerUrl = ServerConfig.defaultGerUrl = base + "/germany-travel";
		ServerConfig.deUrl = base + "/germany-travel";
		HotLineUrlConfig.url = base + "/api/hotlines";
		return base;
	}

	/**
	 * Waits (at most 30 s) until the app's AsyncTasks left from an earlier test have run: they share
	 * one serial executor, which would otherwise hold back this test's tasks.
	 */
	static void drainTasks() {
		final CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs one task at a time in order, so this marker runs only after
		// every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		try {
			// A timeout is not reported; the test just goes on after 30 s.
			done.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Runs the main looper until the condition holds (background tasks do real HTTP), or fails after
	 * 30 s; a condition that throws (e.g. a list not filled yet) counts as not holding yet.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			// Runs main-thread work posted by background tasks, such as onPostExecute, before each
			// check.
			ShadowLooper.idleMainLooper();
			try {
				if (condition.call()) {
					return;
				}
				// A false result clears the saved exception, so the timeout error only carries an
				// exception from the last tries.
				last = null;
			} catch (Exception e) {
				last = e;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early with the same timeout error.
				break;
			}
		}
		throw new AssertionError("timed out waiting for " + what, last);
	}

	/** Lets background tasks finish and their results reach the main thread. */
	public static void settle() {
		// 25 rounds of 20 ms give background work about half a second, with no check that it
		// actually finished.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		// One last idle, for results posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the GPS provider on with a fix at the given place, or turns both providers off (null). */
	public static void location(Double lat, Double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// A null lat turns GPS off, and lon is then ignored. The network provider is always off,
		// so only GPS can supply a fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, lat != null);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		if (lat != null) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(lat);
			l.setLongitude(lon);
			// Stamped with the current time, so the fix counts as recent.
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(l);
		}
	}

	/** The activity that the given one started last, or fails. */
	public static Intent started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once; peekNextStartedActivity leaves it in place.
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null) {
			fail("no activity started by " + a.getClass().getSimpleName());
		}
		return i;
	}

	/**
	 * Runs the step and checks that it closes the screen: the screen is finishing and was not torn
	 * down (onDestroy) by hand while still showing; the system destroys it later.
	 */
	public static void closes(Activity a, Runnable step) {
		boolean[] torn = {false};
		// Every callback method reaches the lambda. Only onActivityDestroyed for this activity
		// sets the flag, and |= keeps it set.
		Application.ActivityLifecycleCallbacks c = (Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				TestSupport.class.getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
				(proxy, m, args) -> torn[0] |= m.getName().equals("onActivityDestroyed") && args[0] == a);
		a.getApplication().registerActivityLifecycleCallbacks(c);
		step.run();
		// Unregistered, so later lifecycle events cannot set this flag.
		a.getApplication().unregisterActivityLifecycleCallbacks(c);
		assertTrue(a.isFinishing());
		assertFalse("torn down by hand", torn[0]);
	}

	/** The texts of the visible TextViews under the view, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not VISIBLE hides its whole subtree, so its children are skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so the result has no blank lines.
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

	/** The list's footer view number i (0 = the first one added), for a tap on it. */
	public static View footer(ListView list, int i) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// Footers come after the headers and all wrapped items. For example, with 1 header and 10
		// items, i = 0 gives position 11.
		return a.getView(a.getHeadersCount() + a.getWrappedAdapter().getCount() + i, null, list);
	}

	/** The text of the list's load-more footer. */
	public static String footerText(ListView list) {
		return ((TextView) footer(list, 0).findViewById(R.id.xlistview_footer_text)).getText().toString();
	}

	/** A finger pulls the list down by 400 px from near its top and lets go. */
	public static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		// Ten moves from y = 45 to y = 405 in 40 px steps, each timed y ms after the touch down at
		// y = 5, for a 400 px pull.
		for (int y = 45; y <= 405; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		// The finger lifts 450 ms after touching down.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 50, 405, 0));
	}

	/** A changed copy of the data. */
	public interface DataEdit {
		void edit(JSONObject data) throws Exception;
	}

	/**
	 * Starts an own server on a copy of data.json changed by edit and points ServerConfig at it
	 * (stop it when done; server() points back at the shared one).
	 */
	public static synchronized StubServer serverWith(DataEdit edit) throws Exception {
		// A relative path, resolved against the directory the tests run in.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/stubserver/data.json")), "UTF-8"));
		edit.edit(data);
		File f = File.createTempFile("data", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), data.toString().getBytes("UTF-8"));
		// The property is set only while this server starts and is cleared right after.
		System.setProperty("gtravel.data", f.getPath());
		StubServer own = StubServer.start(0), shared = server;
		System.clearProperty("gtravel.data");
		// server() points ServerConfig at whatever server holds. Swapping the new server in
		// briefly aims every URL at it, and restoring the shared one keeps the next server() call
		// on the shared server.
		server = own;
		server();
		server = shared;
		return own;
	}
}
