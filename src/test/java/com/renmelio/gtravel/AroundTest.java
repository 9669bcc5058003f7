/*
 * Robolectric tests of the points-around screen and its filter screen, run against StubServer.
 * Each test signs in as user 1 at 48.14, 11.56 and then opens Activity_Around with a tag. The
 * static helpers find views by adapter position: position 0 is the refresh header, position 1 is
 * the list head holding the tag strip and the people, data rows follow, and the footer comes last.
 * Some tests call myServer() to swap in a server with 49 points. That server is shared by the
 * tests of this class until @AfterClass stops it.
 */
package com.renmelio.gtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.gtravel.activity.Activity_Around;
import com.renmelio.gtravel.activity.Activity_Around_Filter;
import com.renmelio.gtravel.activity.Activity_Around_Map;
import com.renmelio.gtravel.activity.Activity_Arround_people;
import com.renmelio.gtravel.activity.Activity_Web;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.config.ServerConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The points around the user (list, tags, people, favourites) and the filter screen. */
@RunWith(RobolectricTestRunner.class)
public class AroundTest {
	/**
	 * The server built by myServer(). It is static, so it lasts across tests and is built once. A
	 * test that stops it sets it back to null, so the next myServer() builds it again and
	 * stopMine() does not stop it twice.
	 */
	static StubServer mine;
	MyApplication app;

	@Before
	public void setUp() {
		// Resets ServerConfig.baseUrl to the default server before every test. That is why
		// myServer() has to set the address again even when mine already runs.
		TestSupport.server();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// signed in as user 1 (小明), in Munich
		app.setUser_id("1");
		app.setLat(48.14);
		app.setLon(11.56);
	}

	@AfterClass
	public static void stopMine() {
		if (mine != null) {
			mine.stop();
			mine = null;
		}
	}

	/** Points ServerConfig at a server of its own on data.json with 40 more 景点 points far north and no 美食. */
	static void myServer() throws Exception {
		if (mine == null) {
			// Starts from the shared data file so that users, favourites and the 9 景点 points stay
			// the same as on the default server.
			JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/stubserver/data.json")), "UTF-8"));
			JSONArray in = d.getJSONArray("points"), points = new JSONArray();
			for (int k = 0; k < in.length(); k++) {
				// Drops every cat 22 (美食) point, so the 美食 tag on this server returns nothing.
				if (!in.getJSONObject(k).getString("cat_id").equals("22")) {
					points.put(in.getJSONObject(k));
				}
			}
			// Adds 40 cat 21 points at latitudes 54.00 to 54.39 and longitude 10.0. All are
			// farther from Munich than the 9 file points, so by distance they come after them as
			// P0 to P39, with descriptions D0 to D39.
			for (int k = 0; k < 40; k++) {
				points.put(new JSONObject().put("poi_id", "" + (1000 + k)).put("is_ugc", "0").put("cat_id", "21")
						.put("description", "D" + k).put("latitude", 54.0 + k * 0.01).put("longitude", 10.0));
			}
			File f = File.createTempFile("around", ".json");
			f.deleteOnExit();
			Files.write(f.toPath(), d.put("points", points).toString().getBytes("UTF-8"));
			// The property is read when the server starts and is cleared straight after. Servers
			// started later, such as the restart in the paging test, get the plain data file
			// again.
			System.setProperty("gtravel.data", f.getPath());
			// Started on port 0. mine.port() reports the port it got, so the paging test can bring
			// a server back on the same address.
			mine = StubServer.start(0);
			System.clearProperty("gtravel.data");
		}
		// Set on every call, because setUp has pointed ServerConfig back at the default server.
		ServerConfig.baseUrl = mine.baseUrl();
	}

	/** Opens the screen as Activity_In_Germany does (extra "tag"), waits for the tags. */
	Activity_Around open(int tag) {
		Intent i = new Intent(app, Activity_Around.class).putExtra("tag", tag);
		final Activity_Around a = Robolectric.buildActivity(Activity_Around.class, i).setup().get();
		// The tag strip shows its 9 entries only after the tags arrive from the server, so callers
		// get a screen whose tags can already be clicked.
		TestSupport.waitFor("tags", () -> tags(a).getChildCount() == 9);
		return a;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.around_data_list);
	}

	static View head(Activity a) {
		// Renders position 1 of the full adapter, which is the list head after the refresh header.
		// The head is built anew each time, so the test reads its state rather than keeping a
		// view.
		return list(a).getAdapter().getView(1, null, list(a));
	}

	static ViewGroup tags(Activity a) {
		return (ViewGroup) head(a).findViewById(R.id.tags_content);
	}

	static TextView tag(Activity a, int i) {
		return (TextView) tags(a).getChildAt(i).findViewById(R.id.tag_item);
	}

	static boolean pressed(View v) {
		return bg(v, R.drawable.tag_pressed_bg);
	}

	static boolean bg(View v, int drawable) {
		// Compares the resource id that Robolectric recorded for the background drawable. This is
		// how the tests tell a pressed or chosen item from an idle one.
		return shadowOf(v.getBackground()).getCreatedFromResId() == drawable;
	}

	static BaseAdapter points(Activity a) {
		// Unwraps the HeaderViewListAdapter, so the indexes and counts used by points() and
		// point() cover data rows only, without the headers or the footer.
		return (BaseAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> point(Activity a, int i) {
		return (Map<String, String>) points(a).getItem(i);
	}

	static View footer(Activity a) {
		ListView l = list(a);
		// The last position of the full adapter is the load-more footer. Its text gives the paging
		// state: loading, all loaded, no data.
		return l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
	}

	static String footerText(Activity a) {
		return TestSupport.texts(footer(a)).trim();
	}

	/** Waits until the list shows n points and the loading is over. */
	static void rows(final Activity a, final int n) {
		// Checking the count alone could pass while a page is still in flight. The footer text
		// starting with 正在 means a load is running, so the wait also needs it to be over.
		TestSupport.waitFor(n + " rows", () -> points(a).getCount() == n && !footerText(a).startsWith("正在"));
	}

	static Bundle webBundle(Activity a) {
		// Takes the most recently started activity and fails unless it is Activity_Web. Its extras
		// are read from the "bundle" Bundle.
		Intent i = TestSupport.started(a);
		assertEquals(Activity_Web.class.getName(), i.getComponent().getClassName());
		return i.getBundleExtra("bundle");
	}

	@Test
	public void showsTheTagPointsAndPeopleAroundAndOpensAPoint() {
		Activity_Around a = open(1);
		assertEquals("全部", tag(a, 0).getText());
		assertEquals("景点", tag(a, 1).getText());
		assertEquals("休闲", tag(a, 8).getText()); // 8 of the 9 tags
		assertTrue(pressed(tag(a, 1)));
		rows(a, 9);
		// Row 0 is the nearest point, which is 1.2 km from the signed-in position.
		assertEquals("慕尼黑的中心广场\nMarienplatz, München\n1.2km\n", TestSupport.texts(points(a).getView(0, null, list(a))));
		assertEquals("全部加载完成", footerText(a));
		// the five nearest other users, distances formatted
		TestSupport.waitFor("people", () -> head(a).findViewById(R.id.title_around).getVisibility() == View.VISIBLE);
		assertEquals("Max\n1.9km\n韩梅梅\n303.1km\n李雷\n502.9km\nAnna\n504.2km\n王芳\n7751.6km\n",
				TestSupport.texts(head(a).findViewById(R.id.fragment_title_btn)));
		head(a).findViewById(R.id.tips_bt_01).performClick();
		Bundle profile = webBundle(a);
		assertEquals("Max", profile.getString("title"));
		assertEquals(ServerConfig.baseUrl + "/profiles/5", profile.getString("url"));

		// a tap on the list head itself opens nothing
		list(a).performItemClick(null, 1, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		// a row (after the refresh header and the list head) opens the point's page
		list(a).performItemClick(null, 3, 0);
		Bundle page = webBundle(a);
		assertEquals("5", page.getString("type"));
		assertEquals(ServerConfig.baseUrl + "/image_screen/user/14?userid=1", page.getString("url"));
	}

	@Test
	public void gasStationAndPeopleTagsOpenTheirScreensAndTheMapButtonTheMap() {
		Activity_Around a = open(1);
		// Tag 4 opens a web page of its own instead of loading points, so the list stays empty.
		tag(a, 4).performClick(); // 加油站, cat 27
		Bundle gas = webBundle(a);
		assertEquals("11", gas.getString("type"));
		assertEquals("加油站", gas.getString("title"));
		assertEquals(ServerConfig.baseUrl + "/gas_station/?lat=48.14&lon=11.56", gas.getString("url"));
		assertEquals(0, points(a).getCount());
		tag(a, 5).performClick(); // 附近的人, cat 35
		Intent people = TestSupport.started(a);
		assertEquals(Activity_Arround_people.class.getName(), people.getComponent().getClassName());
		assertEquals("0", people.getBundleExtra("bundle").getString("tap"));
		// The map button is hidden while no category with points is loaded. It shows after 美食
		// loads 2 rows and passes that tag to the map screen.
		assertEquals(View.GONE, a.findViewById(R.id.around_map).getVisibility());
		tag(a, 2).performClick(); // 美食
		rows(a, 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.around_map).getVisibility());
		a.findViewById(R.id.around_map).performClick();
		Intent map = TestSupport.started(a);
		assertEquals(Activity_Around_Map.class.getName(), map.getComponent().getClassName());
		assertEquals(2, map.getIntExtra("tag", -1));
	}

	@Test
	public void footerPagesTwentyAtATimeWithoutSkippingAndRefreshKeepsOnePage() throws Exception {
		myServer();
		final Activity_Around a = open(1);
		// Pages hold 20 rows. All 49 points on this server fill pages of 20, 20 and 9.
		rows(a, 20);
		footer(a).performClick(); // the first pull-up only arms paging
		footer(a).performClick();
		rows(a, 40);
		// 9 data points, then P0.. by distance: row 20 is P11
		assertEquals("D11", point(a, 20).get("description"));
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 40; i++) {
			ids.add(point(a, i).get("poi_id"));
		}
		// 40 distinct ids in 40 rows means no row of the first page came back in the second.
		assertEquals(40, ids.size());
		footer(a).performClick();
		rows(a, 49);
		assertEquals("全部加载完成", footerText(a));
		// pull down at the top: the first page again, not added to what is shown
		ListView l = list(a);
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to y 400 at the top of the list, moving in steps of 60, triggers
		// pull-to-refresh.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 400; y += 60) {
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
		rows(a, 20);
		TestSupport.settle();
		// After settling, the refresh has replaced the 49 rows with the first page of 20 rather
		// than adding to them.
		assertEquals(20, points(a).getCount());
		// a tag with no points
		tag(a, 2).performClick();
		TestSupport.waitFor("no data", () -> "暂时没有数据".equals(footerText(a)));
		assertEquals(0, points(a).getCount());
		// a page that fails is not added to by the next refresh, which shows the first page alone
		tag(a, 1).performClick();
		rows(a, 20);
		// This tap only arms paging again after the tag change, so the next tap is the one that
		// hits the stopped server.
		footer(a).performClick();
		int port = mine.port();
		mine.stop();
		// Cleared so that stopMine() and a later myServer() do not use the stopped server.
		mine = null;
		footer(a).performClick();
		TestSupport.waitFor("failed page", () -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// Restarted on the old port with the plain data file, so the screen's saved address
		// reaches it. Only 9 rows can come back, and 9 rather than 29 shows the failed page left
		// nothing to add to.
		StubServer back = StubServer.start(port); // data.json: 9 景点
		try {
			TestSupport.pull(l);
			rows(a, 9);
		} finally {
			back.stop();
		}
	}

	@Test
	public void favouriteTogglesOnTheServerAndThePageFlipsTheLastOpenedPoint() throws Exception {
		myServer(); // favourites change only that server's memory
		final Activity_Around a = open(1);
		rows(a, 20);
		// In the shared data user 1 has favourited point 1, the nearest point, which is row 0
		// here.
		assertEquals("1", point(a, 0).get("favorite")); // user 1 likes point 1
		points(a).getView(0, null, list(a)).findViewById(R.id.point_favorite).performClick();
		TestSupport.waitFor("toggle", () -> "0".equals(point(a, 0).get("favorite")));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		// the page of row 1 reports that the user liked it
		list(a).performItemClick(null, 3, 0);
		Activity_Web web = Robolectric.buildActivity(Activity_Web.class, TestSupport.started(a)).setup().get();
		WebView view = (WebView) web.findViewById(R.id.web_view);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "collection://?res=1");
		assertEquals("1", point(a, 1).get("favorite"));
		assertEquals("0", point(a, 0).get("favorite"));
		// the server kept the first toggle: a new list shows it
		final Activity_Around b = open(1);
		rows(b, 20);
		assertEquals("0", point(b, 0).get("favorite"));
		// an unknown user: the server's refusal is shown and the row stays
		app.setUser_id("999");
		final Activity_Around c = open(1);
		rows(c, 20);
		points(c).getView(2, null, list(c)).findViewById(R.id.point_favorite).performClick();
		TestSupport.waitFor("refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", point(c, 2).get("favorite"));
	}

	/** Clicks the filter button (in the list head); the request it starts. */
	static Intent filterButton(Activity a) {
		head(a).findViewById(R.id.select).performClick();
		// Drops the entry from Robolectric's queue of started activities before reading the
		// for-result record, so later checks of started activities do not see this request.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	static View item(Activity f, int content, int i) {
		// Child i of a filter screen group, either filter_content or tags_content, as its
		// item_title view.
		return ((ViewGroup) f.findViewById(content)).getChildAt(i).findViewById(R.id.item_title);
	}

	static boolean chosen(View v) {
		return bg(v, R.drawable.around_tags_filters_item_click);
	}

	@Test
	public void filterScreenReturnsOneFilterAndOneTagAndTheListShowsThem() {
		final Activity_Around a = open(1);
		rows(a, 9);
		Intent request = filterButton(a);
		Activity_Around_Filter f = Robolectric.buildActivity(Activity_Around_Filter.class, request).setup().get();
		// On entry the first filter and the first tag are chosen.
		assertTrue(chosen(item(f, R.id.filter_content, 0)));
		assertTrue(chosen(item(f, R.id.tags_content, 0)));
		item(f, R.id.filter_content, 4).performClick(); // 夜间开放
		item(f, R.id.tags_content, 2).performClick(); // 美食
		// Each group allows one choice: picking item 4 and item 2 clears item 0 of each group.
		assertFalse(chosen(item(f, R.id.filter_content, 0)));
		assertFalse(chosen(item(f, R.id.tags_content, 0)));
		assertTrue(chosen(item(f, R.id.tags_content, 2)));
		TestSupport.closes(f, () -> f.findViewById(R.id.around_).performClick());
		// The result code is 0. The tag and filter choice go back in the "result" extra as
		// cat_id=…:filter_id=….
		assertEquals(0, shadowOf(f).getResultCode());
		Intent result = shadowOf(f).getResultIntent();
		assertEquals("cat_id=22:filter_id=4", result.getStringExtra("result"));
		// Handing the result to the list reloads it: 美食 with filter 4 yields a single point, id 3,
		// and the 美食 tag is marked pressed.
		shadowOf(a).receiveResult(request, 0, result);
		rows(a, 1);
		assertEquals("3", point(a, 0).get("poi_id"));
		assertTrue(pressed(tag(a, 2)));
	}

	@Test
	public void filterResultsKeepTheTagGoToAllPickATagOrQueryDirectly() {
		final Activity_Around a = open(1);
		rows(a, 9);
		// The same request intent and result Intent are reused; each putExtra overwrites the
		// "result" of the previous step.
		Intent request = filterButton(a), r = new Intent();
		// cat_id -1000 keeps the current tag, 景点, and applies filter 1, which leaves 4 points.
		shadowOf(a).receiveResult(request, 0, r.putExtra("result", "cat_id=-1000:filter_id=1"));
		rows(a, 4); // 景点 and 免费
		assertTrue(pressed(tag(a, 1)));
		// cat_id -10001 switches to 全部, tag 0, showing all 17 points of the data.
		shadowOf(a).receiveResult(request, 0, r.putExtra("result", "cat_id=-10001:filter_id=0"));
		rows(a, 17);
		assertTrue(pressed(tag(a, 0)));
		// A cat_id shown in the strip, 23, presses its tag, the 4th, at index 3.
		shadowOf(a).receiveResult(request, 0, r.putExtra("result", "cat_id=23:filter_id=0"));
		rows(a, 1);
		assertTrue(pressed(tag(a, 3)));
		// 活动 is the 9th tag, not shown: asked for directly, the filter button marked
		shadowOf(a).receiveResult(request, 0, r.putExtra("result", "cat_id=28:filter_id=0"));
		TestSupport.waitFor("活动", () -> "12".equals(point(a, 0).get("poi_id")));
		assertEquals(1, points(a).getCount());
		assertTrue(pressed(head(a).findViewById(R.id.select)));
		assertFalse(pressed(tag(a, 3)));
	}
}
