/*
 * Exercises Activity_Arround_people in two modes: people near the app's stored position, and the
 * city's recent visitors opened from In Germany's more button. start builds the screen from an
 * Intent and keeps its list. rows counts data rows without the header, and row reads one data
 * row's texts. The nearby test also checks that a second opening reuses the people MyApplication
 * already holds.
 */
package com.renmelio.gtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.gtravel.activity.Activity_Arround_people;
import com.renmelio.gtravel.activity.Activity_In_Germany;
import com.renmelio.gtravel.activity.Activity_Map;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.util.DistanceFormat;
import com.renmelio.gtravel.util.GeoUtil;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** People around (tap "0") and people who have been here (tap "1"). */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
	MyApplication app;
	Activity_Arround_people screen;
	ListView list;

	@Before
	public void setUp() {
		TestSupport.server();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	void start(Intent intent) {
		screen = Robolectric.buildActivity(Activity_Arround_people.class, intent).setup().get();
		list = screen.findViewById(R.id.around_peoples);
	}

	/** As the In Germany and Around screens start it for their people tile. */
	Intent nearby() {
		Bundle b = new Bundle();
		b.putString("tap", "0");
		return new Intent(app, Activity_Arround_people.class).putExtra("bundle", b);
	}

	int rows() {
		// Before any data the list may have no adapter, which counts as 0 rows; otherwise the
		// header wrapper is removed.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	String row(int i) {
		// getView goes through the header wrapper, so i+1 skips the header at position 0.
		return TestSupport.texts(list.getAdapter().getView(i + 1, null, list));
	}

	@Test
	public void nearbyLoadsWithDialogShowsDistanceOpensProfileAndMap() {
		// User "2" stands in central Berlin. The list must leave this user out and measure
		// distances from this position.
		app.user_id = "2";
		app.setLat(52.52);
		app.setLon(13.40);
		start(nearby());
		assertEquals("周边的人", ((TextView) screen.findViewById(R.id.in_germany_title)).getText().toString());
		TestSupport.waitFor("people around", () -> rows() > 0);
		// the loading dialog was shown, and is gone
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(loading).hasBeenDismissed());

		// nearest first, without the user, each with the distance from the position
		List<Map<String, String>> people = app.getBeen_peoples();
		assertEquals(people.size(), rows());
		for (Map<String, String> p : people) {
			assertFalse("2".equals(p.get("user_id")));
		}
		Map<String, String> first = people.get(0);
		assertEquals("李雷", first.get("nick_name"));
		// The shown text is parsed after dropping "km" and may differ from this computed distance
		// by up to 0.06 km through rounding.
		double km = GeoUtil.distance(52.52, 13.40, 52.51, 13.39) / 1000; // 李雷 is at 52.51, 13.39
		String shown = DistanceFormat.format(first.get("distance"));
		assertEquals(km, Double.parseDouble(shown.replace("km", "")), 0.06);
		assertEquals("李雷\n男\n" + shown + "\n", row(0));

		// Position 1 is the first person after the header; the profile URL ends with that person's
		// id, 3.
		list.performItemClick(null, 1, 1);
		Bundle web = TestSupport.started(screen).getBundleExtra("bundle");
		assertEquals("李雷", web.getString("title"));
		assertEquals(ServerConfig.baseUrl + "/profiles/3", web.getString("url"));
		screen.findViewById(R.id.around_people_map).performClick();
		Intent map = TestSupport.started(screen);
		assertEquals(Activity_Map.class.getName(), map.getComponent().getClassName());
		assertNull(map.getBundleExtra("bundle"));

		// opened again somewhere else: the cached people, without a request
		app.setLat(48.14);
		app.setLon(11.56);
		start(nearby());
		assertEquals(people.size(), rows());
		assertTrue(row(0).startsWith("李雷"));
		assertEquals(loading, ShadowDialog.getLatestDialog());
		TestSupport.closes(screen, () -> screen.findViewById(R.id.back).performClick());
	}

	@Test
	public void nearbyWithABadAnswerClosesTheDialogAndShowsNobody() {
		// the server answers a web page there, not JSON
		ServerConfig.baseUrl = ServerConfig.baseUrl + "/none";
		start(nearby());
		TestSupport.server();
		// A failed parse must still dismiss the dialog, and no rows appear.
		TestSupport.waitFor("dialog closed", () -> shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
		assertEquals(0, rows());
	}

	@Test
	public void beenHereFromInGermanysMoreShowsTheCitysVisitors() {
		app.setCity_id("1");
		Bundle b = new Bundle();
		b.putString("default", "1");
		Activity_In_Germany germany = Robolectric.buildActivity(Activity_In_Germany.class,
				new Intent(app, Activity_In_Germany.class).putExtra("bundle", b)).setup().get();
		// In Germany loads the city's visitors into MyApplication. The more button is clicked only
		// after they arrive, and the Intent it starts builds this screen.
		TestSupport.waitFor("visitors", () -> app.getList_been() != null);
		germany.findViewById(R.id.more_bean_people).performClick();
		start(TestSupport.started(germany));

		assertEquals("Ta们最近来过", ((TextView) screen.findViewById(R.id.in_germany_title)).getText().toString());
		List<Map<String, String>> been = app.getList_been();
		assertEquals(been.size(), rows());
		// Visitor rows show the nick name and the sex ("1" as 男, anything else as 女) but no
		// distance line. Position 2 is the second visitor.
		assertEquals(been.get(1).get("nick_name") + "\n" + ("1".equals(been.get(1).get("sex")) ? "男" : "女") + "\n", row(1)); // no distance
		list.performItemClick(null, 2, 2);
		assertEquals(ServerConfig.baseUrl + "/profiles/" + been.get(1).get("user_id"),
				TestSupport.started(screen).getBundleExtra("bundle").getString("url"));
	}
}
