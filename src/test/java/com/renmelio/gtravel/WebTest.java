/*
 * Robolectric tests of the app's web page screens against the stub server. The helpers call the
 * WebView client's callbacks by hand, because the shadow WebView does not render pages or run
 * scripts. The tests cover the URL each page type loads with its title style, how tapped links are
 * routed, the loading spinner, and sharing to Weibo and WeChat. Sharing goes through the page's
 * JavaScript bridge, answered on its own thread, while the UiThreadWebView shadow makes any
 * off-thread getUrl throw. The last tests post comments. setUp gives every test user 2 and no
 * line.
 */
package com.renmelio.gtravel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renmelio.gtravel.activity.*;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.util.DownloadUtil;
import com.renmelio.gtravel.util.HttpGetClient;
import com.renmelio.gtravel.util.WebNavigator;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/** The web pages (Activity_Web, Activity_Web1), their links and sharing; comments. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTest.UiThreadWebView.class)
public class WebTest {
	/** As on a device, a WebView read off the UI thread throws. */
	@Implements(WebView.class)
	public static class UiThreadWebView extends ShadowWebView {
		@Implementation
		protected String getUrl() {
			// A bridge callback that reads the URL from its own thread fails here instead of
			// passing unnoticed.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("WebView called off the UI thread");
			}
			return super.getUrl();
		}
	}

	MyApplication app;
	String base;

	@Before
	public void setUp() {
		base = TestSupport.server();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// User 2 shows up as "userid=2" in the URLs that are expected to carry the user.
		app.setUser_id("2");
		// No current line: the photo overlay then offers to start one.
		app.setLine_id("");
	}

	/** The page opened the way its callers open it. */
	static Activity_Web open(int type, String title, String url) {
		// A bare host activity, so the intent taken below is exactly the one WebNavigator builds.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		WebNavigator.open(type, host, title, url);
		return Robolectric.buildActivity(Activity_Web.class, TestSupport.started(host)).setup().get();
	}

	static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.web_view);
	}

	/** The user taps the link: what the WebView asks its client. */
	static void tap(Activity a, String url) {
		// True means the client handled the link itself rather than leaving it to the WebView.
		assertTrue(shadowOf(webView(a)).getWebViewClient().shouldOverrideUrlLoading(webView(a), url));
	}

	static String loaded(Activity a) {
		// Includes javascript: URLs passed to loadUrl, which the share helper relies on.
		return shadowOf(webView(a)).getLastLoadedUrl();
	}

	/** The WebView starts loading its page. */
	static void pageStarts(Activity a) {
		// The page title and the spinner are updated from onPageStarted, which the shadow never
		// calls on its own.
		shadowOf(webView(a)).getWebViewClient().onPageStarted(webView(a), loaded(a), null);
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_text)).getText().toString();
	}

	static String started(Activity a) {
		Intent i = TestSupport.started(a);
		// Implicit intents such as dial or view have no component, so their action is returned;
		// explicit ones give a short name like ".activity.Activity_Map".
		return i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName();
	}

	/** The first match of the pattern's group on the server's page. */
	static String onPage(String page, String regex) {
		// Fetches the page from the stub and returns group 1 of the first match; the test fails if
		// nothing matches.
		Matcher m = Pattern.compile(regex).matcher(new HttpGetClient(page).get());
		assertTrue(regex + " on " + page, m.find());
		return m.group(1);
	}

	@Test
	public void eachTypeLoadsItsPageWithItsTitleAndStyle() {
		// luf and ger are read from ServerConfig after server() pointed them at the stub.
		String u = "userid=2", luf = ServerConfig.lufUrl, ger = ServerConfig.gerUrl, air = base + "/tools/itinerary_list/14";
		// Trace: type 1 "/tools/detail/1" gets "?userid=2"; type 3 already has a query, so it gets
		// "&userid=2"; types 5, 11 and 7 load unchanged; the ger row's title becomes "德国旅游局" once
		// the page starts.
		Object[][] cases = { // type, title, url, loaded url, title once the page starts
				{ 1, "签证办理", base + "/tools/detail/1", base + "/tools/detail/1?" + u, "签证办理" },
				{ 3, "专题", base + "/topic/1?from=banner", base + "/topic/1?from=banner&" + u, "专题" },
				{ 5, "", base + "/poi/detail/3", base + "/poi/detail/3", "" },
				{ 6, "我的收藏", base + "/collects/2", base + "/collects/2?" + u, "我的收藏" },
				{ 11, "加油站", base + "/gas", base + "/gas", "加油站" }, { 7, "汉莎航空", luf, luf, "汉莎航空" },
				{ 7, "机票预订", air, air, "机票预订" }, { 7, "德国旅游", ger, ger, "德国旅游局" } };
		for (Object[] c : cases) {
			Activity_Web w = open((Integer) c[0], (String) c[1], (String) c[2]);
			assertEquals(c[3], loaded(w));
			pageStarts(w);
			assertEquals(c[4], title(w));
			// Identity comparison works because exactly these two String objects were put into the
			// rows, and they pick out the rows with the special style.
			boolean lufStyle = c[2] == luf || c[2] == air;
			// Special style: luf_text_color text on a non-colour background; every other row has
			// white text on a ColorDrawable bar.
			assertEquals(lufStyle ? w.getResources().getColor(R.color.luf_text_color) : 0xffffffff,
					((TextView) w.findViewById(R.id.title_text)).getCurrentTextColor());
			assertEquals(!lufStyle, w.findViewById(R.id.title_rl).getBackground() instanceof ColorDrawable);
		}
		// a city as the city list opens it
		Bundle b = new Bundle();
		// The city list passes a bundle of type "2", not a WebNavigator call; the title comes from
		// "name".
		b.putString("type", "2");
		b.putString("name", "柏林");
		b.putString("detail", base + "/city/detail/1");
		Activity_Web w = Robolectric.buildActivity(Activity_Web.class, new Intent(app, Activity_Web.class).putExtra("bundle", b)).setup().get();
		assertEquals(base + "/city/detail/1?" + u, loaded(w));
		pageStarts(w);
		assertEquals("柏林", title(w));
		assertEquals(View.VISIBLE, w.findViewById(R.id.btn_title_right).getVisibility());
	}

	@Test
	public void linksRouteAsThePageAsks() throws Exception {
		Activity_Web w = open(6, "Anna", base + "/profiles/2");
		tap(w, "tel:0891234");
		assertEquals(Intent.ACTION_DIAL, started(w));

		// A relative image path: the app downloads it from the stub and toasts the saved location.
		tap(w, "download://?url=/images/banner1.png");
		String saved = "下载成功，位置：" + DownloadUtil.getDownloadDir();
		TestSupport.waitFor("the download", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved));
		// substring(8) drops the 8-character prefix "下载成功，位置：", leaving the file path, whose file
		// must not be empty.
		assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(8)).length() > 0);

		View overlay = w.findViewById(R.id.w_invisiable_view);
		tap(w, "takephotos://");
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.performClick(); // no line yet: start one
		assertEquals(".activity.Activity_Travel_Start_Recorder", started(w));
		w.findViewById(R.id.take_pic1).performClick();
		assertEquals(".activity.Activity_Take_Photo", started(w));
		w.findViewById(R.id.choose_pic).performClick();
		// The gallery is opened for a result; PhotoTest.galleryPick returns the picked path
		// through "file_path".
		Intent pick = shadowOf(w).getNextStartedActivityForResult().intent;
		assertEquals("/sdcard/p5.jpg", PhotoTest.galleryPick(w, pick, "/sdcard/p5.jpg").getStringExtra("file_path"));
		tap(w, "takephotos://");
		assertEquals(View.GONE, overlay.getVisibility());

		boolean[] called = { false };
		app.setCollect(() -> called[0] = true);
		tap(w, "collection://?res=1");
		assertTrue(called[0]);

		tap(w, onPage(base + "/line/detail/user/12", "href=\"(locationmap[^\"]*)\"")); // user 3's line
		Intent map = TestSupport.started(w);
		assertEquals("3", map.getBundleExtra("bundle").getString("line_user_id"));
		assertEquals(".activity.Activity_Map", map.getComponent().getShortClassName());

		app.setCountry_name("中国");
		// Navigation works only while the country is "德国"; otherwise it only shows a toast.
		tap(w, "navigation://?longitude=13.4&latitude=52.5");
		assertEquals("在德国才能使用", ShadowToast.getTextOfLatestToast());
		app.setCountry_name("德国");
		tap(w, "navigation://?longitude=13.4&latitude=52.5");
		Bundle to = TestSupport.started(w).getBundleExtra("data");
		// The query gives longitude first, but the bundle is checked latitude first: 52.5, then
		// 13.4.
		assertEquals("52.5,13.4", to.getString("lat_") + "," + to.getString("lon_"));

		// A link on the app's server loads in place with the user appended; a link on any other
		// host goes to a browser via ACTION_VIEW.
		tap(w, base + "/city/detail/2");
		assertEquals(base + "/city/detail/2?userid=2", loaded(w));
		tap(w, "http://example.com/b");
		assertEquals(Intent.ACTION_VIEW, started(w));

		// the line was deleted on the page: the app forgets it, the home screen reloads
		app.setLine_id("11");
		app.setLine_title("慕尼黑七日游");
		called[0] = false;
		app.setDeLine(() -> called[0] = true);
		tap(w, "personalcenter://");
		assertEquals("", app.getLine_id() + app.getLine_title());
		assertTrue(called[0]);
		assertTrue(w.isFinishing());
	}

	@Test
	public void deletingTheLineWithoutTheHomeScreenClearsItAndClosesThePage() {
		app.setLine_id("11"); // Main_Activity never opened: no callback
		Activity_Web w = open(6, "Anna", base + "/profiles/2");
		// closes() checks that the page is finishing and was not destroyed by hand.
		TestSupport.closes(w, () -> tap(w, "personalcenter://"));
		assertEquals("", app.getLine_id());
		// back with no page to go back to closes the page
		Activity_Web other = open(6, "Anna", base + "/profiles/2");
		// With no history to go back to, the title's back button finishes the page.
		TestSupport.closes(other, other.findViewById(R.id.btn_title_left)::performClick);
	}

	@Test
	public void theSpinnerShowsWhileEachPageLoads() {
		Activity_Web w = open(6, "Anna", base + "/profiles/2");
		View spinner = w.findViewById(R.id.loag_ani);
		// Two rounds check that the spinner shows again for the next page after it was hidden.
		for (int page = 0; page < 2; page++) {
			pageStarts(w);
			assertTrue(spinner.isShown());
			shadowOf(webView(w)).getWebChromeClient().onProgressChanged(webView(w), 100);
			assertFalse(spinner.isShown());
		}
	}

	@Test
	public void aTipFromTheHomeScreenLoadsAWellFormedAddress() {
		Main_Activity m = Robolectric.buildActivity(Main_Activity.class).setup().get();
		// The tips come from the stub over HTTP, so the tap waits until the first tip's text has
		// arrived.
		TestSupport.waitFor("tips", () -> ((TextView) m.findViewById(R.id.tips_tv_01)).getText().toString().equals("签证办理"));
		m.findViewById(R.id.tips_bt_01).performClick();
		Activity_Web w = Robolectric.buildActivity(Activity_Web.class, TestSupport.started(m)).setup().get();
		// The tip's URL already has a query, so the user is joined with "&" rather than a second
		// "?".
		assertEquals(base + "/tools/detail/1?from=tools&userid=2", loaded(w));
	}

	/** Puts in the screen's WeChat API one that keeps what is sent (no WeChat app here). */
	static List<SendMessageToWX.Req> weChat(Activity a) throws Exception {
		List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();
		Field f = a.getClass().getDeclaredField("wxApi");
		f.setAccessible(true);
		// Every call on the proxy answers false; sendReq calls are recorded first.
		f.set(a, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] { IWXAPI.class },
				(p, m, args) -> m.getName().equals("sendReq") && sent.add((SendMessageToWX.Req) args[0]) && false));
		return sent;
	}

	/** Taps a row of the share popup; the page's script then reads its show_* fields and answers. */
	static void share(Activity a, int row, String page) throws Exception {
		// The row tap closes the popup and makes the page load a javascript: URL that asks the
		// script for the page's info.
		a.findViewById(R.id.share_icon).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(row).performClick();
		assertFalse(popup.isShowing());
		assertTrue(loaded(a).startsWith("javascript:"));
		shadowOf(webView(a)).pushEntryToHistory(page); // a javascript: URL leaves the page where it is
		// Matches an input whose id attribute comes directly before its value attribute.
		String field = "id=\"%s\" value=\"([^\"]*)\"";
		answer(a, onPage(page, String.format(field, "show_title")), onPage(page, String.format(field, "show_desc")),
				onPage(page, String.format(field, "show_pic")));
	}

	/** The page's script answers through the bridge, on the bridge's own thread. */
	static void answer(Activity a, String title, String desc, String pic) throws Exception {
		// The object the screen registered with the WebView under the name "android".
		Object js = shadowOf(webView(a)).getJavascriptInterface("android");
		Method m = js.getClass().getMethod("getWebPageInfos", String.class, String.class, String.class);
		m.setAccessible(true);
		Throwable[] thrown = { null };
		// Called on a new thread, as a real bridge is. The invocation exception's cause is kept,
		// so a UiThreadWebView throw fails the test after join().
		Thread bridge = new Thread(() -> {
			try {
				m.invoke(js, title, desc, pic);
			} catch (Exception e) {
				thrown[0] = e.getCause();
			}
		});
		bridge.start();
		bridge.join();
		assertNull(thrown[0]);
	}

	/** A large detailed (noisy) square picture, over 32 KB as JPEG even at quality 0. */
	static String bigPicture(Activity a) throws Exception {
		int side = 1600;
		// 1600 × 1600 = 2,560,000 pixels. Each has a random 24-bit colour with alpha forced
		// opaque, and the fixed seed gives the same picture on every run.
		int[] pixels = new int[side * side];
		Random r = new Random(1);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xff000000 | r.nextInt(0x1000000);
		}
		File f = new File(a.getCacheDir(), "big.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return "file://" + f.getPath();
	}

	@Test
	public void shareRowsReachWeiboAndWeChat() throws Exception {
		// The URL as the screen loaded it, user included; the share fields are read from this
		// page.
		String page = base + "/image_screen/user/15?userid=2";
		Activity_Web w = open(6, "东边画廊", base + "/image_screen/user/15");
		pageStarts(w);
		share(w, R.id.first_item, page);
		// The first row is Weibo, which has no client here, so only its toast shows.
		TestSupport.waitFor("Weibo's answer", () -> "未安装微博客户端".equals(ShadowToast.getTextOfLatestToast()));

		List<SendMessageToWX.Req> sent = weChat(w);
		share(w, R.id.second_item, page);
		TestSupport.waitFor("the WeChat request", () -> sent.size() == 1);
		share(w, R.id.third_item, page);
		TestSupport.waitFor("the second request", () -> sent.size() == 2);
		// The second row shares to the timeline, the third to a chat.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(1).scene);
		// The shared link carries userid=-1 in place of the user's id.
		assertEquals(base + "/image_screen/user/15?userid=-1", sent.get(0).message.mediaObject.webpageUrl);
		assertEquals("东边画廊", sent.get(0).message.title);
		assertEquals(View.GONE, w.findViewById(R.id.loag_ani).getVisibility());
		answer(w, "东边画廊", "", bigPicture(w)); // still sent, at the lowest quality
		TestSupport.waitFor("the large picture's request", () -> sent.size() == 3);
		assertNotNull(sent.get(2).message.thumbData);
	}

	@Test
	public void web1LoadsItsTypesSharesAndTakesPhotos() throws Exception {
		String page = base + "/image_screen/user/15", topic = base + "/topic/1?from=banner";
		// Web1 appends the user only for type 3; types 2 and 6 load the URL as given.
		String[][] cases = { { "3", topic, topic + "&userid=2" }, { "2", page, page }, { "6", page, page } };
		Activity_Web1 w = null;
		for (String[] c : cases) {
			Bundle b = new Bundle();
			b.putString("type", c[0]);
			b.putString("title", "东边画廊");
			b.putString("name", "东边画廊");
			b.putString("url", c[1]);
			b.putString("detail", c[1]);
			// Each case builds a new screen; only the last one, type 6, is used below.
			w = Robolectric.buildActivity(Activity_Web1.class, new Intent(app, Activity_Web1.class).putExtra("bundle", b)).setup().get();
			assertEquals(c[2], loaded(w));
		}
		pageStarts(w);
		tap(w, "takephotos://");
		assertEquals(".activity.Activity_Photo_Choose_Type", started(w));
		tap(w, "tel:0891234"); // the user confirms the call in the dialer
		assertEquals(Intent.ACTION_DIAL, started(w));

		List<SendMessageToWX.Req> sent = weChat(w);
		share(w, R.id.second_item, page);
		// Web1 shows a dialog while it prepares the share and closes it once the request is sent.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.waitFor("the WeChat request", () -> sent.size() == 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		share(w, R.id.third_item, page);
		TestSupport.waitFor("the second request", () -> sent.size() == 2);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(1).scene);
		// Web1 shares the page URL unchanged.
		assertEquals(page, sent.get(0).message.mediaObject.webpageUrl);
		assertEquals("东边画廊", sent.get(0).message.title);
		answer(w, "东边画廊", "", bigPicture(w));
		TestSupport.waitFor("the large picture's request", () -> sent.size() == 3);
	}

	/** The user taps the field, types and sends. */
	static void send(Activity_Comments c, String text) {
		EditText field = (EditText) c.findViewById(R.id.comments_message);
		// Gives the field focus, as a tap would, before typing and sending.
		shadowOf(c).setCurrentFocus(field);
		field.setText(text);
		c.findViewById(R.id.send_comments).performClick();
	}

	@Test
	public void commentsLinkOpensTheListAndAPostedCommentShowsAfterTheReload() throws Exception {
		// Only baseUrl points at this server; the other ServerConfig URLs stay on the shared one,
		// and finally stops this server.
		StubServer mine = StubServer.start(0); // a comment is stored: keep it off the shared server
		ServerConfig.baseUrl = mine.baseUrl();
		try {
			app.setLat(48.14);
			app.setLon(11.56);
			Activity_Around a = Robolectric.buildActivity(Activity_Around.class, new Intent(app, Activity_Around.class).putExtra("tag", 2)).setup().get();
			AroundTest.rows(a, 2); // 美食: points 3 and 13
			AroundTest.list(a).performItemClick(null, 3, 0); // the second row opens its page as type 5
			Activity_Web w = Robolectric.buildActivity(Activity_Web.class, TestSupport.started(a)).setup().get();
			// The comments link is read from the point's page as served by the stub.
			tap(w, onPage(loaded(w), "href=\"([^\"]*/comments/[^\"]*)\""));
			Intent open = TestSupport.started(w);
			Bundle b = open.getBundleExtra("bundle");
			assertEquals("13,2", b.getString("postid") + "," + b.getString("userid"));

			Activity_Comments c = Robolectric.buildActivity(Activity_Comments.class, open).setup().get();
			ListView list = (ListView) c.findViewById(R.id.comments);
			// Asks the server directly for the stored comments, to know the expected rows and the
			// first text.
			JSONArray stored = new JSONObject(HttpUtil.post(mine.baseUrl() + "/api/commentlists", Map.of("poi_id", "13")))
					.getJSONArray("list");
			TestSupport.waitFor("the list", () -> TestSupport.texts(list).contains(stored.getJSONObject(0).getString("comment")));
			int rows = list.getCount(); // the comments, the refresh header and the footer
			assertEquals(stored.length() + 2, rows);

			send(c, "好地方");
			// A successful post reloads the list, which then holds one more row.
			TestSupport.waitFor("the reload", () -> list.getCount() == rows + 1);
			assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
			assertEquals("", ((EditText) c.findViewById(R.id.comments_message)).getText().toString());
			// Position 1 is the first comment after the refresh header: the new one, shown as
			// posted just now.
			Map<?, ?> first = (Map<?, ?>) list.getItemAtPosition(1);
			assertEquals("好地方 刚刚", first.get("comment") + " " + first.get("difftime"));
		} finally {
			mine.stop();
		}
	}

	@Test
	public void anEmptyCommentSendsNothingAndAFailedPostSaysSo() {
		// Starting and stopping leaves a base URL on which nothing listens.
		StubServer gone = StubServer.start(0);
		gone.stop();
		ServerConfig.baseUrl = gone.baseUrl(); // the server cannot be reached
		Bundle b = new Bundle();
		b.putString("postid", "13");
		b.putString("userid", "2");
		Activity_Comments c = Robolectric.buildActivity(Activity_Comments.class,
				new Intent(app, Activity_Comments.class).putExtra("bundle", b)).setup().get();
		// An empty comment is not posted, so no toast appears.
		send(c, "");
		TestSupport.settle();
		assertNull(ShadowToast.getTextOfLatestToast()); // a send would have said 评论失败
		send(c, "好地方");
		TestSupport.waitFor("the failure", () -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(TestSupport.texts(c.findViewById(R.id.comments)).contains("正在刷新")); // the failed list load ends
		// After a failed post the text stays in the field, so it can be sent again.
		assertEquals("好地方", ((EditText) c.findViewById(R.id.comments_message)).getText().toString());
		TestSupport.closes(c, c.findViewById(R.id.title_back)::performClick);
	}
}
