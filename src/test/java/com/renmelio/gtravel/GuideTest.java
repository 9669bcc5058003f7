package com.renmelio.gtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.renmelio.gtravel.activity.Activity_Guide;
import com.renmelio.gtravel.activity.Activity_Register;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.util.ImageStore;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4, job 1: the start screen. */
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
		assertTrue(guide.btn_pass.isEnabled());
		TestSupport.waitFor("address lookup", () -> "德国".equals(app.getCountry_name()));
		assertEquals("柏林", app.getCity_name());
		SharedPreferences id = app.getSharedPreferences("ID.xml", 0);
		assertEquals("德国", id.getString("COUNTRY_NAME", ""));
		final File dir = new File(ImageStore.getDir());
		TestSupport.waitFor("launch images", () -> dir.list().length == 3);

		guide.btn_pass.performClick();
		Intent next = TestSupport.started(guide);
		assertEquals(Activity_Register.class.getName(), next.getComponent().getClassName());

		// The next start shows the downloaded images as pages, with one dot each.
		Activity_Guide again = Robolectric.buildActivity(Activity_Guide.class, launch).setup().get();
		assertEquals(3, ((ViewPager) again.findViewById(R.id.pager_test)).getAdapter().getCount());
		assertEquals(3, ((LinearLayout) again.findViewById(R.id.viewGroup)).getChildCount());
	}

	@Test
	public void withLocationOffIgnoreGoesOnWithoutAPosition() {
		TestSupport.location(null, null);
		Activity_Guide guide = Robolectric.buildActivity(Activity_Guide.class).setup().get();
		assertFalse(guide.btn_pass.isEnabled());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertEquals("0", app.getCity_id());
		assertTrue(guide.btn_pass.isEnabled());
	}
}
