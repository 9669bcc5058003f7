/*
 * Shows a list of users in one of two modes, chosen by the "tap" string in the launching intent's
 * "bundle" extra. Mode 0 shows nearby people. It takes them from the MyApplication cache when
 * present; otherwise LoadBenPeople posts the user's id and location, parses the reply into maps,
 * stores them in the cache and then rebuilds the adapter. Mode 1 shows the cached recently-visited
 * list and sends no request. The been_peoples field holds whichever list is shown, and
 * PeopleItemClickListener reads it to open a profile page for the tapped row.
 */
package com.renmelio.gtravel.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.adapter.PeopleListAdapter;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.util.BitmapHelper;
import com.renmelio.gtravel.util.WebNavigator;
import com.renmelio.gtravel.view.LoadingDialog;
import com.renmelio.gtravel.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Arround_people extends BaseActivity {
	Context ctx;
	TextView back;
	TextView bar;
	MyApplication app;
	FinalBitmap fb;
	TextView in_germany_title;
	List<Map<String, String>> been_peoples;
	List<Map<String, String>> datas;
	PeopleListAdapter around_peoples;
	XListView vlist;
	Dialog dialog;
	
	Map<String, String> map_been;
	Map<String, String> map_been_result;
	ImageView around_people_map;
	
	
	View.OnClickListener ocl = new PeopleClickListener(this);
	
	/**
	 * Built once per instance from ServerConfig.baseUrl when the activity object is created.
	 */
	String distance_ben_peoples = ServerConfig.baseUrl + "/api/arounduser";
	
	/**
	 * Below API 19 (KitKat) the bar view is removed from the layout; newer versions keep it as
	 * laid out.
	 */
	void initBar() {
		bar = (TextView) findViewById(R.id.bar);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			bar.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arround_people_layout);
		ctx = Activity_Arround_people.this;
		initBar();
		fb = BitmapHelper.create(Activity_Arround_people.this);
		app = (MyApplication) getApplication();
		// Must exist before initView, which clears it before replacing it with a cached list.
		been_peoples = new ArrayList<Map<String, String>>();
		initView();
	}
	
	void initView() {
		in_germany_title = (TextView) findViewById(R.id.in_germany_title);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(ocl);
		vlist = (XListView) findViewById(R.id.around_peoples);
		// Pull-to-refresh and load-more are both off, so the list changes only when its adapter is
		// replaced.
		vlist.setPullLoadEnable(false);
		vlist.setPullRefreshEnable(false);
		
		around_people_map = (ImageView) findViewById(R.id.around_people_map);
		around_people_map.setOnClickListener(ocl);
		been_peoples.clear();
		Bundle bundle = getIntent().getBundleExtra("bundle");
	    // A "tap" other than 0 or 1 sets no title and no adapter; a non-numeric value throws
	    // NumberFormatException.
	    int position = Integer.parseInt(bundle.getString("tap"));
	    if (position == 0) {
	    	in_germany_title.setText("周边的人");
	    	// A null cache starts the request, while an empty non-null list is shown as it is
	    	// without fetching.
	    	been_peoples = app.getBeen_peoples();
	    	if (been_peoples != null) {
				around_peoples = new PeopleListAdapter(Activity_Arround_people.this, been_peoples, fb, 0);
				vlist.setAdapter(around_peoples);
	    	} else {
	    		// The dialog is created only on this path, so onPreExecute and onPostExecute check
	    		// it for null.
	    		dialog = LoadingDialog.create(Activity_Arround_people.this);
				//获取周边的人
				new LoadBenPeople().execute();
	    	}
	    } else if (position == 1) {
	    	in_germany_title.setText("Ta们最近来过");
	    	been_peoples = app.getList_been();
			// The adapter gets the same mode number: 1 here and 0 for nearby people.
			around_peoples = new PeopleListAdapter(Activity_Arround_people.this, been_peoples, fb, 1);
			vlist.setAdapter(around_peoples);
	    }
	    vlist.setXListViewListener(new PeopleListListener(this));
	    vlist.setOnItemClickListener(new PeopleItemClickListener(this));
	}
	
	public void startWebActivity(String title, String url) {
		WebNavigator.open(6, Activity_Arround_people.this, title, url); 	
	}
	
	//获取周边的人
	class LoadBenPeople extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
		    // Runs off the UI thread. Latitude and longitude become strings by concatenation, so a
		    // latitude of 52.52 is sent as "52.52"; filter_id and sex are always the fixed values
		    // "1" and "0".
		    map_been = new HashMap<String, String>();
		    map_been.put("user_id", app.getUser_id());
		    map_been.put("filter_id", "1");
		    map_been.put("sex", "0");
		    map_been.put("latitude", app.getLat() + "");
		    map_been.put("longitude", app.getLon() + "");
			return HttpUtil.post(distance_ben_peoples, map_been);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty reply skips the adapter rebuild and only dismisses the dialog.
			if (result != null && !result.equals("")) {
				try {
					JSONObject json = new JSONObject(result);
					// Only res == 1 replaces the cache; any other code keeps the previous cache,
					// and the adapter below is still rebuilt from it.
					if (Integer.parseInt(json.get("res").toString()) == 1) {
						datas = new ArrayList<Map<String, String>>();
						datas.clear(); 
						JSONArray array = json.getJSONArray("users");
						// Each user must carry all five keys; a missing one throws before
						// setBeen_peoples, so a half-parsed reply never reaches the cache.
						for (int i= 0; i< array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							map_been_result = new HashMap<String, String>();
							map_been_result.put("user_id", object.getString("user_id"));
							map_been_result.put("head_image", object.getString("head_image"));
							map_been_result.put("nick_name", object.getString("nick_name"));
							map_been_result.put("sex", object.getString("sex"));
							map_been_result.put("distance", object.getString("distance"));
							datas.add(map_been_result);
						}
						app.setBeen_peoples(datas);
						// Re-reading keeps been_peoples on the list the new adapter shows, so item
						// clicks index the same rows.
						been_peoples = app.getBeen_peoples();
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				around_peoples = new PeopleListAdapter(ctx, app.getBeen_peoples(), fb, 0);
				vlist.setAdapter(around_peoples);
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// PeopleClickListener's back button also routes here.
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
