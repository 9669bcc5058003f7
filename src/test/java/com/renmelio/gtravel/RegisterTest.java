/*
 * Robolectric tests of the login screen against the stub server. They cover a stored login that
 * opens the screen for the user's country, login failures that bring back the WeChat button, and
 * WeChat sign-in that succeeds, is refused or finds no WeChat app. The state shared with the app
 * is the "ID.xml" preferences and the MyApplication getters, which the screen fills from the
 * server's login answer. Background work does real HTTP, so each test drives the main looper
 * through TestSupport.waitFor until the screen has moved on.
 */
package com.renmelio.gtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.renmelio.gtravel.activity.Activity_Guide;
import com.renmelio.gtravel.activity.Activity_In_Germany;
import com.renmelio.gtravel.activity.Activity_Register;
import com.renmelio.gtravel.activity.Main_Activity;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in, and WeChat sign-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	MyApplication app;
	String base;
	/**
	 * Preferences opened in private mode (0). The screen reads "res" and "id" from them and writes
	 * user_id, nick_name and line_id after a login.
	 */
	SharedPreferences id;

	@Before
	public void setUp() {
		// Runs before every test, so it also undoes a ServerConfig URL that an earlier test
		// pointed elsewhere, and it waits for that test's leftover AsyncTasks.
		base = TestSupport.server();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		id = app.getSharedPreferences("ID.xml", 0);
	}

	@After
	public void tearDown() {
		// Runs even when a test fails midway, so a WeChat override set in one test never reaches
		// the next.
		System.clearProperty("gtravel.wechat"); // back to the default WeChat account
	}

	/** A stored login, as a WeChat sign-in leaves it. */
	void storedLogin(String unionId) {
		// A "res" of "1" is what the screen takes as a stored login. commit() returns only after
		// writing, so the values are in place before the screen is built.
		id.edit().putString("res", "1").putString("id", unionId).commit();
	}

	/**
	 * Checks for a started intent with peek, which leaves it queued, then takes it with started(),
	 * which removes it, so a later peek sees only a newer start.
	 */
	Intent waitForNextScreen(Activity_Register r) {
		TestSupport.waitFor("next screen", () -> shadowOf(r).peekNextStartedActivity() != null);
		return TestSupport.started(r);
	}

	@Test
	public void fromTheGuideInGermanyStoredLoginOpensInGermany() throws Exception {
		storedLogin("union_3");
		TestSupport.location(52.52, 13.405);
		Activity_Guide guide = Robolectric.buildActivity(Activity_Guide.class).setup().get();
		// The guide screen reverse-geocodes the Berlin fix through the stub, so the country must
		// be set before the pass button is tapped.
		TestSupport.waitFor("address lookup", () -> "德国".equals(app.getCountry_name()));
		guide.btn_pass.performClick();
		// The register screen is built from the intent the guide started, so it gets the guide's
		// extras.
		Activity_Register r = Robolectric.buildActivity(Activity_Register.class, TestSupport.started(guide)).setup().get();
		Intent next = waitForNextScreen(r);
		assertEquals(Activity_In_Germany.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getBundleExtra("bundle").getString("default"));
		// User 3 and the nick name come from the stub's answer for union_3 and are stored both in
		// the preferences and in the application.
		assertEquals("3", id.getString("user_id", ""));
		assertEquals("李雷", id.getString("nick_name", ""));
		assertEquals("3", app.getUser_id());
		assertEquals("李雷", app.getNick_name());
		// the line as the server has it now (other tests may change lines)
		JSONObject line = new JSONObject(HttpUtil.post(base + "/api/login", Collections.singletonMap("id", "union_3")))
				.getJSONObject("line");
		assertEquals(line.getString("line_id"), id.getString("line_id", null));
		assertEquals(line.getString("title"), app.getLine_title());
		assertEquals(line.getString("detail"), app.getLine_detail());
	}

	@Test
	public void unknownCountryIsLookedUpThenLoginOpensMain() {
		storedLogin("union_2");
		TestSupport.location(39.9042, 116.4074);
		// Opened directly, with no country known yet: the screen looks it up from the Beijing fix
		// ("中国") and then, outside Germany, opens Main_Activity.
		Activity_Register r = Robolectric.buildActivity(Activity_Register.class).setup().get();
		Intent next = waitForNextScreen(r);
		assertEquals(Main_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("中国", app.getCountry_name());
		assertEquals("2", app.getUser_id());
		assertEquals("Anna", id.getString("nick_name", ""));
	}

	@Test
	public void thirdFailedLoginBringsBackWeChat() throws Exception {
		// The stub knows no such union id, so every login attempt fails.
		storedLogin("union_nobody");
		// With the country already set, the failures come only from the login call.
		app.setCountry_name("中国"); // located on the guide screen
		Activity_Register r = Robolectric.buildActivity(Activity_Register.class).setup().get();
		View wx = r.findViewById(R.id.wx_load), retry = r.findViewById(R.id.upload);
		// Trace: after failures 1 and 2 the retry button shows and "res" stays "1"; after failure
		// 3 retry is gone, the WeChat button shows and "res" becomes "0".
		for (int failure = 1; failure <= 3; failure++) {
			final int n = failure;
			TestSupport.waitFor("failure " + n, () -> ShadowToast.shownToastCount() == n);
			assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
			assertEquals(n < 3, retry.getVisibility() == View.VISIBLE);
			assertEquals(n == 3, wx.getVisibility() == View.VISIBLE);
			assertEquals(n < 3 ? "1" : "0", id.getString("res", ""));
			if (n < 3) {
				Thread.sleep(n == 2 ? 2100 : 0); // the second retry comes after the 2 s double-tap guard
				retry.performClick();
				// The retry button hides as soon as it is tapped, before the answer arrives, so
				// each tap makes one attempt.
				assertEquals(View.GONE, retry.getVisibility());
			}
		}
		assertNull(shadowOf(r).peekNextStartedActivity());
	}

	@Test
	public void freshInstallWeChatSignInOpensTheUsersCountry() {
		TestSupport.location(52.52, 13.405);
		Activity_Register r = Robolectric.buildActivity(Activity_Register.class).setup().get();
		// The tap sends the auth request and starts the app's WXEntryActivity, whose intent is
		// taken below.
		r.findViewById(R.id.wx_load).performClick();
		Intent[] next = { null };
		TestSupport.closes(r, () -> { // the screen closes once the next one starts
			// WeChat (account union_1) answers by starting the app's answer screen
			assertTrue(Robolectric.buildActivity(WXEntryActivity.class, TestSupport.started(r)).setup().get().isFinishing());
			next[0] = waitForNextScreen(r);
		});
		assertEquals(Activity_In_Germany.class.getName(), next[0].getComponent().getClassName());
		assertEquals("union_1", id.getString("id", ""));
		assertEquals("1", app.getUser_id());
	}

	@Test
	public void refusedWeChatSignInBringsBackWeChat() {
		Activity_Register r = Robolectric.buildActivity(Activity_Register.class).setup().get();
		View wx = r.findViewById(R.id.wx_load);
		wx.performClick();
		// Reuses the intent the tap started, adding a denied error code, so the answer screen
		// reports a refusal.
		Intent refused = TestSupport.started(r).putExtra("wx_errcode", BaseResp.ErrCode.ERR_AUTH_DENIED);
		Robolectric.buildActivity(WXEntryActivity.class, refused).setup();
		assertEquals(View.VISIBLE, wx.getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.waiting).getVisibility());
		assertEquals("", id.getString("id", ""));
		assertNull(shadowOf(r).peekNextStartedActivity());
	}

	@Test
	public void withoutStoredLoginWeChatButtonSignsInOncePerTwoSecondsAndWithoutWeChatSaysSo() throws Exception {
		Activity_Register r = Robolectric.buildActivity(Activity_Register.class).setup().get();
		View wx = r.findViewById(R.id.wx_load), retry = r.findViewById(R.id.upload);
		assertEquals(View.VISIBLE, wx.getVisibility());
		assertEquals(View.GONE, retry.getVisibility());
		// Record the calls on the WeChat stand-in.
		Field f = Activity_Register.class.getDeclaredField("wx_api");
		f.setAccessible(true);
		IWXAPI standIn = (IWXAPI) f.get(r);
		List<Object> sent = new ArrayList<>();
		f.set(r, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] { IWXAPI.class }, (p, m, a) -> {
			if (m.getName().equals("sendReq")) {
				sent.add(a[0]);
			}
			return m.invoke(standIn, a);
		}));
		wx.performClick();
		assertEquals(1, sent.size());
		// The request asks for the user-info scope.
		assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
		assertEquals(WXEntryActivity.class.getName(), TestSupport.started(r).getComponent().getClassName());
		assertEquals(View.GONE, wx.getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.waiting).getVisibility());
		// WeChat comes back without a sign-in (state 3): a tap within 2 s is still ignored.
		app.getStartLoginInterface().startLogin(3, "");
		assertEquals(View.VISIBLE, wx.getVisibility());
		// This tap comes within 2 s of the first, so it is swallowed: nothing is sent and the
		// button stays.
		wx.performClick();
		assertEquals(1, sent.size());
		assertEquals(View.VISIBLE, wx.getVisibility());
		// with no WeChat app a tap says so and brings the button back, sending nothing
		System.setProperty("gtravel.wechat", "");
		// Waits out the 2 s guard so this tap is handled.
		Thread.sleep(2100);
		wx.performClick();
		assertEquals(1, sent.size());
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, wx.getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.waiting).getVisibility());
	}
}
