package com.renmelio.gtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.renmelio.gtravel.activity.Activity_All_Routes;
import com.renmelio.gtravel.activity.Activity_Web;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.config.HotLineUrlConfig;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.util.HttpGetClient;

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

/** All routes (Main's "more" starts it with a plain intent). */
@RunWith(RobolectricTestRunner.class)
public class AllRoutesTest {
	MyApplication app;
	Activity_All_Routes routes;
	ListView list;

	@Before
	public void setUp() {
		TestSupport.server();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	void start() {
		routes = Robolectric.buildActivity(Activity_All_Routes.class).setup().get();
		list = routes.findViewById(R.id.routes_xlv);
	}

	int rows() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The server's hot lines from the first, as the app asks for them. */
	static JSONArray serverLines() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("index", "0");
		p.put("count", "100");
		return new JSONObject(HttpUtil.post(HotLineUrlConfig.url, p)).getJSONArray("lines");
	}

	@Test
	public void withNoCachedLinesLoadsFirstPageAndRowOpensRoutePage() throws Exception {
		JSONArray lines = serverLines();
		app.user_id = "2";
		start();
		// it loads by itself: the refreshing header does not stay up
		TestSupport.waitFor("first page", () -> rows() == lines.length());
		assertFalse(TestSupport.texts(list).contains("正在刷新"));
		// a short page: the end, with the partner logos once
		assertEquals("全部加载完成", TestSupport.footerText(list));
		assertEquals(2, list.getFooterViewsCount());

		JSONObject second = lines.getJSONObject(1);
		list.performItemClick(null, 2, 2);
		Intent web = TestSupport.started(routes);
		assertEquals(Activity_Web.class.getName(), web.getComponent().getClassName());
		Bundle b = web.getBundleExtra("bundle");
		assertEquals("3", b.getString("type"));
		assertEquals(second.getString("title"), b.getString("title"));
		assertEquals(second.getString("detail"), b.getString("url"));
		// the page it loads is that route's page
		Activity_Web page = Robolectric.buildActivity(Activity_Web.class, web).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("&userid=2"));
		assertTrue(new HttpGetClient(url).get().contains("<h1>" + second.getString("title") + "</h1>"));

		// a tap on the logos' edge, outside both logos, is no row
		list.setSelection(rows());
		TestSupport.settle();
		View logos = TestSupport.footer(list, 1);
		assertEquals(list, logos.getParent());
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, logos.getTop() + 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, logos.getTop() + 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(routes).getNextStartedActivity());
		logos.findViewById(R.id.ger).performClick();
		assertEquals(ServerConfig.gerUrl, TestSupport.started(routes).getBundleExtra("bundle").getString("url"));
		TestSupport.closes(routes, () -> routes.findViewById(R.id.routes_back).performClick());
	}

	@Test
	public void footerAppendsAfterCachedLinesAndPullRefreshReloadsFromStart() throws Exception {
		JSONArray lines = serverLines();
		List<Map<String, String>> cached = new ArrayList<Map<String, String>>();
		for (String t : new String[] { "缓存一", "缓存二" }) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("title", t);
			m.put("line_type", "0");
			cached.add(m);
		}
		app.setHot_line(cached);
		start();
		assertEquals(2, rows());
		assertEquals("加载更多", TestSupport.footerText(list));

		// load more asks from index 2 (the rows shown) and appends
		TestSupport.footer(list, 0).performClick();
		TestSupport.waitFor("next page", () -> rows() == lines.length());
		assertEquals("缓存二", app.getHot_line().get(1).get("title"));
		assertEquals(lines.getJSONObject(2).getString("title"), app.getHot_line().get(2).get("title"));
		assertEquals("全部加载完成", TestSupport.footerText(list));
		assertEquals(2, list.getFooterViewsCount());

		// pull refresh replaces the rows with the server's from index 0
		TestSupport.pull(list);
		TestSupport.waitFor("refresh", () -> !"缓存一".equals(app.getHot_line().get(0).get("title")));
		assertEquals(lines.length(), rows());
		assertEquals(lines.getJSONObject(0).getString("title"), app.getHot_line().get(0).get("title"));
		assertEquals(2, list.getFooterViewsCount());
	}

	@Test
	public void aPageErrorEndsTheRefreshWithTheEndFooter() {
		String url = HotLineUrlConfig.url;
		// the server answers a web page there, not the JSON list
		HotLineUrlConfig.url = TestSupport.server() + "/none";
		try {
			start();
		} finally {
			HotLineUrlConfig.url = url;
		}
		TestSupport.waitFor("end footer", () -> "全部加载完成".equals(TestSupport.footerText(list)));
		assertEquals(0, rows());
		assertFalse(TestSupport.texts(list).contains("正在刷新"));
		assertEquals(2, list.getFooterViewsCount());
	}
	@Test
	public void afterARefreshLoadMoreReachesTheOldestRouteAgainAndAFailedRefreshKeepsTheRows() throws Exception {
		StubServer own = TestSupport.serverWith(MainTest.TEN_LINES);
		try {
			start();
			TestSupport.waitFor("ten routes", () -> rows() == 10);
			TestSupport.footer(list, 0).performClick();
			TestSupport.waitFor("the end", () -> "全部加载完成".equals(TestSupport.footerText(list)));
			// a user's new line comes first: a refresh of ten rows leaves the oldest one out
			Map<String, String> p = new HashMap<String, String>();
			p.put("user_id", "1");
			p.put("title", "新路线");
			HttpUtil.post(ServerConfig.apiUrl + "/api/addline", p);
			TestSupport.pull(list);
			TestSupport.waitFor("refresh", () -> "新路线".equals(app.getHot_line().get(0).get("title")));
			assertEquals("加载更多", TestSupport.footerText(list));
			TestSupport.footer(list, 0).performClick();
			TestSupport.waitFor("the oldest", () -> rows() == 11);
			assertEquals("线路0", app.getHot_line().get(10).get("title"));

			// with the server down, a refresh leaves the rows as they are
			own.stop();
			TestSupport.pull(list);
			TestSupport.drainTasks();
			TestSupport.settle();
			assertEquals(11, rows());
			assertFalse(TestSupport.texts(list.getAdapter().getView(0, null, list)).contains("正在刷新")); // the header
		} finally {
			own.stop();
			TestSupport.server();
		}
	}
}
