/*
 * Robolectric tests of the start screen, Activity_Guide. With a position set through
 * TestSupport.location it looks up country and city, stores them, downloads launch images and
 * fills the city table of the cache database. On a later start it pages through the downloaded
 * images on a 3 second timer and then opens Activity_Register. With no position it shows a dialog
 * whose two buttons either open the location settings and locate on return, or go on without a
 * place. The tests drive the timer by advancing the main looper's clock and check that the timer
 * stops with the screen.
 */
package com.renmelio.gtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.renmelio.gtravel.activity.Activity_Guide;
import com.renmelio.gtravel.activity.Activity_Register;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.util.ImageStore;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	MyApplication app;

	@Before
	public void setUp() {
		TestSupport.server();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void locatesDownloadsLaunchImagesAndPassesToLogin() {
		TestSupport.location(52.52, 13.405);
		Context ctx = app;
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		assertEquals(Activity_Guide.class.getName(), launch.getComponent().getClassName());
		final Activity_Guide guide = Robolectric.buildActivity(Activity_Guide.class, launch).setup().get();
		// With a position available there is no dialog, so the pass button is enabled straight
		// away.
		assertTrue(guide.btn_pass.isEnabled());
		TestSupport.waitFor("address lookup", () -> "德国".equals(app.getCountry_name()));
		assertEquals("柏林", app.getCity_name());
		// The looked-up place is also stored in the ID.xml preferences.
		SharedPreferences id = app.getSharedPreferences("ID.xml", 0);
		assertEquals("德国", id.getString("COUNTRY_NAME", ""));
		final File dir = new File(ImageStore.getDir());
		// The first start downloads three launch images into ImageStore's directory.
		TestSupport.waitFor("launch images", () -> dir.list().length == 3);
		TestSupport.waitFor("city ids in the cache DB", () -> "欢迎来到柏林".equals(welcome("1")));

		TestSupport.closes(guide, guide.btn_pass::performClick);
		Intent next = TestSupport.started(guide);
		assertEquals(Activity_Register.class.getName(), next.getComponent().getClassName());

		// The next start shows the downloaded images as pages, with one dot each.
		Activity_Guide again = Robolectric.buildActivity(Activity_Guide.class, launch).setup().get();
		assertEquals(3, ((ViewPager) again.findViewById(R.id.pager_test)).getAdapter().getCount());
		assertEquals(3, ((LinearLayout) again.findViewById(R.id.viewGroup)).getChildCount());
		// Every 3 s the pager moves on; back steps one page back; a tick past the last page logs in.
		ViewPager vp = (ViewPager) again.findViewById(R.id.pager_test);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Read first, so the steps below hold whichever page setup() left shown.
		int page = vp.getCurrentItem(); // setup() may already have run the clock past a tick
		main.idleFor(Duration.ofSeconds(3));
		assertEquals(page + 1, vp.getCurrentItem());
		again.onBackPressed();
		assertEquals(page, vp.getCurrentItem());
		assertFalse(again.isFinishing());
		// Runs as many 3 s ticks as are needed to reach index 2, the last page, e.g. 2 ticks when
		// page is 0. At that point nothing has been started yet.
		main.idleFor(Duration.ofSeconds(3 * (2 - page)));
		assertEquals(2, vp.getCurrentItem());
		assertNull(shadowOf(again).peekNextStartedActivity());
		// One more tick past the last page opens the login screen.
		main.idleFor(Duration.ofSeconds(3));
		assertEquals(Activity_Register.class.getName(), TestSupport.started(again).getComponent().getClassName());
	}

	String welcome(String cityId) {
		String path = app.getDatabasePath("gtravel_cache.db").getPath();
		// Try-with-resources closes both the cursor and the database after each poll.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT wel_msg FROM tb_city WHERE city_id = ?", new String[] { cityId })) {
			// Returns null when city_id has no row yet, so the waitFor above keeps polling.
			return c.moveToFirst() ? c.getString(0) : null;
		} catch (RuntimeException e) {
			// Catching the failure lets the poll retry until the table exists.
			return null; // not written yet
		}
	}

	@Test
	public void withLocationOffSettingsLocatesOnReturn() {
		TestSupport.location(null, null);
		ActivityController<Activity_Guide> screen = Robolectric.buildActivity(Activity_Guide.class).setup();
		Activity_Guide guide = screen.get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadowOf(guide).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		TestSupport.location(48.1351, 11.582); // turned on in the settings
		// RESULT_CANCELED is what returns from the settings screen. The guide locates again anyway
		// and finds Munich, city id "2".
		shadowOf(guide).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
		assertTrue(guide.btn_pass.isEnabled());
		TestSupport.waitFor("address lookup", () -> "慕尼黑".equals(app.getCity_name()));
		assertEquals("2", app.getCity_id());
		// back on the first page closes the guide, and its page timer goes with it
		guide.onBackPressed();
		// Destroying the screen must also cancel its posted page ticks. 9 s of clock, three ticks,
		// then start nothing.
		screen.pause().stop().destroy();
		// Removes the settings intent still queued, so the null check below looks only at what
		// happens after destruction.
		shadowOf(guide).clearNextStartedActivities(); // the settings screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertNull(shadowOf(guide).peekNextStartedActivity());
	}

	@Test
	public void withLocationOffIgnoreGoesOnWithoutAPosition() {
		TestSupport.location(null, null);
		Activity_Guide guide = Robolectric.buildActivity(Activity_Guide.class).setup().get();
		// The pass button stays disabled while the location dialog waits for an answer.
		assertFalse(guide.btn_pass.isEnabled());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(dialog).isCancelable()); // back or a tap outside cannot leave it unanswered
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		// Going on without a position leaves city id "0".
		assertEquals("0", app.getCity_id());
		assertTrue(guide.btn_pass.isEnabled());
		// no launch images yet: the first tick of the page timer goes on to the login
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Activity_Register.class.getName(), TestSupport.started(guide).getComponent().getClassName());
	}
}
