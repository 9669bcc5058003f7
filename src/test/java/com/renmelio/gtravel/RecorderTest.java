/*
 * Covers the personal center and the screen that creates a user's line, both against the stub
 * server. signIn posts a login for a union id and copies the answer into MyApplication, so it runs
 * before either screen is built. It is called again at the end to read what the server stored. web
 * checks that an Intent targets Activity_Web and returns its bundle.
 */
package com.renmelio.gtravel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.renmelio.gtravel.activity.Activity_Personal_Center;
import com.renmelio.gtravel.activity.FormeActivity;
import com.renmelio.gtravel.activity.Activity_Travel_Start_Recorder;
import com.renmelio.gtravel.activity.Activity_Web;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.http.HttpUtil;

import java.net.URL;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starting a route, the personal center. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	MyApplication app;

	@Before
	public void setUp() {
		TestSupport.server();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** The server's answer for the user; signed in, MyApplication holds what the login screen keeps of it. */
	JSONObject signIn(String unionId) throws Exception {
		// The answer must hold a "line" object, or getJSONObject throws. For union_2 its line_id
		// is empty until a line is created.
		JSONObject u = new JSONObject(HttpUtil.post(ServerConfig.baseUrl + "/api/login", Map.of("id", unionId, "token", "t")));
		app.setUser_id(u.getString("user_id"));
		app.setNick_name(u.getString("nick_name"));
		app.setHead_url(u.getString("head_image"));
		app.setLine_id(u.getJSONObject("line").getString("line_id"));
		app.setLine_title(u.getJSONObject("line").getString("title"));
		return u;
	}

	static Bundle web(Intent i) {
		assertEquals(Activity_Web.class.getName(), i.getComponent().getClassName());
		return i.getBundleExtra("bundle");
	}

	@Test
	public void personalCenterShowsTheUserAndItsRowsOpenTheirPages() throws Exception {
		JSONObject u = signIn("union_1");
		String id = u.getString("user_id"), base = ServerConfig.baseUrl;
		Activity_Personal_Center pc = Robolectric.buildActivity(Activity_Personal_Center.class).setup().get();
		String shown = TestSupport.texts(pc.getWindow().getDecorView());
		assertTrue(shown, shown.contains(u.getString("nick_name")) && shown.contains(app.getLine_title()));
		final ImageView head = (ImageView) pc.findViewById(R.id.p_c_item_header);
		// The avatar is downloaded here as well, so its width can be compared once the screen's
		// own load has finished.
		final Bitmap avatar = BitmapFactory.decodeStream(new URL(u.getString("head_image")).openStream());
		TestSupport.waitFor("the avatar", () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == avatar.getWidth());

		// Each row holds a view id as text, the expected title and the path prefix that the user
		// id is appended to. The first row is titled with the line title.
		String[][] rows = { { "" + R.id.personal_center_00, app.getLine_title(), "/profiles/" },
				{ "" + R.id.personal_center_01, "我的收藏", "/collects/" },
				{ "" + R.id.personal_center_02, "我的消息", "/profiles/message/" },
				{ "" + R.id.personal_center_03, "优惠券", "/profiles/coupons/" } };
		for (String[] row : rows) {
			pc.findViewById(Integer.parseInt(row[0])).performClick();
			Bundle b = web(TestSupport.started(pc));
			assertEquals("6", b.getString("type"));
			assertEquals(row[1], b.getString("title"));
			assertEquals(base + row[2] + id, b.getString("url"));
		}
		// With an empty line id the first row opens the recorder instead of the profile.
		app.setLine_id(""); // no line yet: the first row starts one
		pc.findViewById(R.id.personal_center_00).performClick();
		assertEquals(Activity_Travel_Start_Recorder.class.getName(), TestSupport.started(pc).getComponent().getClassName());
		TestSupport.closes(pc, pc.findViewById(R.id.title_back)::performClick);
		Robolectric.buildActivity(FormeActivity.class).setup(); // the empty screen opens
	}

	@Test
	public void recorderChecksTitleAndDescriptionThenCreatesTheLineAndOpensTheProfile() throws Exception {
		StubServer mine = StubServer.start(0); // the line is stored: keep it off the shared server
		ServerConfig.baseUrl = mine.baseUrl();
		try {
			String id = signIn("union_2").getString("user_id");
			assertEquals("", app.getLine_id());
			final Activity_Travel_Start_Recorder r = Robolectric.buildActivity(Activity_Travel_Start_Recorder.class).setup().get();
			EditText title = (EditText) r.findViewById(R.id.travil_recorder_title);
			EditText text = (EditText) r.findViewById(R.id.travil_recorder_des);
			// A title of spaces counts as empty, as does a description of one space, and neither
			// click stores a line.
			title.setText("  ");
			r.findViewById(R.id.iv_add).performClick();
			assertEquals("请添加线路标题", ShadowToast.getTextOfLatestToast());
			title.setText("莱茵河之旅");
			text.setText(" ");
			r.findViewById(R.id.iv_add).performClick();
			assertEquals("请添加线路描述信息", ShadowToast.getTextOfLatestToast());
			assertEquals("", app.getLine_id());

			text.setText("古堡与葡萄园");
			shadowOf(r).setCurrentFocus(text); // the field the user typed in
			r.findViewById(R.id.iv_add).performClick();
			// The create request finishes in the background, so the test waits until a started
			// activity is recorded.
			TestSupport.waitFor("the profile page", () -> shadowOf(r).peekNextStartedActivity() != null);
			Bundle b = web(TestSupport.started(r));
			assertEquals("6", b.getString("type"));
			assertEquals("莱茵河之旅", b.getString("title"));
			assertEquals(mine.baseUrl() + "/profiles/" + id, b.getString("url"));
			assertTrue(r.isFinishing());

			// The values the screen stored in MyApplication must match the line a fresh login
			// reports, with the typed title and description.
			String kept = app.getLine_id() + "|" + app.getLine_title() + "|" + app.getLine_description();
			JSONObject line = signIn("union_2").getJSONObject("line");
			assertEquals(line.getString("line_id") + "|莱茵河之旅|古堡与葡萄园", kept);
			assertTrue(line.getString("line_id").length() > 0);
		} finally {
			mine.stop();
		}
	}
}
