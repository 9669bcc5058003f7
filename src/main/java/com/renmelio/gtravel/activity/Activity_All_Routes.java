/*
 * Shows a pull-to-refresh, paged list of hot lines and opens the tapped row's detail page in a web
 * view. On create it reuses the rows cached on the application object, or starts a refresh when
 * that cache is empty. Each refresh or load-more runs a LoadHotlines task: it posts the paging
 * parameters, parses the JSON reply and appends the rows to the one list shared by the adapter and
 * the application cache. A footer with two partner links is attached once a page comes back short
 * or cannot be parsed, and onLoad then stops the pull indicators.
 */
package com.renmelio.gtravel.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.adapter.HotLineAdapter;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.config.HotLineUrlConfig;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.util.ActivityTransition;
import com.renmelio.gtravel.util.BitmapHelper;
import com.renmelio.gtravel.util.WebNavigator;
import com.renmelio.gtravel.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_All_Routes extends BaseActivity{

	LinearLayout ger;
	LinearLayout luf;
	/**
	 * Replaced with a fresh map by each LoadHotlines in onPreExecute, then filled in
	 * doInBackground.
	 */
	Map<String, String> requestParams;
	LayoutInflater inflater;
	/**
	 * Partner footer holding the luf and ger links; inflated once and re-attached to the list when
	 * the end of the data is reached.
	 */
	View logo_view;
	
	String hotline_url = HotLineUrlConfig.url;
	
	/**
	 * The same object is handed to the adapter and to the application cache, so it is changed in
	 * place and never reassigned after the adapter is built.
	 */
	List<Map<String, String>> list;
	/**
	 * A new map for each parsed row, so every list entry is a distinct map.
	 */
	private Map<String, String> map;

	private HotLineAdapter hotLineAdapter;
	private XListView vlist;

	FinalBitmap fb;
	Context ctx;
	WindowManager wm;
	
	MyApplication app;
	
	TextView routes_back;
	ImageView routes_right_btn;
	TextView bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_routes_fragment_layout);
		initBar();
		
		inflater = LayoutInflater.from(this);
		// Inflated without a parent so it can be attached later as a list footer.
		logo_view = inflater.inflate(R.layout.partner_view_layout, null);
		luf = (LinearLayout) logo_view.findViewById(R.id.luf);
		luf.setOnClickListener(ocl);
		ger = (LinearLayout) logo_view.findViewById(R.id.ger);
		ger.setOnClickListener(ocl);
		
		ctx = this;
		wm = getWindowManager();

		vlist = (XListView) findViewById(R.id.routes_xlv);
		vlist.setPullLoadEnable(true);
		vlist.setPullRefreshEnable(true);
		vlist.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				new LoadHotlines(0).execute();
				
			}
			
			@Override
			public void onLoadMore() {
				new LoadHotlines(1).execute();
			}
		});
		
		fb = BitmapHelper.create(this);
		
		initView();
		app = (MyApplication) getApplication();
		// A cached list is taken by reference, so later appends and clears also change the
		// application's copy.
		if (app.getHot_line() != null && app.getHot_line().size() > 0) {
			list = app.getHot_line();
		} else {
			list = new ArrayList<Map<String, String>>();
			// Shows the header indicator by hand because this first load does not come from a
			// pull; onLoad hides it.
			vlist.startRefresh();
			new LoadHotlines(0).execute();
		}
		hotLineAdapter = new HotLineAdapter(ctx, list, fb);
		vlist.setAdapter(hotLineAdapter);
		vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the list header
				startWebView(list.get(position - 1).get("title"), list.get(
						position - 1).get("detail"));
			}
		});

	}

	void startWebView(String title, String target) {
		WebNavigator.open(3, this, title, target);
		ActivityTransition.play(ctx);
	}
	/**
	 * Below KitKat the status-bar spacer view is hidden.
	 */
	void initBar(){
		
		bar = (TextView) findViewById(R.id.bar);
		 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			 bar.setVisibility(View.GONE);
	        }
	}
	//初始化View
	public void initView(){
		routes_right_btn = (ImageView)findViewById(R.id.routes_right_btn);
		routes_right_btn.setOnClickListener(ocl);
		routes_back = (TextView)findViewById(R.id.routes_back);
		routes_back.setOnClickListener(ocl);
	}
	
	/**
	 * Shared by the back text, the right button and the two partner links in the footer.
	 */
	View.OnClickListener ocl = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.routes_back:
				onBackPressed();
				break;
			case R.id.routes_right_btn:
				Toast.makeText(ctx, "asda", 3000).show();
				break;
			case R.id.luf:
				WebNavigator.open(7, ctx, getResources().getString(R.string.luf), ServerConfig.lufUrl);
				break;
			case R.id.ger:
				WebNavigator.open(7, ctx, getResources().getString(R.string.ger), ServerConfig.gerUrl);
				break;
			}
		}
		
	};

	/**
	 * Stops both the refresh and the load-more indicators, so it can be called whichever kind of
	 * load just ended.
	 */
	private void onLoad() {
		vlist.stopRefresh();
		vlist.stopLoadMore();
		vlist.setRefreshTime("\u9352\u6c2c\u57b0");
	}
	

	/**
	 * Mode 0 reloads from the start and replaces the rows; any other mode asks for the next page
	 * and appends.
	 */
	class LoadHotlines extends AsyncTask<Void, Void, String> {

		public LoadHotlines(int mode) {
			this.mode = mode;
		}

		int mode = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			requestParams = new HashMap<String, String>();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Refresh with 25 rows shown sends index 0, count 25, so as many rows are fetched
			// again as are shown; with none shown the count is 10.
			if (mode == 0) {
				requestParams.put("index", "0");
				requestParams.put("count", (list != null && list.size() > 0 ? list.size()
						: 10) + "");
			} else {
				requestParams.put("index", (list != null && list.size() > 0 ? list.size()
						: 0) + "");
				requestParams.put("count", "10");
			}
			return HttpUtil.post(hotline_url, requestParams);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a response changes the list; on a failed load ("") the current rows stay and
			// the indicators stop.
			if (result != null && !result.equals("")) {
				if (mode == 0) {
					// Clearing before parsing makes a refresh replace the rows rather than append.
					// Load more stays off until a parsed row turns it back on, re-armed from the end.
					list.clear();
					hotLineAdapter.notifyDataSetChanged();
					vlist.setPullLoadEnable(false);
					vlist.setFooterState(true, "");
					
				}
				getMoreHotLinestList(result);
			} else {
				onLoad();
			}
		}

		public void getMoreHotLinestList(String result) {
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					// Rows are added only when res is 1; any other value adds nothing, and onLoad
					// still runs.
					if (Integer.parseInt(object.getString("res")) == 1) {
						object.getString("title");
						JSONArray array = object.getJSONArray("lines");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							map = new HashMap<String, String>();
							String lint_type=obj.getString("line_type");
							map.put("line_type", lint_type);
							map.put("line_id", obj.getString("line_id"));
							map.put("title", obj.getString("title"));
							map.put("description", obj.getString("description"));

							map.put("thumbnail", obj.getString("thumbnail"));
							map.put("days", obj.getString("days"));
							map.put("detail", obj.getString("detail"));
							// Rows of line_type "1" carry a user object; every other row gets
							// empty strings, so all rows have the same keys for the adapter.
							if(lint_type.equals("1"))
							{
								String user = obj.getString("user");
								
								// The user value is read as text and parsed again into an object.
								JSONObject user_obj=new JSONObject(user);
								
								map.put("user_id", user_obj.getString("user_id"));
								map.put("nick_name", user_obj.getString("nick_name"));
								map.put("head_image", user_obj.getString("head_image"));
								map.put("photos", obj.getString("photos"));
							}
							else
							{
								map.put("user_id","");
								map.put("nick_name", "");
								map.put("head_image", "");
								map.put("photos", "");
							}
							list.add(map);
							// Caches and redraws after each row, so the rows parsed before a
							// failure stay visible.
							app.setHot_line(list);
							hotLineAdapter.notifyDataSetChanged();
							vlist.setPullLoadEnable(true);
						}
						// A page shorter than 10 rows means no more data, so load more is shut
						// off and the partner footer is shown (once: a footer added again repeats; not
						// a row: a tap on it must not reach the row listener).
						if(array.length()<10)
						{
							vlist.setFooterState(false,"全部加载完成");
							vlist.removeFooterView(logo_view);
							vlist.addFooterView(logo_view, null, false);
						}
					}
				} catch (Exception e) {
					vlist.setFooterState(false,"全部加载完成");
					vlist.removeFooterView(logo_view);
					vlist.addFooterView(logo_view, null, false);
				}
				// Runs on both the parsed and the failed path, so the indicators never stay on.
				onLoad();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
			}
	
		
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
