package com.renmelio.gtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renmelio.gtravel.activity.Activity_Around_Filter;
import com.renmelio.gtravel.activity.Activity_Around_Map;
import com.renmelio.gtravel.activity.Activity_Arround_people;
import com.renmelio.gtravel.activity.Activity_Map;
import com.renmelio.gtravel.activity.Activity_Web;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.config.ServerConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The around map, and the map and navigation pages from each of their callers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AroundMapTest.MapPage.class)
public class AroundMapTest {

	/** A WebView that keeps every URL it is asked to load (Robolectric runs no JavaScript). */
	@Implements(WebView.class)
	public static class MapPage extends ShadowWebView {
		/**
		 * One list per shadowed WebView. Tests clear it so that later reads only see the calls
		 * made after that point.
		 */
		final List<String> urls = new ArrayList<String>();

		/**
		 * Records the URL and then calls super, so the shadow's own bookkeeping of loaded URLs
		 * still happens.
		 */
		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> headers) {
			urls.add(url);
			super.loadUrl(url, headers);
		}
	}

	MyApplication app;

	@Before
	public void setUp() {
		TestSupport.server();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// User 1 at 48.14, 11.56. The navigation checks expect "我的位置" here, and they average these
		// numbers into the centre.
		app.setUser_id("1");
		app.setLat(48.14);
		app.setLon(11.56);
	}

	static WebView web(Activity a, int id) {
		return (WebView) a.findViewById(id);
	}

	/** The arguments of the page's calls of the function so far, "a|b|...", the JS strings decoded. */
	static List<String> calls(WebView v, String name) throws Exception {
		// Example: "javascript:GetMap(48.1,11.5,7)" gives "48.1|11.5|7". Single quotes become
		// double quotes so that JSONArray can decode the strings.
		List<String> out = new ArrayList<String>();
		for (String url : urls(v)) {
			if (url.startsWith("javascript:" + name + "(")) {
				// The arguments run from the '(' after the name to the last ')', so a ')' inside a
				// string argument is kept. A '|' inside an argument would later split as a field.
				String in = url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'));
				JSONArray a = new JSONArray("[" + in.replace('\'', '"') + "]");
				String s = a.getString(0);
				for (int i = 1; i < a.length(); i++) {
					s += "|" + a.getString(i);
				}
				out.add(s);
			}
		}
		return out;
	}

	/** Waits for the page to be given a centre, then returns the marker calls. */
	static List<String> markers(final WebView v) throws Exception {
		// A GetMap call is taken as the sign that the marker calls for that result have been made.
		// Only then are they read.
		TestSupport.waitFor("GetMap", () -> calls(v, "GetMap").size() > 0);
		return calls(v, "location_");
	}

	static List<String> urls(WebView v) {
		// This cast holds because @Config installs MapPage as the WebView shadow.
		return ((MapPage) Shadow.extract(v)).urls;
	}

	static void assertCentre(WebView v, double lat, double lon, int zoom) throws Exception {
		// Only the first GetMap counts. Callers clear the URLs before each new result so that this
		// is the latest one.
		String[] c = calls(v, "GetMap").get(0).split("\\|");
		assertEquals(lat, Double.parseDouble(c[0]), 1e-6);
		assertEquals(lon, Double.parseDouble(c[1]), 1e-6);
		assertEquals(zoom, Integer.parseInt(c[2]));
	}

	/** Opens the map as Activity_Around's map button does and lets the page report 100 %. */
	Activity_Around_Map openMap(int tag) {
		Intent i = new Intent(app, Activity_Around_Map.class).putExtra("tag", tag);
		final Activity_Around_Map m = Robolectric.buildActivity(Activity_Around_Map.class, i).setup().get();
		WebView v = web(m, R.id.around_map);
		// The asset page must be the first thing loaded.
		assertEquals("file:///android_asset/around.html", urls(v).get(0));
		shadowOf(v).getWebChromeClient().onProgressChanged(v, 40);
		// A finished page alone must not wire the filter button. Only the 100 % progress report
		// does.
		shadowOf(v).getWebViewClient().onPageFinished(v, urls(v).get(0)); // before the 100 % report
		assertFalse(m.findViewById(R.id.map_select).hasOnClickListeners());
		shadowOf(v).getWebChromeClient().onProgressChanged(v, 100);
		// The listener is set asynchronously, so the test waits for it rather than asserting at
		// once.
		TestSupport.waitFor("tags", () -> m.findViewById(R.id.map_select).hasOnClickListeners());
		assertEquals(View.GONE, m.findViewById(R.id.progress).getVisibility());
		return m;
	}

	/** Picks a filter and a tag on the filter screen opened from the map, and hands the result back. */
	static void filter(Activity_Around_Map m, int filter, int tag) {
		Intent request = filterButton(m);
		Activity_Around_Filter f = Robolectric.buildActivity(Activity_Around_Filter.class, request).setup().get();
		AroundTest.item(f, R.id.filter_content, filter).performClick();
		AroundTest.item(f, R.id.tags_content, tag).performClick();
		f.findViewById(R.id.around_).performClick();
		// Robolectric does not pass results between activities, so the filter screen's code and
		// intent are handed back by hand.
		shadowOf(m).receiveResult(request, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
	}

	static Intent filterButton(Activity m) {
		m.findViewById(R.id.map_select).performClick();
		// The same start also sits in the plain started-activity queue. It is dropped here, so a
		// later read of the next started activity does not return the filter screen.
		shadowOf(m).getNextStartedActivity();
		return shadowOf(m).getNextStartedActivityForResult().intent;
	}

	/** Taps a marker: the page hands its text and position to the app's JavaScript interface. */
	static void tap(Activity_Around_Map m, String marker) throws Exception {
		// A marker call is lat|lon|text|..., and resultData takes the text first, then the
		// latitude and longitude.
		String[] a = marker.split("\\|");
		Object js = shadowOf(web(m, R.id.around_map)).getJavascriptInterface("ResultForAndroid");
		Method resultData = js.getClass().getMethod("resultData", String.class, String.class, String.class);
		// The interface object's class is not known here. setAccessible lets invoke reach the
		// method even if that class is not public.
		resultData.setAccessible(true);
		resultData.invoke(js, a[2], a[0], a[1]);
		TestSupport.settle();
	}

	@Test
	public void filterResultDrawsThePointsAndAMarkerOpensItsPageOrTheWayThere() throws Exception {
		Activity_Around_Map m = openMap(1);
		WebView v = web(m, R.id.around_map);
		// The first markers call waits for the load on opening. The URLs are then cleared so that
		// the next GetMap is the filter's.
		markers(v); // the points of 景点, the tag it was opened on
		urls(v).clear();
		filter(m, 1, 0); // 免费, 全部
		List<String> marks = markers(v);
		assertEquals(6, marks.size()); // points 1, 4, 5, 7, 9, 11
		// the box of the points: 48.1351..52.5163, 8.682..13.3777, about 590 km across
		assertCentre(v, (48.1351 + 52.5163) / 2, (8.682 + 13.3777) / 2, 7);
		// The marker order is not asserted, so the point is found by its name.
		String mary = marks.stream().filter(s -> s.contains("玛利亚广场")).findFirst().get();
		// The text field joins the name, the distance in metres and the detail URL with "split". A
		// tap shows the first two.
		assertTrue(mary, mary.startsWith("48.1374|11.5755|玛利亚广场split1186split" + ServerConfig.baseUrl
				+ "/poi/detail/1?userid=1|file:///android_asset/map_icon01_normal.png||"));
		assertEquals(View.INVISIBLE, m.findViewById(R.id.title_content).getVisibility());
		tap(m, mary);
		assertEquals(View.VISIBLE, m.findViewById(R.id.title_content).getVisibility());
		assertEquals("玛利亚广场", ((TextView) m.findViewById(R.id.title)).getText().toString());
		assertEquals("1186", ((TextView) m.findViewById(R.id.distance)).getText().toString());

		m.findViewById(R.id.more).performClick();
		Bundle page = TestSupport.started(m).getBundleExtra("bundle");
		assertEquals("7", page.getString("type"));
		assertEquals("玛利亚广场", page.getString("title"));
		assertEquals(ServerConfig.baseUrl + "/poi/detail/1?userid=1", page.getString("url"));

		// Outside Germany, 去这里 only shows a toast and starts nothing.
		app.setCountry_name("中国");
		m.findViewById(R.id.go_here).performClick();
		assertEquals("在德国才能使用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivity());
		app.setCountry_name("德国");
		m.findViewById(R.id.go_here).performClick();
		Intent go = TestSupport.started(m);
		// The destination is the tapped marker's position, passed as strings.
		assertEquals("48.1374", go.getBundleExtra("data").getString("lat_"));
		assertEquals("11.5755", go.getBundleExtra("data").getString("lon_"));
		navigationShowsBoth(go, 48.1374, 11.5755, 15); // 1186 m apart
		TestSupport.closes(m, m.findViewById(R.id.back_to_find)::performClick);
	}

	@Test
	public void opensOnItsTagResultsKeepTheTagPickATagAndShowAFixedCentreWithoutPoints() throws Exception {
		app.setCountry_name("德国");
		Activity_Around_Map m = openMap(2); // opened from 美食
		WebView v = web(m, R.id.around_map);
		assertEquals(2, markers(v).size()); // its points, 3 and 13
		urls(v).clear();
		Intent request = filterButton(m), r = new Intent();
		// The same intent is reused, and putExtra replaces "result". cat_id=-1000 keeps the tag
		// the map opened on (美食).
		shadowOf(m).receiveResult(request, 0, r.putExtra("result", "cat_id=-1000:filter_id=0"));
		assertEquals(2, markers(v).size()); // points 3 and 13
		// no marker tapped yet: no destination
		m.findViewById(R.id.go_here).performClick();
		assertEquals("目的地位置信息错误", ShadowToast.getTextOfLatestToast());

		urls(v).clear();
		shadowOf(m).receiveResult(request, 0, r.putExtra("result", "cat_id=23:filter_id=0"));
		assertEquals(1, markers(v).size());
		// 活动 is not among the 8 shown tags: asked for directly
		urls(v).clear();
		shadowOf(m).receiveResult(request, 0, r.putExtra("result", "cat_id=28:filter_id=0"));
		assertTrue(markers(v).get(0).contains("啤酒节"));
		// 加油站 has no points: the fixed centre, no markers
		urls(v).clear();
		filter(m, 0, 4);
		assertEquals(0, markers(v).size());
		// With no points the page gets a fixed centre at zoom 3.
		assertCentre(v, 49.15296965617039, 16.962890625, 3);
	}

	/** Opens the map or navigation page the intent names, lets its page load; its WebView. */
	static WebView page(Intent i, String title) throws Exception {
		// The class is taken from the intent, so one helper opens Activity_Map and the navigation
		// page alike.
		Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
				.asSubclass(Activity.class), i).setup().get();
		assertEquals(title, ((TextView) a.findViewById(R.id.title_bar_title)).getText().toString());
		WebView v = web(a, R.id.map_web_view);
		shadowOf(v).getWebViewClient().onPageFinished(v, "file:///android_asset/around.html");
		return v;
	}

	static void navigationShowsBoth(Intent i, double lat, double lon, int zoom) throws Exception {
		WebView v = page(i, "导航");
		List<String> marks = markers(v);
		// Centred midway between the user and the destination. Example: for 48.1374, 11.5755 the
		// centre is 48.1387, 11.56775.
		assertCentre(v, (48.14 + lat) / 2, (11.56 + lon) / 2, zoom);
		assertEquals(2, marks.size());
		assertTrue(marks.get(0).startsWith("48.14|11.56|我的位置"));
		// The Double is turned into a string the same way as the page call: 48.1374 becomes
		// "48.1374".
		assertTrue(marks.get(1).startsWith(lat + "|" + lon + "|目的地"));
	}

	@Test
	public void mapPagesFromThePeopleListTheCityPageAndTheLinksOfAPage() throws Exception {
		// people nearby: the map icon shows every point, nearest first
		Intent people = new Intent(app, Activity_Arround_people.class);
		Bundle tap = new Bundle();
		// "0" is the value Activity_Around passes for its people tag.
		tap.putString("tap", "0");
		Activity_Arround_people list = Robolectric.buildActivity(Activity_Arround_people.class,
				people.putExtra("bundle", tap)).setup().get();
		list.findViewById(R.id.around_people_map).performClick();
		List<String> all = markers(page(TestSupport.started(list), "地图"));
		assertEquals(17, all.size());
		assertTrue(all.get(0), all.get(0).contains("巴伐利亚庭院酒店"));

		// a city page (as the city list opens it): its detail button maps the city's points
		Bundle city = new Bundle();
		city.putString("type", "2");
		city.putString("city_id", "2");
		city.putString("name", "慕尼黑");
		city.putString("detail", ServerConfig.baseUrl + "/city/detail/2");
		Activity_Web web = Robolectric.buildActivity(Activity_Web.class,
				new Intent(app, Activity_Web.class).putExtra("bundle", city)).setup().get();
		web.findViewById(R.id.btn_title_right).performClick();
		assertEquals(10, markers(page(TestSupport.started(web), "慕尼黑")).size());

		// a line's page: its map link shows that user's photos, with the user's head
		WebView page = web(web, R.id.web_view);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "locationmap://?line_user_id=3");
		List<String> photos = markers(page(TestSupport.started(web), "慕尼黑"));
		assertEquals(2, photos.size());
		assertTrue(photos.get(0), photos.get(0).contains("map_icon02_normal.png|" + ServerConfig.baseUrl + "/images/head3.png|"));
		// a user without photos: the user's own position
		Bundle line = new Bundle();
		line.putString("line_user_id", "4");
		// User 4 has no photos. The map centres on the user's own position at zoom 17 and shows a
		// toast.
		WebView v = page(new Intent(app, Activity_Map.class).putExtra("bundle", line), "地图");
		assertEquals(0, markers(v).size());
		assertCentre(v, 48.14, 11.56, 17);
		assertEquals("没有可显示的地点", ShadowToast.getTextOfLatestToast());

		// a navigation link: only in Germany
		String link = "navigation://?latitude=48.1769&longitude=11.5594";
		app.setCountry_name("中国");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		assertEquals("在德国才能使用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(web).getNextStartedActivity());
		app.setCountry_name("德国");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		navigationShowsBoth(TestSupport.started(web), 48.1769, 11.5594, 13); // 4103 m apart
	}
}
