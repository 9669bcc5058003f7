package com.renmelio.gtravel.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.http.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server (POST /api/address) for the country and city nearest to a position, off the
 * main thread. On the main thread it then stores the city id in MyApplication and calls
 * getLocalName(country_name, city_id, city_name); on failure getLocalName("", "0", "定位失败").
 */
public class AddressResolver {

	public interface AddressCallback {
		void getLocalName(String country_name, String city_id, String city_name);
	}

	Context context;
	MyApplication app;
	String user_id, lat, lon, city_id;
	AddressCallback callback;

	public AddressResolver(Context context, MyApplication app, String user_id, String lat,
			String lon, String city_id, AddressCallback callback) {
		this.context = context;
		this.app = app;
		this.user_id = user_id;
		this.lat = lat;
		this.lon = lon;
		this.city_id = city_id;
		this.callback = callback;
	}

	public void execute() {
		final Handler handler = new Handler(Looper.getMainLooper());
		final String url = ServerConfig.baseUrl + "/api/address";
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", user_id);
				params.put("latitude", lat);
				params.put("longitude", lon);
				// HttpUtil.encode sends a null value as an empty string.
				params.put("city_id", city_id);
				String body = HttpUtil.post(url, params);
				String country = null, id = null, name = null;
				try {
					JSONObject obj = new JSONObject(body);
					// A failed request gives "", which JSONObject rejects, so it ends in the
					// catch.
					if ("1".equals(obj.optString("res"))) {
						country = obj.getString("country_name");
						id = obj.getString("city_id");
						name = obj.getString("city_name");
					}
				} catch (Exception e) {
					// empty or broken answer: failure below
				}
				// If country_name or city_id is missing, getString throws before id is set, and
				// the failure branch runs.
				final boolean ok = id != null;
				final String c = country, i = id, n = name;
				handler.post(new Runnable() {
					public void run() {
						if (ok) {
							if (app != null) {
								// The city id is stored before the callback, so the callback
								// already sees the new value.
								app.setCity_id(i);
							}
							if (callback != null) {
								callback.getLocalName(c, i, n);
							}
						} else if (callback != null) {
							callback.getLocalName("", "0", "定位失败");
						}
					}
				});
			}
		}).start();
	}
}
