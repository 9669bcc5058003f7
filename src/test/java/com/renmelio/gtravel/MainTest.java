/*
 * Drives the home screen under Robolectric against a local stub server and checks what it shows
 * and which screen each control opens. setUp takes the server's base address. Each test builds
 * Main_Activity, waits with TestSupport.waitFor for the data that loads in the background, then
 * clicks, taps or drags views and reads the Intent that was started. Small helpers read texts,
 * count the banner dots, check an Activity_Web launch and feed raw touch events to views. Tests
 * that need other data start their own server with TestSupport.serverWith, stop it in finally and
 * call TestSupport.server() again.
 */
package com.renmelio.gtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renmelio.gtravel.activity.Activity_All_Routes;
import com.renmelio.gtravel.activity.Activity_City_List;
import com.renmelio.gtravel.activity.Activity_In_Germany;
import com.renmelio.gtravel.activity.Activity_Personal_Center;
import com.renmelio.gtravel.activity.Activity_Tips_Class;
import com.renmelio.gtravel.activity.Activity_Tips_Class_Item;
import com.renmelio.gtravel.activity.Activity_Web;
import com.renmelio.gtravel.activity.Main_Activity;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.db.dao.CacheDao;
import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.util.HttpGetClient;
import com.renmelio.gtravel.util.PreferenceStore;
import com.renmelio.gtravel.view.ChildViewPager;
import com.renmelio.gtravel.view.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The home screen and the tips classes. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	MyApplication app;
	String base;

	@Before
	public void setUp() {
		// Every expected URL below is built from this address, and the pages the app opens point
		// to the same server.
		base = TestSupport.server();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	Main_Activity start() {
		return Robolectric.buildActivity(Main_Activity.class).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * One dot is added per banner page, so the child count of viewGroup tells how many pages the
	 * pager holds. With no banners it is still 1, as the placeholder test shows.
	 */
	static int dots(Activity a) {
		return ((LinearLayout) a.findViewById(R.id.viewGroup)).getChildCount();
	}

	/** The activity opened last the page in Activity_Web. */
	static void web(Activity a, String type, String title, String url) {
		// TestSupport.started hands back the Intent the activity launched last. The three bundle
		// values are joined into one string so that a mismatch shows all of them at once.
		Intent i = TestSupport.started(a);
		assertEquals(Activity_Web.class.getName(), i.getComponent().getClassName());
		Bundle b = i.getBundleExtra("bundle");
		assertEquals(type + " " + title + " " + url, b.getString("type") + " " + b.getString("title") + " " + b.getString("url"));
	}

	static Intent opened(Activity a, View v, Class<?> screen) {
		v.performClick();
		Intent i = TestSupport.started(a);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * A down and an up at (20, 20), 50 ms apart and with no move between, so the view sees a tap
	 * rather than a swipe.
	 */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	/** A finger goes down at y and moves by dy before it lets go. */
	static void drag(View v, int y, int dy) {
		// A move is sent every 40 px. For dy = 400 that is ten ACTION_MOVE events at y+40 through
		// y+400, then the up at y+400 at time t+450. A dy under 40 sends no move at all.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int d = 40; d <= dy; d += 40) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, 50, y + d, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + dy + 50, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	/**
	 * XListView wraps its rows with header and footer views, so the inner adapter is taken to
	 * count only data rows. Tests compare this object by identity to tell when a reload has put in
	 * a new adapter.
	 */
	static ListAdapter rows(XListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void showsBannersTipsAndHotCitiesAndOpensTheirPages() {
		Main_Activity m = start();
		ChildViewPager vp = m.findViewById(R.id.main_pager);
		// Banners, tips and hot cities are each awaited on their own before anything is clicked.
		TestSupport.waitFor("banners", () -> dots(m) == 3);
		TestSupport.waitFor("tips", () -> text(m, R.id.tips_tv_03).equals("行李清单"));
		TestSupport.waitFor("hot cities", () -> text(m, R.id.tv_1).equals("柏林"));
		assertEquals(View.GONE, m.findViewById(R.id.vp_defalt_pic).getVisibility());

		// A tap opens the banner shown; the timer moves on one banner every 10 s.
		tap(vp);
		web(m, "3", "", base + "/topic/1?from=banner");
		// Moving the main looper clock on by exactly 10 s fires the banner timer once, so the
		// second tap lands on the second banner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		tap(vp);
		web(m, "3", "", base + "/topic/2?from=banner");

		assertEquals("签证办理 机票预订", text(m, R.id.tips_tv_01) + " " + text(m, R.id.tips_tv_02));
		m.findViewById(R.id.tips_bt_02).performClick();
		web(m, "3", "机票预订", base + "/tools/itinerary_list/14?from=tools");
		opened(m, m.findViewById(R.id.tips_bt_04), Activity_Tips_Class.class);

		// A hot city button puts type "2", the city id, its name and a detail URL in the bundle;
		// tv_2 holds the second city.
		Bundle city = opened(m, m.findViewById(R.id.tv_2), Activity_Web.class).getBundleExtra("bundle");
		assertEquals("2 2 慕尼黑 " + base + "/city/detail/2", city.getString("type") + " " + city.getString("city_id")
				+ " " + city.getString("name") + " " + city.getString("detail"));
		opened(m, m.findViewById(R.id.tv_6), Activity_Web.class);

		Intent germany = opened(m, m.findViewById(R.id.title_left), Activity_In_Germany.class);
		assertEquals("1", germany.getBundleExtra("bundle").getString("default"));
		opened(m, m.findViewById(R.id.iv_add), Activity_Personal_Center.class);
		opened(m, m.findViewById(R.id.city_hot_more), Activity_City_List.class);
		opened(m, m.findViewById(R.id.line_hot_more), Activity_All_Routes.class);
	}

	/** Exactly ten hot lines: no users' lines. */
	static final TestSupport.DataEdit TEN_LINES = d -> {
		JSONArray lines = new JSONArray();
		for (int i = 0; i < 10; i++) {
			lines.put(new JSONObject().put("line_id", "50" + i).put("title", "线路" + i));
		}
		d.put("lines", lines);
		for (int i = 0; i < d.getJSONArray("users").length(); i++) {
			d.getJSONArray("users").getJSONObject(i).remove("line");
		}
	};

	@Test
	public void hotLinesLoadOnOpeningAndReloadOnPullAndAfterTheUsersLineIsDeleted() throws Exception {
		Map<String, String> page = new HashMap<String, String>();
		page.put("index", "0");
		page.put("count", "10");
		// The first page is fetched straight from the API with index 0 and count 10, to know how
		// many rows the screen should show.
		JSONArray lines = new JSONObject(HttpUtil.post(base + "/api/hotlines", page)).getJSONArray("lines");
		Main_Activity m = start();
		XListView list = m.findViewById(R.id.list);
		TestSupport.waitFor("hot lines", () -> rows(list).getCount() == lines.length());
		assertEquals("加载更多", TestSupport.footerText(list));
		// Footer 0 is the load-more view. Its click asks for the next page, and its text switches
		// once a page brings nothing more.
		TestSupport.footer(list, 0).performClick();
		TestSupport.waitFor("the end", () -> TestSupport.footerText(list).equals("全部加载完成"));

		// Position 0 is the list header, so position 1 is the first hot line. The click shows its
		// title as a toast and opens its detail page.
		list.performItemClick(null, 1, 1);
		JSONObject first = lines.getJSONObject(0);
		assertEquals(first.getString("title"), ShadowToast.getTextOfLatestToast());
		web(m, "3", first.getString("title"), first.getString("detail"));

		// A pull on the page loads the first page again, 3 s later, and load more works again.
		ListAdapter before = rows(list);
		View tips = m.findViewById(R.id.tips);
		// The drag starts at the middle of the tips block and pulls 400 px down on the
		// pull-refresh view. The refresh is delayed, so the clock is moved on 3 s before the new
		// adapter is awaited.
		drag(m.findViewById(R.id.main_pull_refresh_view), tips.getTop() + tips.getHeight() / 2, 400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TestSupport.waitFor("refresh", () -> rows(list) != before);
		assertEquals(lines.length(), rows(list).getCount());
		assertEquals("加载更多", TestSupport.footerText(list));
		TestSupport.footer(list, 0).performClick();
		TestSupport.waitFor("the end again", () -> TestSupport.footerText(list).equals("全部加载完成"));

		ListAdapter refreshed = rows(list);
		// Reporting the user's line as deleted makes the screen load its hot lines again. The wait
		// ends when a new adapter replaces the one kept after the refresh.
		app.getDeLine().deleteComplate();
		TestSupport.waitFor("reload", () -> rows(list) != refreshed);
		assertEquals(lines.length(), rows(list).getCount());
	}

	@Test
	public void onChangedDataLinesPageByTenToAnEmptyPage() throws Exception {
		StubServer own = TestSupport.serverWith(TEN_LINES);
		try {
			Main_Activity m = start();
			XListView list = m.findViewById(R.id.list);
			// With exactly ten lines the first page is full, so the footer still offers more. The
			// next page is empty, the footer switches to its end text and the count stays at 10.
			TestSupport.waitFor("ten lines", () -> rows(list).getCount() == 10);
			assertEquals("加载更多", TestSupport.footerText(list));
			TestSupport.footer(list, 0).performClick();
			TestSupport.waitFor("the empty page", () -> TestSupport.footerText(list).equals("全部加载完成"));
			assertEquals(10, rows(list).getCount());
		} finally {
			own.stop();
			TestSupport.server();
		}
	}

	@Test
	public void bannersShowFromTheCacheAndComeFromTheServerOnlyWhenTheVersionChanged() throws Exception {
		String version = new JSONObject(new HttpGetClient(base + "/api/banners").get()).getString("version");
		List<Map<String, String>> cached = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 2; i++) {
			Map<String, String> b = new HashMap<String, String>();
			b.put("vp_img_url", base + "/images/banner1.png");
			b.put("vp_link_url", base + "/cached/" + i);
			cached.add(b);
		}
		CacheDao.getInstance(app).saveBanners(cached);
		PreferenceStore.getInstance().putString(app, "version.xml", "find_vp_version", version);
		Main_Activity m = start();
		// Waiting for hot cities and then settling gives any server banner answer time to arrive,
		// so two dots show that the cache was kept.
		TestSupport.waitFor("hot cities", () -> app.getHot_cities() != null);
		TestSupport.settle();
		assertEquals(2, dots(m));
		tap(m.findViewById(R.id.main_pager));
		web(m, "3", "", base + "/cached/0");

		// A stored version that differs from the server's makes a new screen fetch the banners,
		// replace the cache with all three and store the server's version.
		PreferenceStore.getInstance().putString(app, "version.xml", "find_vp_version", "old");
		Main_Activity again = start();
		TestSupport.waitFor("new banners", () -> dots(again) == 3);
		assertEquals(3, CacheDao.getInstance(app).getBanners().size());
		assertEquals(version, PreferenceStore.getInstance().getString(app, "version.xml", "find_vp_version"));
	}

	@Test
	public void withNoBannersOnePlaceholderPageAndWithNoHotCitiesTheButtonsWait() throws Exception {
		StubServer own = TestSupport.serverWith(d -> {
			d.put("banners", new JSONArray());
			d.put("cities", new JSONArray());
		});
		try {
			Main_Activity m = start();
			TestSupport.waitFor("hot cities", () -> app.getHot_cities() != null);
			TestSupport.settle();
			// With an empty banner list the pager still holds one page and one dot, and the
			// default picture is shown in place of banners.
			assertEquals(1, ((ChildViewPager) m.findViewById(R.id.main_pager)).getAdapter().getCount());
			assertEquals(1, dots(m));
			assertEquals(View.VISIBLE, m.findViewById(R.id.vp_defalt_pic).getVisibility());
			m.findViewById(R.id.tv_1).performClick();
			assertNull(shadowOf(m).getNextStartedActivity());
		} finally {
			own.stop();
			TestSupport.server();
		}
	}

	@Test
	public void twoHotCitiesAndThreeTipsShowAndTheBannerTimerEndsWithTheScreen() throws Exception {
		StubServer own = TestSupport.serverWith(d -> {
			JSONArray cities = d.getJSONArray("cities");
			// Only the first two cities are kept and the tools list is cut to its first entry. The
			// third tip text still appears, and its button opens a page with that title.
			while (cities.length() > 2) {
				cities.remove(2);
			}
			d.put("tools", new JSONArray().put(d.getJSONArray("tools").get(0)));
		});
		try {
			ActivityController<Main_Activity> c = Robolectric.buildActivity(Main_Activity.class).setup();
			Main_Activity m = c.get();
			TestSupport.waitFor("tips", () -> text(m, R.id.tips_tv_03).equals("行李清单"));
			TestSupport.waitFor("hot cities", () -> app.getHot_cities() != null);
			m.findViewById(R.id.tips_bt_03).performClick();
			assertEquals("行李清单", TestSupport.started(m).getBundleExtra("bundle").getString("title"));
			// tv_6 is the sixth city button; with two cities its click starts nothing.
			m.findViewById(R.id.tv_6).performClick();
			assertNull(shadowOf(m).getNextStartedActivity());

			ChildViewPager vp = m.findViewById(R.id.main_pager);
			TestSupport.waitFor("banners", () -> dots(m) == 3);
			// Once the screen is destroyed, 30 s on the clock would be three 10 s timer steps. An
			// unchanged item index shows the timer no longer runs.
			c.pause().stop().destroy();
			int shown = vp.getCurrentItem();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			assertEquals(shown, vp.getCurrentItem());
		} finally {
			own.stop();
			TestSupport.server();
		}
	}

	@Test
	public void tipsClassesListOneRowPerToolAndOpenItsTips() {
		Main_Activity m = start();
		TestSupport.waitFor("tips", () -> text(m, R.id.tips_tv_01).equals("签证办理"));
		TestSupport.waitFor("hot cities", () -> app.getHot_cities() != null);
		Intent more = opened(m, m.findViewById(R.id.tips_iv_bt_04), Activity_Tips_Class.class);
		Activity_Tips_Class classes = Robolectric.buildActivity(Activity_Tips_Class.class, more).setup().get();
		LinearLayout rows = classes.findViewById(R.id.ll_tips);
		// One row per tool class in server order; TestSupport.texts ends each text with a newline.
		assertEquals("行前准备\n交通出行\n实用信息\n", TestSupport.texts(rows));

		// Row 1 is the second class; its tips_01 button opens the items screen for that class,
		// which is then built from the Intent.
		Intent tool = opened(classes, rows.getChildAt(1).findViewById(R.id.tips_01), Activity_Tips_Class_Item.class);
		Activity_Tips_Class_Item items = Robolectric.buildActivity(Activity_Tips_Class_Item.class, tool).setup().get();
		assertEquals("交通出行", text(items, R.id.fragment_title));
		LinearLayout tips = items.findViewById(R.id.tools_class_item);
		assertEquals("火车票\n租车自驾\n城市交通\n", TestSupport.texts(tips));
		// The third tip of the class opens its detail page with type "1" and a from=tools link.
		tips.getChildAt(2).findViewById(R.id.tips_01).performClick();
		web(items, "1", "城市交通", base + "/tools/detail/6?from=tools");
	}
}
