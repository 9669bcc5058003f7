/*
 * Shows points of interest near the user's location in a pull-to-refresh list, topped by a header
 * row of up to five nearby users and a scrollable strip of category tags. On creation it starts a
 * nearby-users request and a tag load. When the tags arrive, each one gets a click handler, and
 * the tag at index location (from the "tag" extra) is clicked to start the first points request.
 * Tag clicks, pull-to-refresh, load-more and results from the filter screen all lead to
 * LoadAroundPoints, which fills the shared potins list that AroundPointAdapter displays. Favourite
 * changes reported by the adapter or the application flip the "favorite" value of one entry in
 * potins.
 */
package com.renmelio.gtravel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.renmelio.gtravel.util.BitmapHelper;
import com.renmelio.gtravel.util.DistanceFormat;
import com.renmelio.gtravel.util.WebNavigator;
import com.renmelio.gtravel.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Around extends BaseActivity{
	/**
	 * Index into tags of the selected tag: 0 is the "全部" tag and server tags start at 1. It is set
	 * from the "tag" extra and by initTags.
	 */
	int location = 0; //定义用来初始化tags选项
	/**
	 * cat_id used by load-more requests; each ordinary tag sets it to its own cat_id and "全部"
	 * resets it to "0".
	 */
	String all_cat_id = "0";
	/**
	 * filter_id sent with point requests. It is set from the filter screen's result and reset to
	 * "0" by the first pull-up after a tag click.
	 */
	String filter_filter_id = "0";
	String filter_type = "0";
	RelativeLayout title_around;
	ImageView around_map;
	LinearLayout fragment_title_btn;
	WindowManager wm;
	XListView vlist;
	AroundPointAdapter around_adapter;
	List<Map<String, String>> potins;
	Intent intent;
	Bundle bundle;
	MyApplication app;
	View head_view,view;
	LayoutInflater inflater;
	LinearLayout tags_content,select;
	TextView back_to_find,bar;
	GridView grid;
	List<Map<String, String>> list_tags_all;
	Map<String, String> request_map;//设置热点地址请求参数
	Context context; // 设置上下文
	List<Map<String,String>> datas; //设置以获得的用户数据
	ImageView around_people_list,tips_bt_01,tips_bt_02,tips_bt_03,tips_bt_04,tips_bt_05;
	TextView around_people_nick_name_01,around_people_nick_distance_01,around_people_nick_name_02,around_people_nick_distance_02,around_people_nick_name_03,around_people_nick_distance_03,around_people_nick_name_04,around_people_nick_distance_04,around_people_nick_name_05,around_people_nick_distance_05;
	int default_list_lengh = 3;
	/**
	 * Pull-to-refresh sets this to 0 so that the tag click it triggers does not clear the list and
	 * start a second refresh. Every tag handler sets it back to -1.
	 */
	int refresh_tag = -1;
	double width = 0;
	int postion_onClick = 0;//定义点击的是哪一个点
	/**
	 * A tag click sets this to false and onLoadMore sets it to true. While it is true,
	 * LoadAroundPoints takes its index from the current list size.
	 */
	boolean load_more_tag = false; //定义是否有列表的加载更多功能
	HorizontalScrollView tags_hs;
	Dialog dialog;
	Map<String, String> map_potin_request, map_potin_result; // 附近的热点&&设置以获得的附近的热点数据
	Map<String, String> map_been, map_been_result;//设置当前附近人请求的数据
	FinalBitmap fb;
	View.OnClickListener ocl;
	
	void initBar()
	{
		bar = (TextView)findViewById(R.id.bar);
		// The bar view is hidden below API 19 (KitKat) and stays visible from 19 up.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
			bar.setVisibility(View.GONE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around_layout);
		
		initBar();
		
		app = (MyApplication)this.getApplication();
		// fb loads images both for the adapter rows and for the header avatars.
		fb = BitmapHelper.create(this); 
		
		// collect is a field initializer, so it already exists here. Registering it on the
		// application lets the favourite callback reach the point at postion_onClick.
		app.setCollect(collect);
		
		wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();

		// This index must match a tag that the FilterLoader callback creates: 0 up to the number
		// of server tags shown, which is at most 8.
		location = this.getIntent().getIntExtra("tag", 0);

		// Shared click handler; it is attached to the map icon and back text in initView and to
		// the select button once the filters arrive.
		ocl = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.back_to_find:
					onBackPressed();
				break;
				case R.id.around_map:
					startAroundActivity(location);
				break;
				case R.id.select:
					intent = new Intent();
					intent.setClass(context, Activity_Around_Filter.class);
					// Request code 0; onActivityResult branches on resultCode instead.
					startActivityForResult(intent, 0);
					ActivityTransition.play(context);
				break;				
				}
			}
		};
		// context is assigned after ocl is built but before any click can run, so the handler
		// always sees it set.
		context = this;
		inflater = LayoutInflater.from(this);	
		// head_view must be inflated before initView, which finds the tag strip, the select button
		// and the nearby-user slots inside it and then adds it as the list header.
		head_view = inflater.inflate(R.layout.activity_around_list_head, null);
		select = (LinearLayout)head_view.findViewById(R.id.select);
		
		initView();
	}
	
	void initView()
	{
		around_map = (ImageView)findViewById(R.id.around_map);		
		around_map.setOnClickListener(ocl);
		back_to_find = (TextView)findViewById(R.id.back_to_find);
		back_to_find.setOnClickListener(ocl);
		tags_content = (LinearLayout)head_view.findViewById(R.id.tags_content);
		tags_hs = (HorizontalScrollView)head_view.findViewById(R.id.tags_hs);
		// initHeaderView hides the header title and buttons until LoadBenPeople fills them.
		initHeaderView(head_view);
		initViewDate();
	}
	
	/**
	 * 初始化视图加载网络数据
	 */
	public void initViewDate()
	{
		//执行 请求当前附近人的数据
		new LoadBenPeople().execute();
		// The nearby-users request starts before the list is set up; its result only touches
		// header views, which already exist by then.
		vlist = (XListView)findViewById(R.id.around_data_list);
		vlist.addHeaderView(head_view);
		vlist.setPullLoadEnable(true);
		vlist.setPullRefreshEnable(true);
		potins = new ArrayList<Map<String, String>>();
		// potins is the same list object the adapter renders, so every clear, add or set in this
		// class shows up after notifyDataSetChanged.
		around_adapter = new AroundPointAdapter(app.getUser_id(), this,potins,fb,iChanged);
		vlist.setAdapter(around_adapter);
		vlist.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Clicking the current tag again reloads the points. Because refresh_tag is 0, the
				// click does not clear the list or restart the refresh header. It relies on tags
				// already having been built by the FilterLoader callback.
				refresh_tag = 0;
				new LoadBenPeople().execute();
				tags.get(location).callOnClick();
			}

			@Override
			public void onLoadMore() {
				// The first pull-up after a tag click only releases the footer. From the second
				// pull-up on, can_load_more makes LoadAroundPoints append, and load_more_tag makes
				// it request from index potins.size(). Example: with 20 points shown, the request
				// sends index 20 and count 20.
				if (load_more_tag) {
					can_load_more = true;
					new LoadAroundPoints(filter_filter_id,all_cat_id,"0").execute();
				} else {
					filter_filter_id = "0";
					vlist.stopLoadMore(); // lets the footer go, so the next pull-up loads
				}
				
				load_more_tag = true;
				
			}
		});
		vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The list reports click positions counting two rows ahead of the first point, one
				// of them being head_view, so the index into potins is the position minus two.
				// postion_onClick keeps that index for the favourite callback in collect. A tap on
				// head_view itself (position 1) opens nothing.
				if (arg2 < 2) return;
				postion_onClick = arg2 - 2;
				
				WebNavigator.open(5, context, "", potins.get(arg2 - 2).get("detail"));
			}
		});
		// 从服务器获取标签
		new FilterLoader(app, new FilterLoader.FilterCallback() {
			@Override
			public void updateView(final List<Map<String, String>> list_tags_all,
					List<Map<String, String>> list_filters) {
				
				// Filters are stored on the application for the filter screen; select becomes
				// clickable only once they exist.
				app.setList_filter(list_filters);
				select.setOnClickListener(ocl);
				
				Activity_Around.this.list_tags_all = new ArrayList<Map<String, String>>();
				Activity_Around.this.list_tags_all.clear();
				// The field now refers to the callback's list, which onActivityResult later
				// searches for a cat_id.
				Activity_Around.this.list_tags_all = list_tags_all;

				// Tag 0 is the locally built "全部" tag, so server tag i sits at index i + 1 in
				// tags.
				view = inflater.inflate(R.layout.activity_around_tag_item, null);
				final TextView allTag = (TextView) view.findViewById(R.id.tag_item);
				allTag.setText("全部");
				tags.add(allTag);
				allTag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resets paging so the next result replaces the list from index 0 and
						// load-more waits for the second pull-up.
						default_list_lengh = 3;
						load_more_tag = false;
						all_index  = 0;
						can_load_more = false;
						all_cat_id = "0";
						// This step is skipped when a pull-to-refresh caused the click, because
						// the refresh header is already showing and the result will replace the
						// list.
						if (refresh_tag != 0) {
							potins.clear();
							around_adapter.notifyDataSetChanged();
							vlist.startRefresh();
						}
						refresh_tag = -1;
						
						// initTags clears every highlight and records index 0 before this tag is
						// marked pressed.
						initTags(0);
						allTag.setBackground(getResources().getDrawable(R.drawable.tag_pressed_bg));
						new LoadAroundPoints(filter_filter_id,"0",filter_type).execute();
					}
				});
				
				tags_content.addView(view);
				// 添加其余的标签
				int total = list_tags_all.size() > 7 ? 8 : list_tags_all.size();
				for (int i = 0; i < total; i++) {
					
					// catId must be an integer string, because parseInt below throws on anything
					// else.
					final String catId = list_tags_all.get(i).get("cat_id");
					// position is this tag's index in tags, one past its index in list_tags_all.
					final int position = i + 1;
					view = inflater.inflate(R.layout.activity_around_tag_item, null);
					final TextView tagItem = (TextView) view.findViewById(R.id.tag_item);
					tagItem.setText(list_tags_all.get(i).get("title"));
					tagItem.setTag(i + 1);
					tags.add(tagItem);
					// cat_id 27 opens the gas station page, 35 the nearby people list
					if (Integer.parseInt(catId) == 27) {
						tagItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								initTags(position); 								
								tagItem.setBackground(getResources().getDrawable(R.drawable.tag_pressed_bg));
								// This tag and the cat_id 35 tag empty the list and turn off
								// pull-up before opening another screen.
								potins.clear();
								around_adapter.notifyDataSetChanged();
								vlist.setPullLoadEnable(false);
								/**********多加 一个点击事件***********/
								startJiaYouZhanWebView("加油站",ServerConfig.baseUrl + "/gas_station/?lat="+app.getLat()+"&lon="+app.getLon());
							}
						});
					} else if (Integer.parseInt(catId) == 35) {
						tagItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								initTags(position); 	
								
								// The map icon stays hidden until the next initTags call restores
								// it.
								around_map.setVisibility(View.GONE);
																
								tagItem.setBackground(getResources().getDrawable(R.drawable.tag_pressed_bg));
								potins.clear();
								around_adapter.notifyDataSetChanged();
								vlist.setPullLoadEnable(false);
								
								intent = new Intent();
								bundle = new Bundle();
								bundle.putString("tap", "0");
								intent.putExtra("bundle", bundle);
								intent.setClass(Activity_Around.this, Activity_Arround_people.class);
								startActivity(intent);
								ActivityTransition.play(context);
							}
						});
					} else {
						tagItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//恢复加载相关的属性
								load_more_tag = false;
								all_index = 0;
								can_load_more = false;
								all_cat_id = catId;
								
								// Restores the footer and pull-up that the cat_id 27 or 35 tags
								// may have switched off.
								vlist.setFooterState(true, "");
								vlist.setPullLoadEnable(true);
								
								if (refresh_tag != 0) {
									potins.clear();
									around_adapter.notifyDataSetChanged();
									vlist.startRefresh();
								}
								refresh_tag = -1;
								
								default_list_lengh = 3;
								
								//执行刷新操作
								new LoadAroundPoints(filter_filter_id,catId,"0").execute();
								initTags(position);
								tagItem.setBackground(getResources().getDrawable(R.drawable.tag_pressed_bg));
							}
						});
					}
					tags_content.addView(view);
				}
				
				//点击默认初始化的选项进入某个界面	
				tags.get(location).callOnClick();
				vlist.startRefresh();
			}
		}).execute();

		load_more_tag = false;		
		// Shows the refresh header while the tags are still loading; the tag click in the callback
		// then starts the points request.
		vlist.startRefresh();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 0:
			try {
				String result = data.getStringExtra("result");//cat_id=34:filter_id=5:
				// Splitting on ":" and then on "=" takes the values: "cat_id=34:filter_id=5:"
				// gives cat_id "34" and filter_id "5". Any exception, such as a missing extra or a
				// part without "=", is caught below and leaves the screen unchanged.
				String[] results = result.split(":");
				String cat_id = results[0].split("=")[1];
				String filter_id = results[1].split("=")[1];
				
				// "-1000" re-runs the current tag with the new filter; "-10001" does the same on
				// the "全部" tag.
				if (cat_id.equals("-1000")) {
					
					filter_filter_id = filter_id;
					tags.get(location).callOnClick();
				} 
				else if (cat_id.equals("-10001"))
				{
					filter_filter_id = filter_id;
					location = 0;
					tags.get(location).callOnClick();
				}
				else {
					
					//获取cat_id的相对标签，判断是否在 附近 这一栏中 
					int total = list_tags_all.size() > 7 ? 8 : list_tags_all.size();
					// The start value is above every tag index, so a cat_id that is not on the
					// strip falls to the else branch. Example: a match at list_tags_all index 3
					// gives location 4.
					matchedIndex = 10086;
					for(int i =0;i<total;i++)
					{
						if(list_tags_all.get(i).get("cat_id").equals(cat_id))
						{
							// The loop does not stop at the first match, so if several tags share
							// a cat_id the last one wins.
							matchedIndex = i;
						}
					}
					
					if (matchedIndex < 8) {
										
						filter_filter_id = filter_id;
						location = matchedIndex + 1;						
						tags.get(location).callOnClick();
						
					} else {
						// For a category with no tag on the strip, every tag is un-highlighted,
						// select is marked pressed, and points are requested directly.
						// filter_filter_id and all_cat_id keep their earlier values, so later
						// load-more requests use them.
						initTags(0); 		
						
						select.setBackground(getResources().getDrawable(R.drawable.tag_pressed_bg));
						
						if (refresh_tag != 0) {
							potins.clear();
							around_adapter.notifyDataSetChanged();
							vlist.startRefresh();
						}
						refresh_tag = -1;
						
						default_list_lengh = 3;
						
						new LoadAroundPoints(filter_id,cat_id,"0").execute();
						initTags(tagIndex);
						select.setBackground(getResources().getDrawable(R.drawable.tag_pressed_bg));
					}
				}
			} catch (Exception e) {
				
			}
			break;
		}
	}
	
	int matchedIndex = 10086;
	
	/**
	 * Points endpoint; LoadAroundPoints posts its form here.
	 */
	String around_points_url = ServerConfig.baseUrl+"/api/points";
	/**
	 * Paging index sent with each points request. Tag handlers reset it to 0, and load-more mode
	 * sets it to potins.size().
	 */
	int all_index = 0;
	int tagIndex = 0;
	/**
	 * Tag views in strip order; index 0 is "全部".
	 */
	List<View> tags = new ArrayList<View>();
	/**
	 * When this is true, the next successful LoadAroundPoints result is appended to potins instead
	 * of replacing it. onPostExecute clears it once a response with res 1 arrives.
	 */
	boolean can_load_more = false;
	
	/**
	 * Requests one page of points. Filter, category and type come from the constructor; paging
	 * comes from the shared all_index and load_more_tag.
	 */
	class LoadAroundPoints extends AsyncTask<Void, Void, String> {
		
		boolean flag_load_all = true;
		String filter_id = "";
		String cat_id = "";
		String type = "0";
		String index = "0";
		/**
		 * Page size: a page shorter than 20 marks the list as fully loaded.
		 */
		String count = "20";
		
		public LoadAroundPoints(String filter_id, String cat_id, String type) {
			this.type = type;
			this.filter_id = filter_id;
			this.cat_id = cat_id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
		}

		@Override
		protected String doInBackground(Void... params) {
			map_potin_request = new HashMap<String,String>();
			map_potin_request.put("user_id", app.getUser_id());
			map_potin_request.put("filter_id", filter_id);
			map_potin_request.put("cat_id", cat_id);
			map_potin_request.put("type",type);
			map_potin_request.put("latitude", app.getLat()+"");
			map_potin_request.put("longitude", app.getLon()+"");
			// Only in load-more mode is the index the current list length; otherwise all_index
			// keeps the 0 set by the last tag click.
			if (load_more_tag) {
				//定义相互格式加载   可用于刷新和加载更多的类别设置
				all_index = potins.size();
			}
			map_potin_request.put("index", all_index+"");
			map_potin_request.put("count", count+"");			
			// Returns the raw response body; onPostExecute treats null or empty as a failed load.
			return HttpUtil.post(around_points_url, map_potin_request);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);	
			try {
				if (result != null && !result.equals("")) {
					JSONObject json = new JSONObject(result);
					// If res is any value other than 1, the list is left as it is and only the
					// indicators are stopped below.
					if (Integer.parseInt(json.getString("res")) == 1) {
						JSONArray array = json.getJSONArray("points");
						
						//如果是刷新的话先清除所有数据
						if (!can_load_more) {
							potins.clear();
						}						
						can_load_more = false;
						for (int i = 0; i < array.length(); i++) {
							map_potin_result = new HashMap<String, String>();
							JSONObject obj = array.getJSONObject(i);
							// Every field is read with getString, so a point missing any field
							// throws JSONException and ends the loop; points added before it are
							// kept.
							map_potin_result.put("is_ugc", obj.getString("is_ugc"));
							map_potin_result.put("poi_id", obj.getString("poi_id"));
							map_potin_result.put("wp_post_id", obj.getString("wp_post_id"));
							map_potin_result.put("cat_id", obj.getString("cat_id"));
							map_potin_result.put("description", obj.getString("description"));
							map_potin_result.put("image", obj.getString("image"));
							map_potin_result.put("favorite", obj.getString("favorite"));
							map_potin_result.put("longitude", obj.getString("longitude"));
							map_potin_result.put("latitude", obj.getString("latitude"));
							map_potin_result.put("address", obj.getString("address"));
							map_potin_result.put("detail", obj.getString("detail"));
							map_potin_result.put("distance",obj.getString("distance"));
							// User-generated points (is_ugc 1) carry a "user" value that holds a
							// JSON object as a string. If it cannot be read, the author fields are
							// set to empty strings so the adapter still finds every key.
							if (Integer.parseInt(obj.getString("is_ugc")) == 1) {
								try {
									JSONObject objs = new JSONObject(obj.getString("user"));
									map_potin_result.put("user_id", objs.getString("user_id"));
									map_potin_result.put("head_image",objs.getString("head_image"));
									map_potin_result.put("nick_name", objs.getString("nick_name"));
									map_potin_result.put("sex", objs.getString("sex"));
									map_potin_result.put("location", "");//所在地方的位置
									map_potin_result.put("ctime", obj.getString("ctime"));
								} catch (JSONException e) {
									//本地精选内容为空值
									map_potin_result.put("user_id", "");
									map_potin_result.put("head_image","");
									map_potin_result.put("nick_name", "");
									map_potin_result.put("sex", "");
									map_potin_result.put("ctime", "");
									map_potin_result.put("location", "");
								}
							} else {
								//本地精选内容
								map_potin_result.put("user_id", "");
								map_potin_result.put("head_image","");
								map_potin_result.put("nick_name", "");
								map_potin_result.put("sex", "");
								map_potin_result.put("ctime", "");
								map_potin_result.put("location", obj.getString("address"));
							}
							potins.add(map_potin_result);
						}						
						// For example, 13 points returned sets the footer to "全部加载完成", while 20
						// returned keeps load-more available.
						if (array.length() < 20) {
							vlist.setFooterState(false, "全部加载完成");
						} 
					}
				}
				else
				{
					Toast.makeText(Activity_Around.this, "数据加载失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A parse failure keeps the existing points and only changes the footer text.
				if(potins!=null && potins.size()>0)
				{
					vlist.setFooterState(false, "全部加载完成");
				}
				else
				{
					potins.clear();
					vlist.setFooterState(false, "暂时没有数据");
				}
				e.printStackTrace();
			}
			// Runs for every outcome, so the refresh and load-more indicators always stop.
			onLoad();
			
			around_adapter.notifyDataSetChanged();
			// An empty list replaces the footer text with "暂时没有数据"; otherwise pull-up is enabled
			// again.
			if (potins != null && potins.size() == 0) {
				vlist.setFooterState(false, "暂时没有数据");
			} else {
				vlist.setPullLoadEnable(true);
			}
			
		}
	}
	
	/**
	 * 设置加载所有框的底色和背景色
	 */
	void initTags(int location) {
		// Every tag handler calls this before highlighting its own tag. It also restores the map
		// icon that the cat_id 35 tag hides. The parameter shadows the field, so the qualified
		// name is needed to store it.
		Activity_Around.this.around_map.setVisibility(View.VISIBLE);
		System.out.println("L = " + location != null ? location : 0);
		Activity_Around.this.location = location;
		Activity_Around.this.select.setBackgroundResource(R.drawable.tag_nomal_bg);

		for (int i = 0; i < tags.size(); i++) {
			tags.get(i).setBackground(getResources().getDrawable(R.drawable.tag_nomal_bg));
		}
	}
	
	void initHeaderView(View v)
	{
		// Only looks up the slots; the title and buttons are hidden until initHeaderViewData shows
		// them.
		around_people_list = (ImageView)v.findViewById(R.id.around_people_list);
		
		tips_bt_01 = (ImageView)v.findViewById(R.id.tips_bt_01);
		around_people_nick_name_01 = (TextView)v.findViewById(R.id.around_people_nick_name_01);
		around_people_nick_distance_01 = (TextView)v.findViewById(R.id.around_people_nick_distance_01);
		
		tips_bt_02 = (ImageView)v.findViewById(R.id.tips_bt_02);
		around_people_nick_name_02 = (TextView)v.findViewById(R.id.around_people_nick_name_02);
		around_people_nick_distance_02 = (TextView)v.findViewById(R.id.around_people_nick_distance_02);
		
		tips_bt_03 = (ImageView)v.findViewById(R.id.tips_bt_03);
		around_people_nick_name_03 = (TextView)v.findViewById(R.id.around_people_nick_name_03);
		around_people_nick_distance_03 = (TextView)v.findViewById(R.id.around_people_nick_distance_03);
		
		tips_bt_04 = (ImageView)v.findViewById(R.id.tips_bt_04);
		around_people_nick_name_04 = (TextView)v.findViewById(R.id.around_people_nick_name_04);
		around_people_nick_distance_04 = (TextView)v.findViewById(R.id.around_people_nick_distance_04);
		
		tips_bt_05 = (ImageView)v.findViewById(R.id.tips_bt_05);
		around_people_nick_name_05 = (TextView)v.findViewById(R.id.around_people_nick_name_05);
		around_people_nick_distance_05 = (TextView)v.findViewById(R.id.around_people_nick_distance_05);
		
		title_around = (RelativeLayout)v.findViewById(R.id.title_around);
		title_around.setVisibility(View.GONE);
		fragment_title_btn = (LinearLayout)v.findViewById(R.id.fragment_title_btn);
		fragment_title_btn.setVisibility(View.GONE);
	}
	
	/*********
	 * 设置为头部显示
	 * @param datas
	 */
	void initHeaderViewData(List<Map<String,String>> datas)
	{
		// Fills at most five slots in list order. Entries after the fifth are ignored, and slots
		// past the end of the list keep their earlier content.
		title_around.setVisibility(View.VISIBLE);
		fragment_title_btn.setVisibility(View.VISIBLE);
		for(int i=0;i<datas.size();i++)
		{
			final String user_id = datas.get(i).get("user_id");
			String head_image = datas.get(i).get("head_image");
			final String nick_name = datas.get(i).get("nick_name");
			String sex = datas.get(i).get("sex");
			// DistanceFormat turns the raw distance string from the response into the displayed
			// text.
			String distance = DistanceFormat.format(datas.get(i).get("distance"));
			switch (i) {
			case 0:
				
				around_people_nick_name_01.setText(nick_name);
				around_people_nick_distance_01.setText(distance);
				
				fb.display(tips_bt_01, head_image);
				tips_bt_01.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each slot opens the user's page at baseUrl + "/profiles/" + user_id,
						// titled with the nickname.
						Activity_Around.this.startWebActivity(nick_name, ServerConfig.baseUrl+"/profiles/"+user_id);
					}
				});
				break;
			case 1:
				around_people_nick_name_02.setText(nick_name);
				around_people_nick_distance_02.setText(distance);
				
				fb.display(tips_bt_02, head_image);
				tips_bt_02.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Activity_Around.this.startWebActivity(nick_name, ServerConfig.baseUrl+"/profiles/"+user_id);
					}
				});
				break;
			case 2:
				around_people_nick_name_03.setText(nick_name);
				around_people_nick_distance_03.setText(distance);
				
				fb.display(tips_bt_03, head_image);
				tips_bt_03.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Activity_Around.this.startWebActivity(nick_name, ServerConfig.baseUrl+"/profiles/"+user_id);
					}
				});
				
				break;
			case 3:
				around_people_nick_name_04.setText(nick_name);
				around_people_nick_distance_04.setText(distance);
				
				fb.display(tips_bt_04, head_image);
				tips_bt_04.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Activity_Around.this.startWebActivity(nick_name, ServerConfig.baseUrl+"/profiles/"+user_id);
					}
				});
				break;
			case 4:
				around_people_nick_name_05.setText(nick_name);
				around_people_nick_distance_05.setText(distance);
				fb.display(tips_bt_05, head_image);
				tips_bt_05.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Activity_Around.this.startWebActivity(nick_name, ServerConfig.baseUrl+"/profiles/"+user_id);
					}
				});
				break;

			default:
				break;
			}
			
			// This is set inside the loop, so the list button only gets a handler when at least
			// one user was returned.
			around_people_list.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					intent = new Intent();
					bundle = new Bundle();
					bundle.putString("tap", "0");
					intent.putExtra("bundle", bundle);
					intent.setClass(Activity_Around.this, Activity_Arround_people.class);
					startActivity(intent);
					
				}
			});
		}
	}
	
	/**
	 * Opens a URL with the given title through WebNavigator; the header avatars use it.
	 */
	public void startWebActivity(String title,String url)
	{
		WebNavigator.open(6, context, title, url);
		
	}
	
	
	/**
	 * 请求网络数据，当前 附近人的请求
	 *
	 */
	String distance_ben_peoples = ServerConfig.baseUrl+"/api/arounduser";
	/**
	 * Fetches nearby users with fixed filter_id "1" and sex "0" at the current position and shows
	 * them in the header.
	 */
	class LoadBenPeople extends AsyncTask<Void,Void,String>
	{		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			map_been = new HashMap<String,String>();
			map_been.put("user_id", app.getUser_id());
			map_been.put("filter_id", "1");
			map_been.put("sex", "0");
			map_been.put("latitude",app.getLat()+"");
			map_been.put("longitude",app.getLon()+"");
			return HttpUtil.post(distance_ben_peoples, map_been);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty body, a res other than 1, or a JSON error leaves the header hidden
			// or showing its previous users.
			if(result != null && !result.equals(""))
			{
				try {
					JSONObject  job = new JSONObject(result);
					if(Integer.parseInt(job.get("res").toString())==1)
					{
						datas = new ArrayList<Map<String,String>>();
						datas.clear();
						JSONArray array = job.getJSONArray("users");
						for(int i=0;i<array.length();i++)
						{
							JSONObject object = array.getJSONObject(i);
							map_been_result = new HashMap<String,String>();
							map_been_result.put("user_id", object.getString("user_id"));
							map_been_result.put("head_image", object.getString("head_image"));
							map_been_result.put("nick_name", object.getString("nick_name"));
							map_been_result.put("sex", object.getString("sex"));
							map_been_result.put("distance", object.getString("distance"));
							
							datas.add(map_been_result);
						}
						initHeaderViewData(datas);
						// The same list is also kept on the application.
						app.setBeen_peoples(datas);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 *  //设置显示grideView关联的标签数据
	 */
	private void setGridView() {
		// Lays the tags out as one row of 100 dp columns with 4 dp spacing per column in the
		// width. Example: 5 tags at density 2 gives 5 × 104 × 2 = 1040 px in total and 200 px per
		// column.
		int size = list_tags_all.size();

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		int gridviewWidth = (int) (size * (100 + 4) * density);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		grid.setLayoutParams(params); 
		
		int itemWidth = (int) (100 * density);

		grid.setColumnWidth(itemWidth); 
		grid.setHorizontalSpacing(5); 
		grid.setStretchMode(GridView.NO_STRETCH);
		grid.setNumColumns(size); 

		GridViewAdapter viewAdapter = new GridViewAdapter(getApplicationContext(), list_tags_all);	
		
		grid.setAdapter(viewAdapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Only highlights the tapped cell; no request is made.
				arg1.setBackground(getResources().getDrawable(R.drawable.tag_pressed_bg));
			}
		});
	}
	
	/***
	 * 头部分类框
	 *
	 */
	public class GridViewAdapter extends BaseAdapter {
		/**
		 * Adapter that shows each tag map's "title" in a tag item layout, inflating a new view for
		 * every position.
		 */
		Context context; List<Map<String, String>> list;
		public GridViewAdapter(Context context,List<Map<String,String>> list) {
			this.list = list;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			arg1 = LayoutInflater.from(context).inflate(
					R.layout.activity_around_tag_item, null);
			final TextView  tagItem = (TextView) arg1.findViewById(R.id.tag_item);
			tagItem.setText(list.get(arg0).get("title"));
			return arg1;
		}
	}

	/***
	 * 获取基本数据设置
	 * @param type
	 * @param cat_id
	 */
	class loadCityPoints extends AsyncTask<Void,Void,Void>
	{
		/**
		 * Fills the shared request_map for a city's points with index "0" and count "-1";
		 * doInBackground sends no request and onPostExecute does nothing.
		 */
		String type = "";
		String cat_id = "";
	
		public loadCityPoints(String type,String cat_id)
		{
			this.type = type;
			this.cat_id = cat_id;
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			request_map = new HashMap<String,String>();
			request_map.put("city_id", app.getCity_id());
			request_map.put("user_id", app.getUser_id());
			request_map.put("type", type);
			request_map.put("cat_id", cat_id);
			request_map.put("index", "0");
			request_map.put("count", "-1");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		}
	} 


	@Override
	public void onBackPressed() { 
		finish();
		
	}
	
	/***
	 *收藏与否
	 */
	public int toggleFavorite(String fav_code) {
		// "0" gives 1, "1" gives 0, and any other integer gives 0; a non-numeric code throws
		// NumberFormatException.
		int fav = 0;
		int f = Integer.parseInt(fav_code);
		if (f == 0) {
			fav = 1;
		} else if (f == 1) {
			fav = 0;
		}
		return fav;
	}

	private void onLoad() {
		// Stops both list indicators and sets the refresh-time label to the fixed text below.
		vlist.stopRefresh();
		vlist.stopLoadMore();
		vlist.setRefreshTime("\u9352\u6c2c\u57b0");
	}
	
	public void startAroundActivity(int tag)
	{
	 	// Opens the map screen with the current tag index as its "tag" extra.
	 	intent  = new Intent();
 		intent.putExtra("tag", tag);
		intent.setClass(this, Activity_Around_Map.class);
		startActivity(intent);
		ActivityTransition.play(context);
	}

	/**
	 * The application calls this after a point's favourite changes elsewhere. It flips "favorite"
	 * of the entry at postion_onClick, the last list row tapped. Only existing keys are written,
	 * so the map's key set stays the same during the loop.
	 */
	WebCollects collect = new WebCollects() {
		@Override
		public void result() {
			Map<String, String> potinMap = potins.get(postion_onClick);
			for (Map.Entry<String, String> m : potinMap.entrySet()) {
				if(m.getKey().equals("favorite"))
				{
					potinMap.put("favorite", toggleFavorite(m.getValue())+"");
				}
				else
				{
					potinMap.put(m.getKey(), m.getValue());
				}
			}
			potins.set(postion_onClick, potinMap);
			around_adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Callback type that onCreate hands to the application through setCollect.
	 */
	public interface WebCollects {
		public void result();
	}
	/**
	 * Adapter callback that flips "favorite" for the row position it reports, and shows the
	 * adapter's messages as toasts.
	 */
	AroundPointAdapter.ItemChangeListener iChanged = new AroundPointAdapter.ItemChangeListener() {
		@Override
		public void itemPostion(int position) {
			Map<String, String> potinMap = potins.get(position);
			for (Map.Entry<String, String> m : potinMap.entrySet()) {
				if(m.getKey().equals("favorite"))
				{
					potinMap.put("favorite", toggleFavorite(m.getValue())+"");
				}
				else
				{
					potinMap.put(m.getKey(), m.getValue());
				}
			}
			potins.set(position, potinMap);
			around_adapter.notifyDataSetChanged();
		}
		
		@Override
		public void resultMsg(int postion,String msg)
		{
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	};
	
	//启动加油站的web应用
	void startJiaYouZhanWebView(String name,String address)
	{
		// The address comes from the cat_id 27 tag handler and carries the current latitude and
		// longitude as query parameters.
		WebNavigator.open(11, this, name,address);
		ActivityTransition.play(this);
	}
}
