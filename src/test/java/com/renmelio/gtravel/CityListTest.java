/*
 * Robolectric tests of Activity_City_List, which lists hot cities (tag "0") or towns (tag "1")
 * with a load-more footer and pull-to-refresh. A screen is built from an intent and its ListView
 * is kept in fields for the helpers. Expected rows are compared with server(), which fetches the
 * whole list straight from the server. Some tests point the screen at another server or address
 * and restore the default afterwards with TestSupport.server().
 */
package com.renmelio.gtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.gtravel.activity.Activity_City_List;
import com.renmelio.gtravel.activity.Activity_Web;
import com.renmelio.gtravel.activity.Main_Activity;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.http.HttpUtil;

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

import stubserver.StubServer;

/** The hot city list (tag 0) and the town list (tag 1). */
@RunWith(RobolectricTestRunner.class)
public class CityListTest {
	MyApplication app;
	/**
	 * Set by start(); the helpers below read these two fields, so start() must run first.
	 */
	Activity_City_List screen;
	ListView list;

	@Before
	public void setUp() {
		TestSupport.server();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	void start(Intent intent) {
		screen = Robolectric.buildActivity(Activity_City_List.class, intent).setup().get();
		list = screen.findViewById(R.id.city_list);
	}

	/**
	 * Builds the intent the way the screen expects it: the tag goes in a "bundle" Bundle extra.
	 */
	Intent intent(String tag) {
		Bundle b = new Bundle();
		b.putString("tag", tag);
		return new Intent(app, Activity_City_List.class).putExtra("bundle", b);
	}

	int rows() {
		// The wrapped adapter counts data rows only, leaving out the header and footers.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** A tap on the load-more footer: the screen starts the load 100 ms later. */
	void tapFooter() {
		TestSupport.footer(list, 0).performClick();
		// Advances the main looper's clock by 100 ms so the delayed load is actually posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	String row(int i) {
		// i + 1 skips the header view at position 0.
		return TestSupport.texts(list.getAdapter().getView(i + 1, null, list)).trim();
	}

	/** The server's whole list under key. */
	static JSONArray server(String api, String key) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("index", "0");
		p.put("count", "100");
		// Asks for up to 100 entries from index 0, so the result is taken as the server's full
		// list to compare against.
		return new JSONObject(HttpUtil.post(ServerConfig.baseUrl + api, p)).getJSONArray(key);
	}

	@Test
	public void hotCitiesFromMainsCacheFooterLoadsFromListSizeAndRowOpensCityPage() throws Exception {
		JSONArray cities = server("/api/cities", "cities");
		Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
		TestSupport.waitFor("hot cities", () -> app.getHot_cities() != null);
		// the cache keeps the first two: the list starts from them
		app.getHot_cities().subList(2, app.getHot_cities().size()).clear();
		main.findViewById(R.id.city_hot_more).performClick();
		start(TestSupport.started(main));
		assertEquals("城市列表", ((TextView) screen.findViewById(R.id.fragment_title)).getText().toString());
		assertEquals(2, rows());

		tapFooter();
		// The footer loads from index 2, the current size, so the rows end equal to the whole
		// server list with none repeated.
		TestSupport.waitFor("next page", () -> rows() == cities.length());
		JSONObject third = cities.getJSONObject(2);
		assertEquals(third.getString("name"), row(2));
		assertEquals("加载更多", TestSupport.footerText(list));

		// Position 3 is row 2, the third city, after the header.
		list.getAdapter().getView(3, null, list).performClick();
		Intent web = TestSupport.started(screen);
		assertEquals(Activity_Web.class.getName(), web.getComponent().getClassName());
		Bundle b = web.getBundleExtra("bundle");
		assertEquals("2", b.getString("type"));
		assertEquals(third.getString("city_id"), b.getString("city_id"));
		assertEquals(third.getString("detail"), b.getString("detail"));

		// Footer 1 is the second footer; its luf link opens a page at ServerConfig.lufUrl.
		TestSupport.footer(list, 1).findViewById(R.id.luf).performClick();
		assertEquals(ServerConfig.lufUrl, TestSupport.started(screen).getBundleExtra("bundle").getString("url"));
		TestSupport.closes(screen, () -> screen.findViewById(R.id.title_left).performClick());
	}

	@Test
	public void townsLoadFromTheStartAndRowOpensTownPage() throws Exception {
		JSONArray towns = server("/api/townlists", "lists");
		start(intent("1"));
		assertEquals("魅力小镇", ((TextView) screen.findViewById(R.id.fragment_title)).getText().toString());
		// Towns have no cache, so the list is empty until the first footer tap loads from index 0.
		assertEquals(0, rows());
		tapFooter();
		TestSupport.waitFor("towns", () -> rows() == towns.length());

		JSONObject second = towns.getJSONObject(1);
		list.getAdapter().getView(2, null, list).performClick();
		Bundle b = TestSupport.started(screen).getBundleExtra("bundle");
		assertEquals(second.getString("name"), b.getString("name"));
		assertEquals(second.getString("detail"), b.getString("detail"));
	}

	@Test
	public void townsPageOnAfterARefreshAndAFailedLoadLeavesLoadMoreOn() throws Exception {
		StubServer own = TestSupport.serverWith(d -> {
			JSONArray towns = d.getJSONArray("towns");
			for (int i = 0; i < 8; i++) {
				// Copies of the first 4 towns with new ids 200 to 207, giving 12 towns: a page of
				// 10 and a remainder of 2.
				towns.put(new JSONObject(towns.getJSONObject(i % 4).toString()).put("city_id", "20" + i));
			}
		});
		try {
			start(intent("1"));
			tapFooter();
			TestSupport.waitFor("a page", () -> rows() == 10);
			// a pull shows the towns loaded; load more goes on after them
			TestSupport.pull(list);
			// Lets the refresh finish; the footer then asks from index 10 and gets the 2 left, for
			// 12 rows rather than 22.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			tapFooter();
			TestSupport.waitFor("the rest", () -> rows() == 12);
			own.stop();
			// With the server stopped the load fails; the footer should then still offer 加载更多.
			tapFooter();
			TestSupport.drainTasks();
			TestSupport.settle();
			assertEquals("加载更多", TestSupport.footerText(list));
		} finally {
			own.stop();
			TestSupport.server();
		}
	}

	@Test
	public void aPageErrorShowsAllLoadedAndPullRefreshGoesBackToTheCache() {
		List<Map<String, String>> cached = new ArrayList<Map<String, String>>();
		Map<String, String> city = new HashMap<String, String>();
		city.put("name", "缓存城");
		cached.add(city);
		// Puts one city in the app's hot city cache, so the screen starts from it.
		app.setHot_cities(cached);
		// the server answers a web page there, not the JSON list
		ServerConfig.baseUrl = ServerConfig.baseUrl + "/none";
		start(intent("0"));
		TestSupport.server();

		tapFooter();
		// A reply that is not the JSON list ends paging: the footer reads 全部加载完成 and the cached
		// row stays.
		TestSupport.waitFor("all loaded", () -> "全部加载完成".equals(TestSupport.footerText(list)));
		assertEquals(1, rows());
		// a tap on the finished footer loads nothing
		tapFooter();
		assertEquals("全部加载完成", TestSupport.footerText(list));

		TestSupport.pull(list);
		// The pull refresh goes back to the one cached city and turns load-more on again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("加载更多", TestSupport.footerText(list));
		assertEquals("缓存城", row(0));
	}
}
