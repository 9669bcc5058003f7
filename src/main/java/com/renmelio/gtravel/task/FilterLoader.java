/*
 * Either returns the tag and filter lists already held in MyApplication or fetches them with
 * HttpGetClient on a new thread. A fetch parses the JSON into string maps, stores them in
 * MyApplication and calls answer, all on the main thread. The constructor chosen decides the
 * callback: FilterCallback receives tags first, OnResultForMemory filters first. Each instance
 * holds one of the two.
 */
package com.renmelio.gtravel.task;

import android.os.Handler;
import android.os.Looper;

import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.util.HttpGetClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the point tags and filters (GET /api/tags) off the main thread and keeps them in
 * MyApplication; when MyApplication already holds both, those are used. The answer comes on the
 * main thread. Tag maps hold cat_id, title, thumbnail, user_id; filter maps hold filter_id,
 * title. Nothing is called when the request fails.
 */
public class FilterLoader {

	public interface FilterCallback {
		void updateView(List<Map<String, String>> list_tags,
				List<Map<String, String>> list_filters);
	}

	/** Note the order: filters first. */
	public interface OnResultForMemory {
		void result(List<Map<String, String>> list_filter,
				List<Map<String, String>> list_tags);
	}

	MyApplication app;
	FilterCallback filterCallback;
	OnResultForMemory memoryCallback;

	public FilterLoader(MyApplication app, FilterCallback callback) {
		this.app = app;
		this.filterCallback = callback;
	}

	public FilterLoader(MyApplication app, OnResultForMemory callback) {
		this.app = app;
		this.memoryCallback = callback;
	}

	public void execute() {
		final Handler handler = new Handler(Looper.getMainLooper());
		// The cache is used only when both lists are present, so tags without filters still cause
		// a fetch.
		if (app.getList_tags() != null && app.getList_filter() != null) {
			final List<Map<String, String>> tags = app.getList_tags();
			final List<Map<String, String>> filters = app.getList_filter();
			// Even the cached answer is posted instead of called directly, so the callback runs
			// after execute returns, as it does after a fetch.
			handler.post(new Runnable() {
				public void run() {
					answer(tags, filters);
				}
			});
			return;
		}
		final String url = ServerConfig.baseUrl + "/api/tags";
		new Thread(new Runnable() {
			public void run() {
				String body = new HttpGetClient(url).get();
				// null covers connection errors, timeouts and statuses of 400 or more; the thread
				// just ends.
				if (body == null) {
					return;
				}
				final List<Map<String, String>> tags = new ArrayList<Map<String, String>>();
				final List<Map<String, String>> filters = new ArrayList<Map<String, String>>();
				try {
					JSONObject obj = new JSONObject(body);
					if (!"1".equals(obj.optString("res"))) {
						return;
					}
					// getJSONArray throws when "tags" or "filters" is missing, which sends control
					// to the catch and drops the whole answer. A missing field inside an item
					// becomes "" through optString.
					JSONArray ja = obj.getJSONArray("tags");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("cat_id", jo.optString("cat_id"));
						map.put("title", jo.optString("title"));
						map.put("thumbnail", jo.optString("thumbnail"));
						map.put("user_id", jo.optString("user_id"));
						tags.add(map);
					}
					ja = obj.getJSONArray("filters");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("filter_id", jo.optString("filter_id"));
						map.put("title", jo.optString("title"));
						filters.add(map);
					}
				} catch (Exception e) {
					// a broken answer
					e.printStackTrace();
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						// The lists are stored before the callback runs, so any later execute in
						// the same process takes the cached branch.
						app.setList_tags(tags);
						app.setList_filter(filters);
						answer(tags, filters);
					}
				});
			}
		}).start();
	}

	void answer(List<Map<String, String>> tags, List<Map<String, String>> filters) {
		if (filterCallback != null) {
			filterCallback.updateView(tags, filters);
		}
		if (memoryCallback != null) {
			memoryCallback.result(filters, tags);
		}
	}
}
