/*
 * Shows a pageable list of hot cities (tag 0) or towns (tag 1), chosen by the "tag" string in the
 * launching intent's bundle. The shown list is also the MyApplication cache, so pages appended by
 * LoadHotCitire persist across visits. Pulling up schedules CityListLoadMore, which starts a
 * LoadHotCitire request for ten more items counted from the current list size. Pulling down
 * schedules CityListRefresh, which re-reads the cache without a request. Row taps go to
 * CityPageOpener, and the footer's two partner tiles and the back button go to
 * CityListClickListener.
 */
package com.renmelio.gtravel.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.adapter.CityListAdapter;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.util.BitmapHelper;
import com.renmelio.gtravel.util.WebNavigator;
import com.renmelio.gtravel.view.GridViewNotScroll;
import com.renmelio.gtravel.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Activity_City_List extends BaseActivity implements XListView.IXListViewListener {
	
	XListView xListView;
	List<Map<String, String>> list;
	MyApplication app;
	Context ctx;
	Map<String, String> map_hotCitie_request;
	FinalBitmap fb;
	
	GridViewNotScroll cityScroll;
	View view;
	WindowManager wm;
	@SuppressWarnings("unused")
	int height = 0;
	
	CityListAdapter cityListAdapter;

	
	TextView fragment_title;
	
	LinearLayout luf,ger;

	LayoutInflater inflater;
	
	View logo_view;
	TextView bar;
	
	public TextView back;
	int tag = -1;
	/**
	 * Below API 19 the bar view is removed; newer versions keep it.
	 */
	void initBar() {
		bar = (TextView) findViewById(R.id.bar);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			bar.setVisibility(View.GONE);
		} 
	}
	View.OnClickListener ocl = new CityListClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist_fragment_layout);
		initBar();
		ctx = Activity_City_List.this;
		fragment_title = (TextView) findViewById(R.id.fragment_title);
		Bundle bundle = getIntent().getBundleExtra("bundle");
	    // The tag must be set before initView, which uses it to pick the title and list; a
	    // non-numeric value throws.
	    tag = Integer.parseInt(bundle.getString("tag"));
	    wm = getWindowManager();
		height = wm.getDefaultDisplay().getHeight() + 100;
		// Created before initView registers this activity as the list listener, so onRefresh and
		// onLoadMore always find a handler.
		mHandler = new Handler();
		app = (MyApplication) getApplication();
		fb = BitmapHelper.create(Activity_City_List.this);
		inflater = LayoutInflater.from(Activity_City_List.this);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void initView() {
		back = (TextView) findViewById(R.id.title_left);
		back.setOnClickListener(ocl);
		// Inflated with no parent and added as the list footer at the end of initView;
		// CityListClickListener handles the clicks on its luf and ger tiles.
		logo_view = inflater.inflate(R.layout.partner_view_layout, null);
		luf = (LinearLayout) logo_view.findViewById(R.id.luf);
		luf.setOnClickListener(ocl);
		ger = (LinearLayout) logo_view.findViewById(R.id.ger);	
		ger.setOnClickListener(ocl);	
		
		xListView = (XListView) findViewById(R.id.city_list);
		if (tag == 0) {
			fragment_title.setText("城市列表");
			// An empty or null cache falls back to a fresh empty list, kept as the cache, so the
			// adapter never receives null for tags 0 and 1 and a refresh finds the same list.
			if (app.getHot_cities() != null && app.getHot_cities().size() > 0) {
				list = app.getHot_cities();
			} else {
				list = new ArrayList<Map<String, String>>();
				app.setHot_cities(list);
			}
		} else if (tag == 1) {
			fragment_title.setText("魅力小镇");
			if (app.getHot_towns() != null && app.getHot_towns().size() > 0) {
				list = app.getHot_towns();
			} else {
				list = new ArrayList<Map<String, String>>();
				app.setHot_towns(list);
			}
		}
		// The adapter holds this same list object, so items later appended to it appear after
		// notifyDataSetChanged.
		cityListAdapter = new CityListAdapter(this, list, fb, new CityPageOpener(this));
		xListView.setAdapter(cityListAdapter);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.addFooterView(logo_view);
	}
	
	private Handler mHandler;

	/**
	 * onRefresh methods in interface IXListViewListener
	 */
	@Override
	public void onRefresh() {
		// Waits 2000 ms and sends no network request; only the cached list is redrawn.
		mHandler.postDelayed(new CityListRefresh(this), 2000);
	}

	@Override
	public void onLoadMore() {
		// Waits 100 ms and then fetches the next page.
		mHandler.postDelayed(new CityListLoadMore(this), 100);
	}
	
	/**
	 * Called after every load or refresh outcome to stop both spinners and clear the refresh time
	 * text.
	 */
	final void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("");
	}
	
	/**
	 * Opens the same partner pages as the luf and ger cases in CityListClickListener, also with
	 * mode 7.
	 */
	public void Btn_luf_OnClicl(View view) {
		WebNavigator.open(7, ctx, getResources().getString(R.string.luf), ServerConfig.lufUrl);
	}
	
	public void Btn_ger_OnClicl(View view) {
		WebNavigator.open(7, ctx, getResources().getString(R.string.ger), ServerConfig.gerUrl);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	public void getHotCitestList(String result) {
		// A failed request ("") only stops the spinners; load more stays on for another try.
		if (result == null || result.equals("")) {
			onLoad();
		} else {
			try {
				JSONObject jsonObj = new JSONObject(result);
				// A reply whose res is not 1 adds nothing, but the onLoad below still stops the
				// spinners.
				if (Integer.parseInt(jsonObj.getString("res")) == 1) {
					// The value is discarded, but a reply without "title" throws and is handled
					// like any other parse failure.
					jsonObj.getString("title");
					JSONArray array = null;
					if (tag == 0) {
						array = jsonObj.getJSONArray("cities");
					} else if (tag == 1) {
						array = jsonObj.getJSONArray("lists");
					}
					// list_b keeps the size before this page is appended, for example 20 when
					// twenty items were already shown.
					if (list != null) {
						list_b = list.size();
					} else {
						list = new ArrayList<Map<String, String>>();
						list.clear();
						list_b = 0;
					}
					// Items are appended and never replace old ones; with twenty items shown and
					// ten returned, the new ones take positions 20 to 29.
					for (int i = 0; i < array.length(); i++) {
						String city_id;
						String name;
						String thumbnail;
						String detail;
						JSONObject object = (JSONObject) array.get(i);
						hot_city_item = new HashMap<String, String>();
						city_id = object.getString("city_id");
						name = object.getString("name");
						thumbnail = object.getString("thumbnail");
						detail = object.getString("detail");
						hot_city_item.put("city_id", city_id);
						hot_city_item.put("name", name);
						hot_city_item.put("thumbnail", thumbnail);
						hot_city_item.put("detail", detail);
						list.add(hot_city_item);
					}
					cityListAdapter.notifyDataSetChanged();
				}
				onLoad();
			} catch (Exception e) {
				onLoad();
				xListView.setFooterState(false, "全部加载完成");
			}
		}
	}

	private Map<String, String> hot_city_item;
	
	/**
	 * Tag 0 posts to the cities endpoint and tag 1 to the town lists endpoint.
	 */
	String hotcities_url = ServerConfig.baseUrl + "/api/cities";
	String hottowns_url = ServerConfig.baseUrl + "/api/townlists";
	
	int list_b = 0;
	/**
	 * A new task is created for each load, because an AsyncTask can execute only once.
	 */
	class LoadHotCitire extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			map_hotCitie_request = new HashMap<String, String>();
		}
		@Override
		protected String doInBackground(Void... params) {
			// The index is the current list size, so the server is asked for the next ten items;
			// an empty or null list starts at index 0.
			int b = 0;
			if (list != null && list.size() > 0) {
				b = list.size();
			} else {
				b = 0;
			}
			map_hotCitie_request.put("index", b + "");
			map_hotCitie_request.put("count", "10");
			if(tag == 0){
				return HttpUtil.post(hotcities_url, map_hotCitie_request);
			} else if (tag == 1) {
				return HttpUtil.post(hottowns_url, map_hotCitie_request);
			} else {
				// An unknown tag yields an empty string, which only stops the spinners.
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a null result is dropped here; any other string, "" included, goes on to
			// getHotCitestList.
			if (result != null) {
				getHotCitestList(result);
			}
		}
		
	}
}
