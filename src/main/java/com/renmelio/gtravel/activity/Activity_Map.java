package com.renmelio.gtravel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.util.GeoUtil;
import com.renmelio.gtravel.util.ZoomUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map page (assets/around.html) with the points /api/points gives for the extra "bundle":
 * "city_town_id" + "cad_id" (a city page of Activity_Web), "line_user_id" (a shared line), or
 * no bundle (Activity_Arround_people): the points around the user. "title" names the page.
 */
public class Activity_Map extends BaseActivity {

	/** Map centre and zoom used when there is nothing to show, as in Activity_Around_Map. */
	static final double DEFAULT_LAT = 49.15296965617039, DEFAULT_LON = 16.962890625;
	static final int DEFAULT_ZOOM = 3;

	MyApplication app;
	WebView map;
	TextView progress;
	String city_town_id = "", cad_id = "", line_user_id = "";
	/**
	 * Set on the first onPageFinished and never cleared, so later page loads do not fetch the
	 * points again.
	 */
	boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_layout);
		app = (MyApplication) getApplication();

		String title = null;
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			title = bundle.getString("title");
			city_town_id = notNull(bundle.getString("city_town_id"));
			cad_id = notNull(bundle.getString("cad_id"));
			line_user_id = notNull(bundle.getString("line_user_id"));
		}
		TextView title_view = (TextView) findViewById(R.id.title_bar_title);
		if (TextUtils.isEmpty(title)) {
			title_view.setText(R.string.map_title);
		} else {
			title_view.setText(title);
		}
		Button back = (Button) findViewById(R.id.title_bar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progress = (TextView) findViewById(R.id.map_progress);

		map = (WebView) findViewById(R.id.map_web_view);
		map.getSettings().setJavaScriptEnabled(true);
		map.getSettings().setSupportZoom(true);
		map.getSettings().setBuiltInZoomControls(true);
		map.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The page's functions exist only now; the points are asked for once.
				if (!loaded) {
					loaded = true;
					new LoadPoints().execute();
				}
			}
		});
		map.loadUrl("file:///android_asset/around.html");
	}

	/**
	 * Lets the id fields and the response be tested with length() or parsed without null checks.
	 */
	static String notNull(String s) {
		return s == null ? "" : s;
	}

	/** POST /api/points with the fields of Activity_Around plus the bundle's ids; the answer body. */
	class LoadPoints extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> request = new HashMap<String, String>();
			request.put("user_id", notNull(app.getUser_id()));
			// An empty cad_id is sent as "0". Filter and type are always "0" from this screen.
			request.put("cat_id", cad_id.length() > 0 ? cad_id : "0");
			request.put("filter_id", "0");
			request.put("type", "0");
			request.put("latitude", app.getLat() + "");
			request.put("longitude", app.getLon() + "");
			request.put("index", "0");
			// -1: every point at once, as Activity_Around_Map asks
			request.put("count", "-1");
			// Each optional id is sent only when the bundle gave it. With neither, the request
			// carries just the user's position.
			if (city_town_id.length() > 0) {
				request.put("city_town_id", city_town_id);
			}
			if (line_user_id.length() > 0) {
				request.put("line_user_id", line_user_id);
			}
			return HttpUtil.post(ServerConfig.baseUrl + "/api/points", request);
		}

		@Override
		protected void onPostExecute(String result) {
			// Hidden on every outcome, including a screen that is closing.
			progress.setVisibility(View.GONE);
			if (isFinishing()) {
				return;
			}
			List<JSONObject> points = new ArrayList<JSONObject>();
			try {
				// A null response is parsed as empty text, which throws and ends in the
				// load_failed toast.
				JSONObject jb = new JSONObject(notNull(result));
				// optInt gives 0 for a missing res, so that counts as a failure too.
				if (jb.optInt("res") != 1) {
					Toast.makeText(Activity_Map.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
				} else {
					JSONArray ja = jb.getJSONArray("points");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						// A latitude or longitude of 0, or a missing one, counts as no position.
						// Such points are neither marked nor used for the box.
						if (jo.optDouble("latitude", 0) != 0 && jo.optDouble("longitude", 0) != 0) {
							points.add(jo);
						}
					}
					if (points.size() == 0) {
						Toast.makeText(Activity_Map.this, R.string.no_points, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(Activity_Map.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
			}
			// Runs after failures as well, so the map is always centred somewhere.
			showPoints(points);
		}
	}

	/** Centres the map on the points' box (zoom from its half diagonal) and puts a marker on each. */
	void showPoints(List<JSONObject> points) {
		// With no points, the map centres on the user at ZoomUtil's zoom for distance 0. When the
		// user's position is 0 it uses the default view.
		if (points.size() == 0) {
			if (app.getLat() != 0 && app.getLon() != 0) {
				map.loadUrl("javascript:GetMap(" + app.getLat() + "," + app.getLon() + "," + ZoomUtil.zoomLevel(0) + ")");
			} else {
				map.loadUrl("javascript:GetMap(" + DEFAULT_LAT + "," + DEFAULT_LON + "," + DEFAULT_ZOOM + ")");
			}
			return;
		}
		// The bounds start at the far ends of each range, so the first point sets all four.
		double lat_min = 90, lat_top = -90, lon_min = 180, lon_top = -180;
		for (int i = 0; i < points.size(); i++) {
			double lat = points.get(i).optDouble("latitude", 0);
			double lon = points.get(i).optDouble("longitude", 0);
			lat_min = Math.min(lat_min, lat);
			lat_top = Math.max(lat_top, lat);
			lon_min = Math.min(lon_min, lon);
			lon_top = Math.max(lon_top, lon);
		}
		// The map centres on the middle of the box, with zoom from half its diagonal. Points at
		// latitude 48 and 52, longitude 9 and 13 centre on 50, 11.
		double distance = GeoUtil.distance(lat_top, lon_top, lat_min, lon_min) / 2;
		map.loadUrl("javascript:GetMap(" + (lat_top + lat_min) / 2 + "," + (lon_top + lon_min) / 2 + ","
				+ ZoomUtil.zoomLevel(distance) + ")");
		for (int i = 0; i < points.size(); i++) {
			JSONObject jo = points.get(i);
			// Same marker text and icons as Activity_Around_Map: "title split distance split detail".
			String info = jo.optString("title") + "split" + jo.optString("distance") + "split" + jo.optString("detail");
			String icon = "file:///android_asset/map_icon01_normal.png";
			String path = "";
			// User points (is_ugc "1") get the second icon and their head image as path. Other
			// points keep an empty path.
			if ("1".equals(jo.optString("is_ugc"))) {
				icon = "file:///android_asset/map_icon02_normal.png";
				path = headImage(jo);
			}
			String favicon = "1".equals(jo.optString("favorite")) ? "file:///android_asset/lick_yes.png" : "";
			map.loadUrl("javascript:location_(" + jo.optDouble("latitude", 0) + "," + jo.optDouble("longitude", 0) + ","
					+ jsString(info.trim()) + "," + jsString(icon) + "," + jsString(path) + "," + jsString(favicon) + ")");
		}
	}

	/** The head_image of a user's point; "user" may be an object or a string holding one. */
	static String headImage(JSONObject jo) {
		// optJSONObject is null when "user" is missing or is text, and the text is then parsed. A
		// missing user gives "", which fails to parse and returns "".
		JSONObject user = jo.optJSONObject("user");
		if (user == null) {
			try {
				user = new JSONObject(jo.optString("user"));
			} catch (JSONException e) {
				return "";
			}
		}
		return user.optString("head_image");
	}

	/** A JavaScript string literal with every character but letters and digits as a \\u escape. */
	static String jsString(String s) {
		// A null s becomes the text "null" instead of throwing.
		String value = String.valueOf(s);
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.append('\'').toString();
	}
}
