/*
 * Takes a destination passed as text in the "data" extra and shows it with the user's own position
 * as two markers on assets/around.html. onCreate parses the destination and closes the screen with
 * a toast when it is missing, cannot be read or has a 0 coordinate. Only after that does it load
 * the page. The first onPageFinished hides the progress text and runs showRoute. showRoute turns
 * both points into GetMap and location_ JavaScript calls, formatted through Activity_Map.jsString.
 */
package com.renmelio.gtravel.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.util.GeoUtil;
import com.renmelio.gtravel.util.ZoomUtil;

/**
 * The user's position and a destination (extra "data": "lat_", "lon_" as text, put by
 * Activity_Around_Map and Activity_Web) as two markers on the map page.
 */
public class Activity_Map_Navigation extends BaseActivity {

	MyApplication app;
	WebView map;
	TextView progress;
	/**
	 * Destination coordinates; 0 in either one means there is no usable destination.
	 */
	double lat_ = 0, lon_ = 0;
	/**
	 * Set on the first onPageFinished, so the map is centred and marked only once even if the page
	 * reports finishing again.
	 */
	boolean shown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_navigation_layout);
		app = (MyApplication) getApplication();
		((TextView) findViewById(R.id.title_bar_title)).setText(R.string.navigation_title);
		Button back = (Button) findViewById(R.id.title_bar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		progress = (TextView) findViewById(R.id.map_progress);

		Bundle data = getIntent().getBundleExtra("data");
		try {
			lat_ = Double.parseDouble(data.getString("lat_"));
			lon_ = Double.parseDouble(data.getString("lon_"));
		} catch (Exception e) {
			// no bundle, or text that is not a number
			lat_ = 0;
			lon_ = 0;
		}
		// Checked before the WebView is set up, so a bad destination closes the screen without
		// loading the page; a coordinate of exactly 0 counts as missing.
		if (lat_ == 0 || lon_ == 0) {
			Toast.makeText(this, R.string.dest_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		map = (WebView) findViewById(R.id.map_web_view);
		map.getSettings().setJavaScriptEnabled(true);
		map.getSettings().setSupportZoom(true);
		map.getSettings().setBuiltInZoomControls(true);
		map.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!shown) {
					shown = true;
					progress.setVisibility(View.GONE);
					showRoute();
				}
			}
		});
		map.loadUrl("file:///android_asset/around.html");
	}

	/** Centres between the user and the destination and marks both; only the destination if the user's position is unknown. */
	void showRoute() {
		// The user's position from the application; 0 in either coordinate is treated as unknown.
		double lat = app.getLat(), lon = app.getLon();
		// A label plus two "split" separators: the marker text is title, distance and detail, with
		// the last two left empty.
		String dest = Activity_Map.jsString(getString(R.string.destination) + "splitsplit");
		String icon_dest = Activity_Map.jsString("file:///android_asset/map_icon01_normal.png");
		if (lat == 0 || lon == 0) {
			map.loadUrl("javascript:GetMap(" + lat_ + "," + lon_ + "," + ZoomUtil.zoomLevel(0) + ")");
		} else {
			// Half the distance between the user and the destination sets the zoom, as
			// Activity_Map does with its box. For example, a user at (48.0, 11.0) and a
			// destination at (52.0, 13.0) centre the map on (50.0, 12.0).
			double distance = GeoUtil.distance(lat, lon, lat_, lon_) / 2;
			map.loadUrl("javascript:GetMap(" + (lat + lat_) / 2 + "," + (lon + lon_) / 2 + "," + ZoomUtil.zoomLevel(distance) + ")");
			String me = Activity_Map.jsString(getString(R.string.my_position) + "splitsplit");
			String icon_me = Activity_Map.jsString("file:///android_asset/map_icon02_normal.png");
			map.loadUrl("javascript:location_(" + lat + "," + lon + "," + me + "," + icon_me + ",'','')");
		}
		// The destination marker is sent in both branches after GetMap, with an empty image path
		// and no favourite icon.
		map.loadUrl("javascript:location_(" + lat_ + "," + lon_ + "," + dest + "," + icon_dest + ",'','')");
	}
}
