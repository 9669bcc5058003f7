/*
 * Robolectric tests of Activity_In_Germany, run against the default server with the position in
 * Berlin. The screen fills its place name, category tiles, people and tools from the server and
 * from location.xml, and each tap starts another screen. opened() and page() click a view and
 * check the started intent. The "default" value in the bundle tells the screen who started it: "1"
 * for Main, where back closes it, or "0" for the login, where back opens Main.
 */
package com.renmelio.gtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renmelio.gtravel.activity.Activity_Around;
import com.renmelio.gtravel.activity.Activity_Arround_people;
import com.renmelio.gtravel.activity.Activity_In_Germany;
import com.renmelio.gtravel.activity.Activity_Personal_Center;
import com.renmelio.gtravel.activity.Activity_Take_Photo;
import com.renmelio.gtravel.activity.Activity_Tips_Class;
import com.renmelio.gtravel.activity.Activity_Travel_Start_Recorder;
import com.renmelio.gtravel.activity.Activity_Web;
import com.renmelio.gtravel.activity.Main_Activity;
import com.renmelio.gtravel.activity.Preview_pic_Activity;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.db.dao.CacheDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The "in Germany" screen. */
@RunWith(RobolectricTestRunner.class)
public class InGermanyTest {
	MyApplication app;
	String base;

	@Before
	public void setUp() {
		// Keeps the server address, because expected page URLs are built from it.
		base = TestSupport.server();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		TestSupport.location(52.52, 13.405);
	}

	/** The screen as Main ("1", a stacked screen) or the login ("0") starts it. */
	Activity_In_Germany start(String from) {
		Bundle b = new Bundle();
		b.putString("default", from);
		// Built with an intent that carries only the "bundle" extra, as the starting screens pass
		// it.
		return Robolectric.buildActivity(Activity_In_Germany.class, new Intent().putExtra("bundle", b)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent opened(Activity a, int id, Class<?> screen) {
		a.findViewById(id).performClick();
		// Fails unless the click started the given screen, and returns that intent for further
		// checks.
		Intent i = TestSupport.started(a);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The page opened by a click: "type title url" of Activity_Web's bundle. */
	static String page(Activity a, int id) {
		Bundle b = opened(a, id, Activity_Web.class).getBundleExtra("bundle");
		// Joins the three values with spaces, so one assertEquals checks type, title and URL
		// together.
		return b.getString("type") + " " + b.getString("title") + " " + b.getString("url");
	}

	@Test
	public void showsPlaceTagsPeopleAndToolsAndOpensThem() {
		app.setCity_id("1");
		Activity_In_Germany g = start("1");
		// Each section loads on its own, so the test waits for the last item of every section
		// before tapping.
		TestSupport.waitFor("place", () -> text(g, R.id.i_g_des).equals("德国 柏林"));
		TestSupport.waitFor("tags", () -> text(g, R.id.f_a_tv_08).equals("休闲"));
		TestSupport.waitFor("people", () -> text(g, R.id.a_nick_name_02).equals("李雷"));
		TestSupport.waitFor("tools", () -> text(g, R.id.icon_title_07).equals("紧急电话"));

		// Tiles: cat_id 27 the gas station page, 35 people nearby, others Activity_Around at tile + 1.
		assertEquals(1, opened(g, R.id.f_a_bt_01, Activity_Around.class).getIntExtra("tag", -1));
		// The gas station page carries the current position in its URL query, here 52.52 and
		// 13.405.
		assertEquals("11 加油站 " + base + "/gas_station/?lat=52.52&lon=13.405", page(g, R.id.f_a_bt_04));
		assertEquals("0", opened(g, R.id.f_a_bt_05, Activity_Arround_people.class).getBundleExtra("bundle").getString("tap"));
		assertEquals(8, opened(g, R.id.f_a_bt_08, Activity_Around.class).getIntExtra("tag", -1));

		// People of Berlin (city 1): Anna and 李雷.
		assertEquals("Anna", text(g, R.id.a_nick_name_01));
		// Berlin has two people in the data, so the third slot stays empty.
		assertEquals("", text(g, R.id.a_nick_name_03));
		assertEquals("6 李雷 " + base + "/profiles/3", page(g, R.id.c_i_view_02));
		opened(g, R.id.more_bean_people, Activity_Arround_people.class);

		// Tools from /api/tools, kept in tb_tips.
		assertEquals(8, CacheDao.getInstance(app).queryTips().size());
		assertEquals("7 签证办理 " + base + "/tools/detail/1?from=tools", page(g, R.id.item1));
		// The 8th tool tile opens the tool class list instead of a web page.
		opened(g, R.id.item8, Activity_Tips_Class.class);
		opened(g, R.id.in_germany_personal_center, Activity_Personal_Center.class);
	}

	@Test
	public void placeNameComesFromLocationXmlWhenUnderTenSecondsOld() {
		// A place saved in location.xml within the last ten seconds is shown as it is, with no
		// address lookup.
		app.getSharedPreferences("location.xml", 0).edit().putString("COUNTRY_NAME", "德国")
				.putString("CITY_NAME", "汉堡").putLong("TIME", System.currentTimeMillis()).commit();
		Activity_In_Germany fresh = start("1");
		assertEquals("德国 汉堡", text(fresh, R.id.i_g_des));
		TestSupport.settle();
		// Still 汉堡 after settling, so no lookup ran to overwrite the fresh place.
		assertEquals("德国 汉堡", text(fresh, R.id.i_g_des));

		// 11 s old is past the limit: the screen looks up the position again and gets 柏林.
		app.getSharedPreferences("location.xml", 0).edit().putLong("TIME", System.currentTimeMillis() - 11000).commit();
		Activity_In_Germany old = start("1");
		TestSupport.waitFor("address lookup", () -> text(old, R.id.i_g_des).equals("德国 柏林"));
		assertEquals("柏林", app.getCity_name());
	}

	@Test
	public void photoNeedsALineThenPicksOrTakesOneAndBackClosesTheOverlayFirst() {
		// With no line the photo tap starts a travel record instead of offering photos.
		app.setLine_id("");
		Activity_In_Germany g = start("1");
		opened(g, R.id.take_pic_content, Activity_Travel_Start_Recorder.class);

		// With a line the tap opens the overlay; back closes it first.
		app.setLine_id("7");
		View overlay = g.findViewById(R.id.invisiable_view);
		g.findViewById(R.id.take_pic_content).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		g.onBackPressed();
		assertEquals(View.GONE, overlay.getVisibility());
		// Back only hid the overlay; the screen stays open.
		assertFalse(g.isFinishing());

		g.findViewById(R.id.take_pic_content).performClick();
		g.findViewById(R.id.choose_pic).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(g).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(g).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/DCIM/images/p1.jpg")));
		Intent preview = TestSupport.started(g);
		assertEquals(Preview_pic_Activity.class.getName(), preview.getComponent().getClassName());
		assertEquals("/sdcard/DCIM/images/p1.jpg", preview.getStringExtra("file_path"));
		assertEquals("/sdcard/p5.jpg", PhotoTest.galleryPick(g, pick.intent, "/sdcard/p5.jpg").getStringExtra("file_path"));
		shadowOf(g).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/3")));
		// A picked video is refused with a toast and no preview.
		assertEquals("请选择图片格式", ShadowToast.getTextOfLatestToast());
		opened(g, R.id.take_pic1, Activity_Take_Photo.class);

		// Started from Main, the back button closes the screen.
		TestSupport.closes(g, () -> g.findViewById(R.id.back_to_find).performClick());

		// After the login the screen is the first one: back_to_find leads to Main.
		Intent main = opened(start("0"), R.id.back_to_find, Main_Activity.class);
		// Main is opened with its own default "1".
		assertEquals("1", main.getBundleExtra("bundle").getString("default"));
	}
}
