/*
 * Shows points around the user as markers on a local HTML map in a WebView, and lets the user open
 * one point's page or start navigation to it. Once the page reports 100% progress, initViewDate
 * loads the tag list. loadTag then starts LoadAroundPoints, which posts the filter, the category
 * and the app's position to the points API and fills potins. It then centres and zooms the map
 * with GetMap and draws each point with location_. When the page calls
 * ResultForAndroid.resultData, the handler splits the text into the title bar and into url_, lat_
 * and lon_ for the more and go-here buttons, while the filter screen's result chooses the next tag
 * and filter through onActivityResult.
 */
package com.renmelio.gtravel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.adapter.AroundPointAdapter;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.task.FilterLoader;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.util.ActivityTransition;
import com.renmelio.gtravel.util.GeoUtil;
import com.renmelio.gtravel.util.WebNavigator;
import com.renmelio.gtravel.util.ZoomUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Around_Map extends BaseActivity
{
	MyApplication						app;
	Intent								intent;
	Context								context;
	/**
	 * Index of the selected tag: 0 is 全部 and i picks list_tags_all[i - 1]. It starts from the
	 * intent's "tag" extra and is overwritten by initTags.
	 */
	int									location		= 0;
	LayoutInflater						inflater;

	/** 周边点 */
	WebView								map;
	Dialog								dialog;
	LinearLayout						select;							// 筛选
	GridView							grid;

	String								cat_id			= "0";
	/**
	 * Filter id sent with the next point load; LoadAroundPoints resets it to "0" when it finishes,
	 * so a chosen filter applies to one load only.
	 */
	String								filter_filter_id	= "0";
	String								filter_type		= "0";

	Map<String, String>					request_map;
	/**
	 * Points of the last successful load, one string map per point holding the JSON fields plus
	 * the user fields; each load replaces the list rather than extending it.
	 */
	List<Map<String, String>>			potins;
	Map<String, String>					map_potin_request;
	Map<String, String>					map_potin_result;
	int									default_list_lengh	= 3;
	int									refresh_tag		= -1;
	LinearLayout						tags_content;
	HorizontalScrollView				tags_hs;
	List<Map<String, String>>			list_tags_all;

	TextView							progress;
	RelativeLayout						title_content;

	double								width			= 0;

	TextView							bar;
	TextView							back_to_find;
	TextView							title_text;

	// title
	ImageView							go_here, more, around_people_list, loag_ani;
	TextView							title_, distance;
	View								view;
	WindowManager						wm;

	Animation							loadingAnimation;
	/**
	 * Position of the marker the page last reported; 0 means none has been chosen, and go_here
	 * then refuses.
	 */
	double								lat_			= 0, lon_ = 0;
	/**
	 * Detail URL of that marker; while it is empty the more button only shows a toast.
	 */
	String								url_			= "";

	void initBar()
	{
		// The bar view is hidden on versions before KitKat (API 19); from KitKat on it stays as
		// laid out.
		bar = (TextView) findViewById(R.id.bar);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			bar.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around_map_layout);
		initBar();
		app = (MyApplication) getApplication();
		// The start tag is read before initView, because loadTag uses location once the tags have
		// loaded.
		location = getIntent().getIntExtra("tag", 0);
		inflater = LayoutInflater.from(this);
		context = this;
		select = (LinearLayout) findViewById(R.id.map_select);
		// loag_ani must be found before initView, because initTitleShow calls showDialog, which
		// reads it.
		loag_ani = (ImageView) findViewById(R.id.loag_ani);
		initView();
	}

	void initView()
	{
		back_to_find = (TextView) findViewById(R.id.back_to_find);
		back_to_find.setOnClickListener(ocl);
		tags_content = (LinearLayout) findViewById(R.id.map_tags_content);
		tags_hs = (HorizontalScrollView) findViewById(R.id.map_tags_hs);
		progress = (TextView) findViewById(R.id.progress);

		initTitleShow();
		initWebView();
	}

	void initTitleShow()
	{
		title_content = (RelativeLayout) findViewById(R.id.title_content);
		// The title bar stays hidden until the handler gets a first marker from the page.
		title_content.setVisibility(View.INVISIBLE);
		showDialog();
		go_here = (ImageView) findViewById(R.id.go_here);
		go_here.setOnClickListener(ocl);
		more = (ImageView) findViewById(R.id.more);
		more.setOnClickListener(ocl);
		title_ = (TextView) findViewById(R.id.title);
		distance = (TextView) findViewById(R.id.distance);
	}

	View.OnClickListener	ocl	= new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								switch (v.getId())
								{
								case R.id.map_select:
									intent = new Intent();
									intent.setClass(context, Activity_Around_Filter.class);
									startActivityForResult(intent, 0);
									ActivityTransition.play(context);
									break;
								case R.id.back_to_find:
									Activity_Around_Map.this.onBackPressed();
									break;
								case R.id.go_here:
									// Navigation is only offered when the app's country name is
									// 德国.
									if (!app.getCountry_name().equals("德国"))
									{
										Toast.makeText(context, "在德国才能使用", Toast.LENGTH_SHORT).show();
										break;
									}
									if (lat_ == 0 || lon_ == 0)
									{
										Toast.makeText(context, "目的地位置信息错误", Toast.LENGTH_SHORT).show();
										break;
									}
									intent = new Intent();
									Bundle bundle = new Bundle();
									// The coordinates travel as strings in a nested Bundle under
									// "data", e.g. 52.52 becomes "52.52".
									bundle.putString("lat_", lat_ + "");
									bundle.putString("lon_", lon_ + "");
									intent.putExtra("data", bundle);
									intent.setClass(context, Activity_Map_Navigation.class);
									startActivity(intent);
									ActivityTransition.play(context);
									break;
					
								case R.id.more:
									if (!url_.equals(""))
									{
										// The title bar's text becomes the title of the web page.
										startWebView(title_.getText().toString(), url_);
									}
									else
									{
										Toast.makeText(context, "url=null", Toast.LENGTH_SHORT).show();
									}
									break;
								}
							}
						};

	public void initViewDate()
	{
		new FilterLoader(app, new FilterLoader.OnResultForMemory()
		{
			@Override
			public void result(List<Map<String, String>> list_filter_all, List<Map<String, String>> list_tags_all)
			{
				Activity_Around_Map.this.list_tags_all = list_tags_all;
				// The filter button becomes clickable only after the tags arrive, since
				// onActivityResult reads list_tags_all.
				select.setOnClickListener(ocl);
				loadTag(location);
			}
		}).execute();
		// potins gets an empty list here, so onPageFinished and the map code find a list before
		// any load has finished.
		potins = new ArrayList<Map<String, String>>();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, and code 0 is also the value of
		// Activity.RESULT_CANCELED.
		switch (resultCode)
		{
		case 0:
			try
			{
				String s = data.getStringExtra("result");
				// The result must look like "x=cat_id:y=filter_id"; cat_id may also be one of two sentinels.
				// Any parse failure, or missing data, falls into the catch and ignores the result.
				String[] sps = s.split(":");
				String cat_id = sps[0].split("=")[1];
				String filter_id = sps[1].split("=")[1];
				// -1000 keeps the current tag and applies only the filter, while -10001 also
				// resets to tag 0 (全部). E.g. "x=-1000:y=5" reloads the current tag with filter 5.
				if (cat_id.equals("-1000"))
				{
					filter_filter_id = filter_id;
					loadTag(location);
					break;
				}
				else if (cat_id.equals("-10001"))
				{
					filter_filter_id = filter_id;
					location = 0;
					loadTag(location);
					break;
				}
				int lengh = list_tags_all.size();
				// Only the first eight tags are matched; the loop doesn't stop at a match, so with
				// duplicate cat_ids the last one wins.
				lengh = lengh > 7 ? 8 : lengh;
				matchIndex = 10086;
				for (int i = 0; i < lengh; i++)
				{
					if (list_tags_all.get(i).get("cat_id").equals(cat_id))
					{
						matchIndex = i;
					}
				}
				// matchIndex 10086 means no match. Tag positions are offset by one from
				// list_tags_all, so slot 0 is a tag that has no category.
				if (matchIndex < 8)
				{
					filter_filter_id = filter_id;
					// E.g. cat_id "12" found at list_tags_all[2] gives location 3, and loadTag(3)
					// reads list_tags_all[2] back to get "12".
					location = matchIndex + 1;
					loadTag(location);
					break;
				}
				// When no tag matched, the raw cat_id is loaded directly and the select button is
				// marked as the active choice.
				initTags(0);
				select.setBackground(getResources().getDrawable(R.drawable.tag_pressed_bg));
				if (refresh_tag != 0)
				{
					potins.clear();
					potins = new ArrayList<Map<String, String>>();
				}
				refresh_tag = -1;
				default_list_lengh = 3;
				// Here the filter goes straight to the task, so filter_filter_id plays no part in
				// this load.
				new LoadAroundPoints(filter_id, cat_id, "0").execute();
				initTags(tagIndex);
				// initTags reset select to the normal background, so the pressed background is set
				// again after it.
				select.setBackground(getResources().getDrawable(R.drawable.tag_pressed_bg));
			}
			catch (Exception e)
			{
				break;
			}
		}
	}

	// This screen builds no tag views (tags stays empty): the tag handed in, once the tags are
	// known, and a result load the points of tag i as Activity_Around's tag i does (0 is 全部, i
	// is list_tags_all[i - 1]).
	void loadTag(int i)
	{
		initTags(i);
		// For i above 0 this reads list_tags_all, so the tags must be loaded and i must be no
		// greater than their count.
		new LoadAroundPoints(filter_filter_id, i == 0 ? "0" : list_tags_all.get(i - 1).get("cat_id"), "0").execute();
	}

	void initTags(int pressed_item)
	{
		System.out.println("L = " + pressed_item != null ? pressed_item : 0);
		// This only records the tag and resets backgrounds; it starts no load.
		location = pressed_item;
		select.setBackgroundResource(R.drawable.tag_nomal_bg);
		for (int i = 0; i < tags.size(); i++)
		{
			tags.get(i).setBackground(getResources().getDrawable(R.drawable.tag_nomal_bg));
		}
	}

	public void startWebActivity(String title, String url)
	{
		// Opens the page through WebNavigator with mode 6 and, unlike startWebView, plays no
		// transition.
		WebNavigator.open(6, context, title, url);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Finishes directly, without the superclass's back handling.
		Activity_Around_Map.this.finish();
	}

	public int toggleFavorite(String str)
	{
		// Maps 0 to 1 and every other integer to 0, e.g. "1" gives 0 and "2" gives 0; a
		// non-numeric string throws NumberFormatException.
		return Integer.parseInt(str) == 0 ? 1 : 0;
	}

	/**
	 * Fills the shared request_map on a background thread with the city, user, type and category,
	 * starting at index 0 with count -1; it sends no request and its result is null.
	 */
	class loadCityPoints extends AsyncTask<Void, Void, Void>
	{
		String	type	= "";
		String	cat_id	= "";

		public loadCityPoints(String type, String cat_id)
		{
			this.type = type;
			this.cat_id = cat_id;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			request_map = new HashMap<String, String>();
			request_map.put("city_id", app.getCity_id());
			request_map.put("user_id", app.getUser_id());
			request_map.put("type", type);
			request_map.put("cat_id", cat_id);
			request_map.put("index", 0 + "");
			request_map.put("count", -1 + "");
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
		}
	}

	/**
	 * Endpoint for LoadAroundPoints, built from ServerConfig.baseUrl when the activity is created.
	 */
	String	around_points_url	= ServerConfig.baseUrl + "/api/points";

	/**
	 * Loads the points for one filter and category, then redraws the whole map from them on the
	 * main thread.
	 */
	class LoadAroundPoints extends AsyncTask<Void, Void, String>
	{
		boolean	flag_load_all	= true;
		String	filter_id		= "";
		String	cat_id			= "";
		String	type			= "0";

		String	index			= "0";							//第几个开始
		String	count			= "20";

		public LoadAroundPoints(String filter_id, String cat_id, String type)
		{
			this.type = type;
			this.filter_id = filter_id;
			this.cat_id = cat_id;
			// The constructor runs on the caller's thread, so the loading animation starts before
			// execute is called.
			showDialog();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String result = "";
			map_potin_request = new HashMap<String, String>();
			map_potin_request.put("user_id", app.getUser_id());
			map_potin_request.put("filter_id", filter_id);
			map_potin_request.put("cat_id", cat_id);
			map_potin_request.put("type", type);
			// The search centre is the app's current position, not the centre of the map.
			map_potin_request.put("latitude", app.getLat() + "");
			map_potin_request.put("longitude", app.getLon() + "");
			map_potin_request.put("index", index);
			// count is sent as -1 here, not as the task's count field.
			map_potin_request.put("count", "-1");
			result = HttpUtil.post(around_points_url, map_potin_request);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			int lengh = 0;
			if (result != null && !result.equals(""))
			{
				try
				{
					JSONObject jb = new JSONObject(result);
					// Only res 1 replaces potins; any other value keeps the previous points and
					// shows no toast.
					if (Integer.parseInt(jb.getString("res")) == 1)
					{
						JSONArray ja = jb.getJSONArray("points");
						// If a JSONException stops the loop, the points parsed before it stay in
						// the new list and are still drawn.
						potins = new ArrayList<Map<String, String>>();
						potins.clear();
						lengh = ja.length();
						for (int i = 0; i < lengh; i++)
						{
							map_potin_result = new HashMap<String, String>();
							JSONObject jo = ja.getJSONObject(i);
							map_potin_result.put("is_ugc", jo.getString("is_ugc"));
							map_potin_result.put("poi_id", jo.getString("poi_id"));
							map_potin_result.put("wp_post_id", jo.getString("wp_post_id"));
							map_potin_result.put("cat_id", jo.getString("cat_id"));
							map_potin_result.put("description", jo.getString("description"));
							map_potin_result.put("image", jo.getString("image"));
							map_potin_result.put("favorite", jo.getString("favorite"));
							map_potin_result.put("longitude", jo.getString("longitude"));
							map_potin_result.put("latitude", jo.getString("latitude"));
							map_potin_result.put("address", jo.getString("address"));
							map_potin_result.put("detail", jo.getString("detail"));
							map_potin_result.put("distance", jo.getString("distance"));
							map_potin_result.put("title", jo.getString("title"));
							// User-made points (is_ugc 1) carry a nested user object given as a
							// JSON string. If it fails to parse, the user fields are left blank
							// rather than dropping the point.
							if (Integer.parseInt(jo.getString("is_ugc")) == 1)
							{
								try
								{
									JSONObject user = new JSONObject(jo.getString("user"));
									map_potin_result.put("user_id", user.getString("user_id"));
									map_potin_result.put("head_image", user.getString("head_image"));
									map_potin_result.put("nick_name", user.getString("nick_name"));
									map_potin_result.put("sex", user.getString("sex"));
									map_potin_result.put("location", "");
									map_potin_result.put("ctime", jo.getString("ctime"));
								}
								catch (JSONException e)
								{
									map_potin_result.put("user_id", "");
									map_potin_result.put("head_image", "");
									map_potin_result.put("nick_name", "");
									map_potin_result.put("sex", "");
									map_potin_result.put("ctime", "");
									map_potin_result.put("location", "");
								}
							}
							else
							{
								map_potin_result.put("user_id", "");
								map_potin_result.put("head_image", "");
								map_potin_result.put("nick_name", "");
								map_potin_result.put("sex", "");
								map_potin_result.put("ctime", "");
								// Other points show their address as location.
								map_potin_result.put("location", jo.getString("address"));
							}
							potins.add(map_potin_result);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Toast.makeText(Activity_Around_Map.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(Activity_Around_Map.this, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
			// The filter is reset after success and failure alike.
			filter_filter_id = "0";
			if (map != null)
			{
				// 求所有点的经纬度范围，用来确定地图中心和缩放级别；1000000 表示尚无有效点
				double lat_to_0 = 0;
				double lon_to_0 = 0;
				double lat_top = 1000000;
				double lon_top = 1000000;
				double lat_min = 1000000;
				double lon_min = 1000000;
				double distance = 0;
				for (int i = 0; i < potins.size(); i++)
				{
					try
					{
						lat_to_0 = Double.parseDouble(potins.get(i).get("latitude"));
						lon_to_0 = Double.parseDouble(potins.get(i).get("longitude"));
						if (lat_to_0 != 0 && lon_to_0 != 0)
						{
							// The first valid point seeds all four bounds, so the 1000000 sentinel
							// never ends up in the box.
							if (lat_top == 1000000 && lon_top == 1000000 && lat_min == 1000000 && lon_min == 1000000)
							{
								lon_min = lon_to_0;
								lat_min = lat_to_0;
								lon_top = lon_to_0;
								lat_top = lat_to_0;
							}
							lat_top = lat_to_0 > lat_top ? lat_to_0 : lat_top;
							lon_top = lon_to_0 > lon_top ? lon_to_0 : lon_top;
							lat_min = lat_to_0 < lat_min ? lat_to_0 : lat_min;
							lon_min = lon_to_0 < lon_min ? lon_to_0 : lon_min;
						}
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
						continue;
					}
				}
				
				if (lat_top != 1000000 && lon_top != 1000000 && lat_min != 1000000 && lon_min != 1000000)
				{
					// The map centres on the box's midpoint, and half the distance between its
					// corners, given to ZoomUtil.zoomLevel, sets the zoom. E.g. points at (52.5,
					// 13.4) and (48.1, 11.6) centre on (50.3, 12.5).
					distance = GeoUtil.distance(lat_top, lon_top, lat_min, lon_min);
					distance = distance / 2;
					int zoom = ZoomUtil.zoomLevel(distance);
					map.loadUrl("javascript:GetMap(" + (lat_top + lat_min) / 2 + "," + (lon_top + lon_min) / 2 + "," + zoom + ")");
				}
				else
				{
					try
					{
						// With no valid point, the map falls back to a fixed centre at zoom 3.
						map.loadUrl("javascript:GetMap(" +  49.15296965617039+ ","+ 16.962890625+ "," + 3 + ")");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				double latitude = 0;
				double longitude = 0;
				String point_name = "";
				String basic_info = "";
				String iconUrl = "";
				String path = "";
				for (int i = 0; i < potins.size(); i++)
				{
					try
					{
						latitude = Double.parseDouble(potins.get(i).get("latitude") + "");
						longitude = Double.parseDouble(potins.get(i).get("longitude") + "");
						if (latitude != 0 && longitude != 0)
						{
							point_name = potins.get(i).get("title");
							// The marker text is title, distance and detail joined by "split", the
							// format the handler later splits.
							basic_info = point_name + "split";
							point_name = potins.get(i).get("distance");
							basic_info = basic_info + point_name + "split";
							point_name = potins.get(i).get("detail");
							basic_info = basic_info + point_name;
							point_name = potins.get(i).get("favorite");
							path = "";
							// User-made points use the second icon and the user's head image;
							// other points use the first icon and an empty image path.
							if (Integer.parseInt(potins.get(i).get("is_ugc")) == 1)
							{
								path = potins.get(i).get("head_image");
								iconUrl = "file:///android_asset/map_icon02_normal.png";
							}
							else
							{
								iconUrl = "file:///android_asset/map_icon01_normal.png";
							}
							String favicon_url = "";
							// Favorite points (favorite 1) get the lick_yes image; all others pass
							// an empty string.
							if (Integer.parseInt(potins.get(i).get("favorite")) == 1)
							{
								favicon_url = "file:///android_asset/lick_yes.png";
							}
							// Each string goes through jsString, so quotes or backslashes in the
							// server's text can't end the JavaScript literal.
							map.loadUrl("javascript:location_(" + latitude + "," + longitude + "," + jsString(basic_info.trim()) + "," + jsString(iconUrl.trim()) + ","
									+ jsString(path.trim()) + "," + jsString(favicon_url.trim()) + ")");
						}
					}
					catch (Exception e)
					{
						// A point with unparsable coordinates or flags is skipped, and the rest of
						// the batch is still drawn.
						e.printStackTrace();
						continue;
					}
				}
			}
			// Stops the loading animation that showDialog started.
			if (loag_ani.isShown())
			{
				loag_ani.clearAnimation();
				loag_ani.setVisibility(View.GONE);
			}
		}
	}

	private void initWebView()
	{
		map = (WebView) findViewById(R.id.around_map);
		// JavaScript must be enabled for the GetMap and location_ calls and for the
		// ResultForAndroid bridge.
		map.getSettings().setJavaScriptEnabled(true);
		map.getSettings().setSupportZoom(true);
		map.getSettings().setBuiltInZoomControls(true);
		map.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		map.getSettings().setLoadWithOverviewMode(true);
		// The page reaches OnHtmlResult under the name ResultForAndroid.
		map.addJavascriptInterface(new OnHtmlResult(), "ResultForAndroid");
		map.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Markers are drawn again on page load only when there are at least two points.
				// The page load also starts this callback, and potins is still null until
				// initViewDate runs at 100% progress; a finish before that draws nothing.
				if (potins != null && potins.size() > 1)
				{
					// These locals shadow the activity's lat_ and lon_, so redrawing here leaves
					// the go-here destination alone.
					double lat_, lon_;
					for (int i = 0; i < potins.size(); i++)
					{
						{
							try
							{
								lat_ = Double.parseDouble(potins.get(i).get("latitude"));
								lon_ = Double.parseDouble(potins.get(i).get("longitude"));
							}
							catch (Exception ep)
							{
								continue;
							}
						}
						if (lat_ != 0 && lon_ != 0)
						{
							// Markers drawn here always use the second icon and pass no favorite
							// image.
							view.loadUrl("javascript:location_(" + lat_ + "," + lon_ + "," + jsString(potins.get(i).get("title") + "split" + potins.get(i).get("distance") + "split" + potins.get(i).get("detail"))
									+ "," + jsString("file:///android_asset/map_icon02_normal.png") + "," + jsString(String.valueOf(potins.get(i).get("head_image"))) + ")");
						}
					}
				}
			}
		});
		map.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result)
			{
				return super.onJsAlert(view, url, message, result);
			}
			public void onProgressChanged(WebView view, int newProgress)
			{
				progress.setText(newProgress + "%");
				// Each report of 100 calls initViewDate, so the tags and points load again every
				// time it happens.
				if (newProgress == 100)
				{
					initViewDate();
					progress.setVisibility(View.GONE);
				}
			}
		});

		// The page is loaded last, after the clients and the bridge are set, so its first
		// callbacks reach them.
		map.loadUrl("file:///android_asset/around.html");
	}

	private static String jsString(String s)
	{
		String value = String.valueOf(s);
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.append('\'').toString();
	}

	void startJiaYouZhanWebView(String title, String url)
	{
		// Opens the page with WebNavigator mode 11 and plays the shared transition.
		WebNavigator.open(11, this, title, url);
		ActivityTransition.play(this);
	}

	void startWebView(String title, String url)
	{
		// Same as startJiaYouZhanWebView but with mode 7; the more button uses it.
		WebNavigator.open(7, this, title, url);
		ActivityTransition.play(this);
	}

	/**
	 * The page calls resultData on a WebView thread rather than the main thread, so it only hands
	 * a message to the main-thread handler.
	 */
	class OnHtmlResult
	{
		@JavascriptInterface
		public void resultData(String info, String lat, String lon)
		{
			System.out.println("title= " + info + ";lat=" + lat + ";lon=" + lon);
			Message msg = handler.obtainMessage();
			msg.what = 0;
			// lat and lon are appended after info with the same "split" separator, which is why
			// the handler reads them from the end.
			msg.obj = info + "split" + lat + "split" + lon;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Tag views whose backgrounds initTags resets to normal.
	 */
	List<View>				tags			= new ArrayList<View>();

	/**
	 * Tag that onActivityResult restores after a load with an unmatched category.
	 */
	int						tagIndex		= 0;

	int						matchIndex		= 10086;

	/**
	 * Created with the activity on the main thread, so its messages are handled there and may
	 * update views.
	 */
	Handler					handler			= new Handler()
											{
												public void handleMessage(Message msg)
												{
													switch (msg.what)
													{
													case 0:
														String s = (String) msg.obj;
														// Five fields: title, distance, detail URL and the
														// marker's latitude and longitude (never empty, so
														// split keeps them all). An empty distance hides the
														// distance view.
														String[] res = s.split("split");
														title_.setText(res[0] + "");
														distance.setText(res[1] + "");
														distance.setVisibility(res[1].length() > 0 ? View.VISIBLE : View.INVISIBLE);
														// A non-empty url_ enables the "more" button; the
														// marker's position (the last two fields) is the
														// destination of "go here".
														url_ = res[2];
														lat_ = Double.parseDouble(res[res.length - 2]);
														lon_ = Double.parseDouble(res[res.length - 1]);
														// The title bar is shown on a later pass of the main
														// looper, after its texts are set.
														post(new Runnable()
														{
															@Override
															public void run()
															{
																title_content.setVisibility(View.VISIBLE);
															}
														});
														break;
													default:
														break;
													}
												}
											};

	/**
	 * itemPostion flips the "favorite" flag of the point at that position in place, using
	 * toggleFavorite, and writes the other keys back unchanged. The position must lie within
	 * potins, or get throws. resultMsg shows the adapter's message as a short toast.
	 */
	AroundPointAdapter.ItemChangeListener		iChanged		= new AroundPointAdapter.ItemChangeListener()
																{
																	@Override
																	public void itemPostion(int postion)
																	{
																		Map<String, String> map = potins.get(postion);
																		for (Map.Entry<String, String> entry : map.entrySet())
																		{
																			String k = entry.getKey();
																			if (k.equals("favorite"))
																				map.put(k, String.valueOf(toggleFavorite(entry.getValue())));
																			else
																				map.put(k, entry.getValue());
																		}
																		potins.set(postion, map);
																	}
																	@Override
																	public void resultMsg(int tag, String result)
																	{
																		Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
																	}
																};

	/**
	 * Starts the loading animation only when loag_ani isn't already showing, so repeated loads
	 * don't restart it; LoadAroundPoints hides it again when it finishes.
	 */
	public void showDialog()
	{
		if (!loag_ani.isShown())
		{
			loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
			loag_ani.startAnimation(loadingAnimation);
			loag_ani.setVisibility(View.VISIBLE);
		}
	}
}
