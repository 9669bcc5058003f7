/*
 * Builds a home screen for the user's current place: a header with the nickname and resolved
 * country and city, up to eight category tiles, up to five people avatars and a grid of tool
 * tiles, plus handling for scrolling, the back key and picture results. Each section first renders
 * from data cached on MyApplication or in the CacheDao tips table. When that cache is empty, an
 * AsyncTask fetches JSON from a ServerConfig.baseUrl endpoint, parses it into lists of string
 * maps, stores them back and rebinds the tiles on the UI thread. The launching intent's "bundle"
 * extra must hold a numeric "default" string, which decides whether tags are refreshed and how
 * back behaves. Location comes from LocationManager after a GPS check, and the address is reused
 * from location.xml only while it is under ten seconds old.
 */
package com.renmelio.gtravel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.task.AddressResolver;
import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.db.dao.CacheDao;
import com.renmelio.gtravel.util.ActivityTransition;
import com.renmelio.gtravel.util.BitmapHelper;
import com.renmelio.gtravel.util.HttpGetClient;
import com.renmelio.gtravel.util.LocationHelper;
import com.renmelio.gtravel.util.PreferenceStore;
import com.renmelio.gtravel.util.UriUtils;
import com.renmelio.gtravel.util.WebNavigator;
import com.renmelio.gtravel.view.MyScrollView;
import com.renmelio.gtravel.view.MyScrollView.OnScrollListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnScrollListener so that MyScrollView reports its scroll offset to onScroll, which
 * toggles btn_invisable.
 */
public class Activity_In_Germany extends BaseActivity implements OnScrollListener{

	/*
	 * 标题，页面跳转
	 */
	private TextView header_left_btn;
	private ImageView header_right_btn;
	TextView i_g_des;
	/*
	 * 标签图标砖块
	 */
	RelativeLayout f_a_01,f_a_02,f_a_03,f_a_04,f_a_05,f_a_06,f_a_07,f_a_08;
	ImageView f_a_bt_01,f_a_bt_02,f_a_bt_03,f_a_bt_04,f_a_bt_05,f_a_bt_06,f_a_bt_07,f_a_bt_08,
	arr_mor,ti,i_g_user_hd,more_bean_people;
	ImageView c_i_view_01,c_i_view_02,c_i_view_03,c_i_view_04,c_i_view_05;
	TextView f_a_tv_01,f_a_tv_02,f_a_tv_03,f_a_tv_04,f_a_tv_05,f_a_tv_06,f_a_tv_07,f_a_tv_08,
	i_g_nick_name,a_nick_name_01,a_nick_name_02,a_nick_name_03,a_nick_name_04,a_nick_name_05
	;
	LinearLayout row1_tag,row2_tag,been_people_title,bean_people_content;
	/**
	 * Filled by LoadTagsTask and copied onto MyApplication, so later launches can bind tiles
	 * without a request.
	 */
	List<Map<String,String>> list_tags;
	List<Map<String,String>> list_filters;
	Map<String,String> map_tags,map_filters,map_city_id_des;
	/*
	 * 图片上传相关
	 */
	ImageView take_pic1,choose_pic;
	RelativeLayout invisiable_view;
	/**
	 * Request codes matched in onActivityResult. SELECT_PIC_KITKAT and SELECT_PIC share one
	 * branch, and each must differ from Location_Code (10002).
	 */
	private final int SELECT_PIC_KITKAT = 1;
	private final int SELECT_PIC = 0;
	private final int CROP_PICTURE = 3;


	Intent intent;
	/**
	 * Key used to read a tile's title in initTagsViewData. LoadTagsTask stores tag titles under
	 * the literal "title", so the two must stay equal or every tile title reads null.
	 */
	public static String TITLE = "title",FILTER_ID="filter_id";
	private LinearLayout take_pic_content;
	FinalBitmap fb;
	Context context;
	Bundle bundle;
	TextView bar;
	/**
	 * Recomputed on each onScroll call from take_pic_content's current bottom edge.
	 */
	int take_pic_bottom_y = 0;
	SharedPreferences Preferences_loca;
	/**
	 * 城市热门好友相关
	 */
	List<Map<String,String>> list_been;
	/**
	 * map_been is the POST parameter map for LoadBeenPeople, and map_item holds one parsed user.
	 */
	Map<String,String> map_been,map_item;
	final String USER_ID = "user_id";
	final String HEAD_IMAGE = "head_image";
	final String NICK_NAME = "nick_name";
	final String SEX = "sex";
	PreferenceStore uSharedPreferences ;
	LinearLayout row_01,row_02;
	/**
	 * initBeenPeople fetches people from the server only while this is 0, and onCreate resets it
	 * to 0 before that call.
	 */
	public int been_tag = 0;
	private List<Map<String, String>> list_tools;
	RelativeLayout item1,item2,item3,item4,item5,item6,item7,item8;
	TextView  icon_title_01,icon_title_02,icon_title_03,icon_title_04,icon_title_05,icon_title_06,
	icon_title_07,icon_title_08;
	ImageView icon_img_01,icon_img_02,icon_img_03,icon_img_04,icon_img_05,icon_img_06,icon_img_07 ,
	icon_img_08;
	private MyScrollView sView;//滚动视图
	MyApplication app;


	/**
	 * On API levels below 19 (KITKAT) the "bar" view is set to GONE, so it takes no layout space.
	 */
	void initBar() {
		bar = (TextView) findViewById(R.id.bar);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			bar.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_germany_layout);
		initBar();
		// Throws if the launching intent lacks the "bundle" extra. The string must also parse as
		// an integer, because initTagsView and onBackPressed call Integer.parseInt on it.
		tag = getIntent().getBundleExtra("bundle").getString("default");
		context = Activity_In_Germany.this;
		fb = BitmapHelper.create(this);
		app = (MyApplication) getApplication();
		been_tag = 0;
		// context, fb and app must be assigned before this point, because initView reads app's
		// nickname, CheckLocation builds its dialog on context, and the tile setup loads images
		// through fb.
		initView();
		initViewGONE();
		initToolsView();
		initBeenPeople();
		// Reads the last resolved address written to location.xml. TIME defaults to 0, so on a
		// first launch the elapsed time is huge and the resolver path is taken.
		Preferences_loca = getSharedPreferences(
				"location.xml", Context.MODE_PRIVATE);
		String country_name = Preferences_loca.getString("COUNTRY_NAME", "");
		String city_name = Preferences_loca.getString("CITY_NAME", "");
		long time = Preferences_loca.getLong("TIME", 0);
		// The cache is accepted only if written under 10*1000 ms ago and both names are non-empty.
		// For example, TIME saved 4 s ago with "DE" and "Berlin" sets the header to "DE Berlin"
		// and copies both names to app. A 12 s old entry falls through to AddressResolver.
		if (System.currentTimeMillis()-time<10*1000 && !country_name.equals("") && !city_name.equals("")) {
			i_g_des.setText(country_name+" "+city_name);
			app.setCountry_name(country_name);
			app.setCity_name(city_name);
		}else{
			// Latitude and longitude are taken from app as strings. If GPS was already enabled,
			// initView's CheckLocation has just refreshed them through getFromGps.
			// InGermanyAddressCallback receives the result with a reference to this activity.
			new AddressResolver(context,
					app,
					app.getUser_id(),
					app.getLat()+"",
					app.getLon()+"",
					app.getCity_id().toString(),
					new InGermanyAddressCallback(this)).execute();
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Binds the header, scroll view and back-to-top button, then sets up the tag tiles and starts
	 * the location check.
	 */
	public void initView(){
		header_left_btn = (TextView) findViewById(R.id.back_to_find);
		// ocl is a field initializer, so it is already built when onCreate reaches this call.
		header_left_btn.setOnClickListener(ocl);
		header_right_btn = (ImageView) findViewById(R.id.in_germany_personal_center);
		header_right_btn.setOnClickListener(ocl);
		ti = (ImageView) findViewById(R.id.tips);
		sView = (MyScrollView) findViewById(R.id.scroll);
		i_g_nick_name = (TextView) findViewById(R.id.i_g_nick_name);
		// With no nickname on app, the literal text "null" is shown.
		if (app.getNick_name()!=null) {
			i_g_nick_name.setText(app.getNick_name());
		}else{
			i_g_nick_name.setText("null");
		}
		i_g_des = (TextView) findViewById(R.id.i_g_des);
		take_pic_content = (LinearLayout) findViewById(R.id.take_pic_content);
		take_pic_content.setOnClickListener(ocl);
		btn_invisable = (LinearLayout) findViewById(R.id.btn_invisable);
		btn_invisable.setOnClickListener(ocl);
		sView.setOnScrollListener(this);
		initTagsView();
		// May show the GPS dialog. getFromGps runs here only when GPS is already on, and otherwise
		// runs after a dialog button is pressed.
		CheckLocation();
		initDescription();
	}
	void initDescription() {
	}
	void initTagViewShow(int state){
		row1_tag.setVisibility(state);
		row2_tag.setVisibility(state);
	}
	/**
	 * Finds the eight tile views, then fills them from app's cached tags or from LoadTagsTask.
	 */
	void initTagsView() {
		/*
		 * 查询tag标签
		 */
		arr_mor = (ImageView) findViewById(R.id.arr_mor);
		row1_tag = (LinearLayout) findViewById(R.id.f_a_row_01);
		row2_tag = (LinearLayout) findViewById(R.id.f_a_row_02);
		f_a_01 = (RelativeLayout) findViewById(R.id.f_a_01);
		f_a_bt_01 = (ImageView) findViewById(R.id.f_a_bt_01);
		f_a_tv_01 = (TextView) findViewById(R.id.f_a_tv_01);
		f_a_02 = (RelativeLayout) findViewById(R.id.f_a_02);
		f_a_bt_02 = (ImageView) findViewById(R.id.f_a_bt_02);
		f_a_tv_02 = (TextView) findViewById(R.id.f_a_tv_02);
		f_a_03 = (RelativeLayout) findViewById(R.id.f_a_03);
		f_a_bt_03 = (ImageView) findViewById(R.id.f_a_bt_03);
		f_a_tv_03 = (TextView) findViewById(R.id.f_a_tv_03);
		f_a_04 = (RelativeLayout) findViewById(R.id.f_a_04);
		f_a_bt_04 = (ImageView) findViewById(R.id.f_a_bt_04);
		f_a_tv_04 = (TextView) findViewById(R.id.f_a_tv_04);
		f_a_05 = (RelativeLayout) findViewById(R.id.f_a_05);
		f_a_bt_05 = (ImageView) findViewById(R.id.f_a_bt_05);
		f_a_tv_05 = (TextView) findViewById(R.id.f_a_tv_05);
		f_a_06 = (RelativeLayout) findViewById(R.id.f_a_06);
		f_a_bt_06 = (ImageView) findViewById(R.id.f_a_bt_06);
		f_a_tv_06 = (TextView) findViewById(R.id.f_a_tv_06);
		f_a_07 = (RelativeLayout) findViewById(R.id.f_a_07);
		f_a_bt_07 = (ImageView) findViewById(R.id.f_a_bt_07);
		f_a_tv_07 = (TextView) findViewById(R.id.f_a_tv_07);
		f_a_08 = (RelativeLayout) findViewById(R.id.f_a_08);
		f_a_bt_08 = (ImageView) findViewById(R.id.f_a_bt_08);
		f_a_tv_08 = (TextView) findViewById(R.id.f_a_tv_08);


		// Cached tags are shown at once, and a refresh request goes out only when tag parses to 0.
		// For example, tag "1" with cached tags makes no request. Without a cache the rows are set
		// to INVISIBLE, keeping their space, until LoadTagsTask binds and shows them.
		if (app.getList_tags()!=null&&app.getList_tags().size()>0) {	
			initTagViewShow(View.VISIBLE);
			initTagsViewData(app.getList_tags());
			if (Integer.parseInt(tag)==0) {
				new LoadTagsTask().execute();
			}
		}else{
			initTagViewShow(View.INVISIBLE);
			new LoadTagsTask().execute();
		}

	}
	/**
	 * Only the first eight entries are bound, one per tile, and extra entries fall to the default
	 * branch. Each cat_id must parse as an integer. A cat_id of 27 opens the gas station page for
	 * that title, 35 opens the nearby-people screen with tap "0", and any other value opens
	 * Activity_Around at the tile's tag (tile index + 1).
	 */
	void initTagsViewData(List<Map<String, String>> list){


		if (list!=null&&list.size()>0) {		
			for (int i = 0; i < list.size(); i++) {
				String title = list.get(i).get(TITLE);
				String image_url = list.get(i).get("thumbnail");
				String cat_id = list.get(i).get("cat_id");
				switch (i) {
				case 0:
					f_a_tv_01.setText(title);

					fb.display(f_a_bt_01, image_url);
					if (Integer.parseInt(cat_id)==27) {
						f_a_bt_01.setOnClickListener(new GasStationClickListener(this, title));
					}else if (Integer.parseInt(cat_id)==35) {
						// This listener and startAroundActivity both assign the shared intent and
						// bundle fields, so every click builds a new Intent and Bundle before
						// starting the next screen.
						f_a_bt_01.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								intent = new Intent();
								bundle = new Bundle();
								bundle.putString("tap", "0");
								intent.putExtra("bundle", bundle);
								intent.setClass(context, Activity_Arround_people.class);
								startActivity(intent);
								ActivityTransition.play(context);
							}
						});
					}else {
						f_a_bt_01.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Activity_Around's tag 0 is "全部", so tile i is its tag i+1.
								startAroundActivity(1);
							}
						});
					}
					break;
				case 1:
					f_a_tv_02.setText(title);

					fb.display(f_a_bt_02, image_url);
					if (Integer.parseInt(cat_id)==27) {
						f_a_bt_02.setOnClickListener(new GasStationClickListener(this, title));
					}else if (Integer.parseInt(cat_id)==35) {
						f_a_bt_02.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								intent = new Intent();
								bundle = new Bundle();
								bundle.putString("tap", "0");
								intent.putExtra("bundle", bundle);
								intent.setClass(context, Activity_Arround_people.class);
								startActivity(intent);
								ActivityTransition.play(context);
							}
						});
					}else {
						f_a_bt_02.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								startAroundActivity(2);
							}
						});
					}
					break;
				case 2:
					f_a_tv_03.setText(title);

					fb.display(f_a_bt_03, image_url);
					if (Integer.parseInt(cat_id)==27) {
						f_a_bt_03.setOnClickListener(new GasStationClickListener(this, title));
					}else if (Integer.parseInt(cat_id)==35) {
						f_a_bt_03.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								intent = new Intent();
								bundle = new Bundle();
								bundle.putString("tap", "0");
								intent.putExtra("bundle", bundle);
								intent.setClass(context, Activity_Arround_people.class);
								startActivity(intent);
								ActivityTransition.play(context);
							}
						});
					}else {
						f_a_bt_03.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								startAroundActivity(3);
							}
						});
					}
					break;
				case 3:
					f_a_tv_04.setText(title);

					fb.display(f_a_bt_04, image_url);
					if (Integer.parseInt(cat_id)==27) {
						f_a_bt_04.setOnClickListener(new GasStationClickListener(this, title));
					}else if (Integer.parseInt(cat_id)==35) {
						f_a_bt_04.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								intent = new Intent();
								bundle = new Bundle();
								bundle.putString("tap", "0");
								intent.putExtra("bundle", bundle);
								intent.setClass(context, Activity_Arround_people.class);
								startActivity(intent);
								ActivityTransition.play(context);
							}
						});
					}else {
						f_a_bt_04.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								startAroundActivity(4);
							}
						});
					}
					break;
				case 4:
					f_a_tv_05.setText(title);

					fb.display(f_a_bt_05, image_url);
					if (Integer.parseInt(cat_id)==27) {
						f_a_bt_05.setOnClickListener(new GasStationClickListener(this, title));
					}else if (Integer.parseInt(cat_id)==35) {
						f_a_bt_05.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								intent = new Intent();
								bundle = new Bundle();
								bundle.putString("tap", "0");
								intent.putExtra("bundle", bundle);
								intent.setClass(context, Activity_Arround_people.class);
								startActivity(intent);
								ActivityTransition.play(context);
							}
						});
					}else {
						f_a_bt_05.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								startAroundActivity(5);
							}
						});
					}
					break;
				case 5:
					f_a_tv_06.setText(title);

					fb.display(f_a_bt_06, image_url);
					
					if (Integer.parseInt(cat_id)==27) {
						f_a_bt_06.setOnClickListener(new GasStationClickListener(this, title));
					}else if (Integer.parseInt(cat_id)==35) {
						f_a_bt_06.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								intent = new Intent();
								bundle = new Bundle();
								bundle.putString("tap", "0");
								intent.putExtra("bundle", bundle);
								intent.setClass(context, Activity_Arround_people.class);
								startActivity(intent);
								ActivityTransition.play(context);
							}
						});
					}else {
						f_a_bt_06.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								startAroundActivity(6);
							}
						});
					}
					break;
				case 6:
					f_a_tv_07.setText(title);

					fb.display(f_a_bt_07, image_url);
					
					if (Integer.parseInt(cat_id)==27) {
						f_a_bt_07.setOnClickListener(new GasStationClickListener(this, title));
					}else if (Integer.parseInt(cat_id)==35) {
						f_a_bt_07.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								intent = new Intent();
								bundle = new Bundle();
								bundle.putString("tap", "0");
								intent.putExtra("bundle", bundle);
								intent.setClass(context, Activity_Arround_people.class);
								startActivity(intent);
								ActivityTransition.play(context);
							}
						});
					}else {
						f_a_bt_07.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								startAroundActivity(7);
							}
						});
					}
					break;
				case 7:
					f_a_tv_08.setText(title);

					fb.display(f_a_bt_08, image_url);
					
					if (Integer.parseInt(cat_id)==27) {
						f_a_bt_08.setOnClickListener(new GasStationClickListener(this, title));
					}else if (Integer.parseInt(cat_id)==35) {
						f_a_bt_08.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								intent = new Intent();
								bundle = new Bundle();
								bundle.putString("tap", "0");
								intent.putExtra("bundle", bundle);
								intent.setClass(context, Activity_Arround_people.class);
								startActivity(intent);
								ActivityTransition.play(context);
							}
						});
					}else {
						f_a_bt_08.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								startAroundActivity(8);
							}
						});
					}
					break;

				default:
					break;
				}
			}
		}
		// The arrow's listener is attached even when the list is empty, so it works before tags
		// arrive.
		arr_mor.setOnClickListener(ocl);
	}
	/**
	 * Shows the user's own avatar, then fills the people row from app's cache or from
	 * LoadBeenPeople.
	 */
	void initBeenPeople(){
		i_g_user_hd = (ImageView) findViewById(R.id.i_g_user_hd);
		if (app.getHead_url()!=null) {
			fb.display(i_g_user_hd,app.getHead_url().toString());
		}else{
			i_g_user_hd.setBackgroundResource(R.drawable.ic_launcher);
		}
		been_people_title = (LinearLayout) findViewById(R.id.been_people_title);
		bean_people_content = (LinearLayout) findViewById(R.id.bean_people_content);
		more_bean_people = (ImageView) findViewById(R.id.more_bean_people);
		c_i_view_01 = (ImageView) findViewById(R.id.c_i_view_01);
		a_nick_name_01 = (TextView) findViewById(R.id.a_nick_name_01);
		c_i_view_02 = (ImageView) findViewById(R.id.c_i_view_02);
		a_nick_name_02 = (TextView) findViewById(R.id.a_nick_name_02);
		c_i_view_03 = (ImageView) findViewById(R.id.c_i_view_03);
		a_nick_name_03 = (TextView) findViewById(R.id.a_nick_name_03);
		c_i_view_04 = (ImageView) findViewById(R.id.c_i_view_04);
		a_nick_name_04 = (TextView) findViewById(R.id.a_nick_name_04);
		c_i_view_05 = (ImageView) findViewById(R.id.c_i_view_05);
		a_nick_name_05 = (TextView) findViewById(R.id.a_nick_name_05);	
		// Cached people make the section visible immediately. Otherwise it is set to GONE and
		// fetched, with city id "0" sent when app's city id is empty. For example, a city id of ""
		// posts city_id=0.
		if (app.getList_been()!=null&&app.getList_been().size()>0) {
			initShowOrNotBeanPeopleContent(View.VISIBLE);
			initBeenPeopleData(app.getList_been());
		}else{
			if (been_tag==0) {
				initShowOrNotBeanPeopleContent(View.GONE);
				String city_id = null;
				if (!app.getCity_id().equals("")) {
					city_id = app.getCity_id();
				}else{
					city_id = "0";
				}
				new LoadBeenPeople(city_id).execute();
			}
		}
	}
	void initShowOrNotBeanPeopleContent(int show){
		bean_people_content.setVisibility(show);
		been_people_title.setVisibility(show);
	}
	/**
	 * Binds at most five users, one per avatar slot, and wires the "more" button to open the
	 * people screen with tap "1". Category tiles with cat_id 35 use tap "0" instead.
	 */
	void initBeenPeopleData(List<Map<String,String>> list){
		if (list!=null&&list.size()>0) {
			more_bean_people.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					bundle = new Bundle();
					bundle.putString("tap", "1");
					startActivity(new Intent(context, Activity_Arround_people.class).putExtra("bundle", bundle));
					ActivityTransition.play(context);
				}
			});
			for (int i = 0; i < list.size(); i++) {
				String user_id = list.get(i).get("user_id");
				String head_image = list.get(i).get("head_image");
				String nick_name = list.get(i).get("nick_name");
				switch (i) {
				case 0:
					a_nick_name_01.setText(nick_name);
					fb.display(c_i_view_01, head_image);
					// Each avatar listener receives that user's nickname and id, so tapping a slot
					// opens the profile it was bound with.
					c_i_view_01.setOnClickListener(new Avatar1ProfileClickListener(this, nick_name, user_id));
					break;
				case 1:
					a_nick_name_02.setText(nick_name);
					fb.display(c_i_view_02, head_image);
					c_i_view_02.setOnClickListener(new Avatar2ProfileClickListener(this, nick_name, user_id));
					break;
				case 2:
					a_nick_name_03.setText(nick_name);
					fb.display(c_i_view_03, head_image);
					c_i_view_03.setOnClickListener(new Avatar3ProfileClickListener(this, nick_name, user_id));
					break;
				case 3:
					a_nick_name_04.setText(nick_name);
					fb.display(c_i_view_04, head_image);
					c_i_view_04.setOnClickListener(new Avatar4ProfileClickListener(this, nick_name, user_id));
					break;
				case 4:
					a_nick_name_05.setText(nick_name);
					fb.display(c_i_view_05, head_image);
					c_i_view_05.setOnClickListener(new Avatar5ProfileClickListener(this, nick_name, user_id));
					break;

				default:
					break;
				}
			}
		}
	}
	/**
	 * Tool rows start INVISIBLE. They are bound from the tips rows cached by CacheDao, or
	 * loadTipsData fetches them when the table is empty.
	 */
	void initToolsView(){
		row_01 = (LinearLayout)findViewById(R.id.row_01);
		row_02 = (LinearLayout)findViewById(R.id.row_02);

		item1 = (RelativeLayout)findViewById(R.id.item1);
		item2 = (RelativeLayout)findViewById(R.id.item2);
		item3 = (RelativeLayout)findViewById(R.id.item3);
		item4 = (RelativeLayout)findViewById(R.id.item4);
		item5 = (RelativeLayout)findViewById(R.id.item5);
		item6 = (RelativeLayout)findViewById(R.id.item6);
		item7 = (RelativeLayout)findViewById(R.id.item7);
		item8 = (RelativeLayout)findViewById(R.id.item8);

		icon_title_01 = (TextView)findViewById(R.id.icon_title_01);
		icon_img_01 = (ImageView)findViewById(R.id.icon_img_01);

		icon_title_02 = (TextView)findViewById(R.id.icon_title_02);
		icon_img_02 = (ImageView)findViewById(R.id.icon_img_02);

		icon_title_03 = (TextView)findViewById(R.id.icon_title_03);
		icon_img_03 = (ImageView)findViewById(R.id.icon_img_03);

		icon_title_04 = (TextView)findViewById(R.id.icon_title_04);
		icon_img_04 = (ImageView)findViewById(R.id.icon_img_04);

		icon_title_05 = (TextView)findViewById(R.id.icon_title_05);
		icon_img_05 = (ImageView)findViewById(R.id.icon_img_05);

		icon_title_06 = (TextView)findViewById(R.id.icon_title_06);
		icon_img_06 = (ImageView)findViewById(R.id.icon_img_06);

		icon_title_07 = (TextView)findViewById(R.id.icon_title_07);
		icon_img_07 = (ImageView)findViewById(R.id.icon_img_07);

		icon_title_08 = (TextView)findViewById(R.id.icon_title_08);
		icon_img_08 = (ImageView)findViewById(R.id.icon_img_08);
		initToolsShowOrNot(View.INVISIBLE);
		// Kept in a field because getTipsResultList checks it to decide whether a fresh server
		// response must be stored.
		list_tools = CacheDao.getInstance(Activity_In_Germany.this).queryTips();
		if (list_tools!=null&&list_tools.size()>0) {
			initToolsShowOrNot(View.VISIBLE);
			initToolsData(list_tools);
		}
		else {
			new loadTipsData().execute();
		}
	}
	void initToolsShowOrNot(int state){
		row_01.setVisibility(state);
		row_02.setVisibility(state);
	}
	/**
	 * Entries with a null or empty title are skipped, which leaves their slot untouched. Only
	 * indexes 0 to 6 are bound, and item8 always opens the tips classes as the "more" tile.
	 */
	public void initToolsData(List<Map<String,String>> list) {
		if (list!=null&&list.size()>0) {		
			for (int i = 0; i < list.size(); i++) {
				String title = list.get(i).get("title");
				String icon_img_url = list.get(i).get("vp_img_url");
				String vp_link_url = list.get(i).get("vp_link_url");
				if (title!=null&&!title.equals("")) {
					switch (i) {
					case 0:
						icon_title_01.setText(title);
						// The anonymous listener copies title and URL into its own fields through
						// setStr. setStr returns the listener, so it can be built and passed in a
						// single expression.
						item1.setOnClickListener(new OnClickListener() {
							String title,vp_link_url;
							public OnClickListener setStr(String title,String vp_link_url) {
								this.title = title;
								this.vp_link_url = vp_link_url;
								return this;
							}
							@Override
							public void onClick(View v) {
								startWebViewTools(title, vp_link_url);
							}
						}.setStr(title, vp_link_url));
						fb.display(icon_img_01, icon_img_url);
						break;
					case 1:
						icon_title_02.setText(title);
						item2.setOnClickListener(new OnClickListener() {
							String title,vp_link_url;
							public OnClickListener setStr(String title,String vp_link_url) {
								this.title = title;
								this.vp_link_url = vp_link_url;
								return this;
							}
							@Override
							public void onClick(View v) {
								startWebViewTools(title, vp_link_url);
							}
						}.setStr(title, vp_link_url));
						fb.display(icon_img_02, icon_img_url);
						break;
					case 2:
						icon_title_03.setText(title);
						item3.setOnClickListener(new OnClickListener() {
							String title,vp_link_url;
							public OnClickListener setStr(String title,String vp_link_url) {
								this.title = title;
								this.vp_link_url = vp_link_url;
								return this;
							}
							@Override
							public void onClick(View v) {
								startWebViewTools(title, vp_link_url);
							}
						}.setStr(title, vp_link_url));
						fb.display(icon_img_03, icon_img_url);
						break;
					case 3:
						icon_title_04.setText(title);
						item4.setOnClickListener(new OnClickListener() {
							String title,vp_link_url;
							public OnClickListener setStr(String title,String vp_link_url) {
								this.title = title;
								this.vp_link_url = vp_link_url;
								return this;
							}
							@Override
							public void onClick(View v) {
								startWebViewTools(title, vp_link_url);
							}
						}.setStr(title, vp_link_url));
						fb.display(icon_img_04, icon_img_url);
						break;
					case 4:
						icon_title_05.setText(title);
						item5.setOnClickListener(new OnClickListener() {
							String title,vp_link_url;
							public OnClickListener setStr(String title,String vp_link_url) {
								this.title = title;
								this.vp_link_url = vp_link_url;
								return this;
							}
							@Override
							public void onClick(View v) {
								startWebViewTools(title, vp_link_url);
							}
						}.setStr(title, vp_link_url));
						fb.display(icon_img_05, icon_img_url);
						break;
					case 5:
						icon_title_06.setText(title);
						item6.setOnClickListener(new OnClickListener() {
							String title,vp_link_url;
							public OnClickListener setStr(String title,String vp_link_url) {
								this.title = title;
								this.vp_link_url = vp_link_url;
								return this;
							}
							@Override
							public void onClick(View v) {
								startWebViewTools(title, vp_link_url);
							}
						}.setStr(title, vp_link_url));
						fb.display(icon_img_06, icon_img_url);
						break;
					case 6:
						icon_title_07.setText(title);
						item7.setOnClickListener(new OnClickListener() {
							String title,vp_link_url;
							public OnClickListener setStr(String title,String vp_link_url) {
								this.title = title;
								this.vp_link_url = vp_link_url;
								return this;
							}
							@Override
							public void onClick(View v) {
								startWebViewTools(title, vp_link_url);
							}
						}.setStr(title, vp_link_url));
						fb.display(icon_img_07, icon_img_url);
						
						break;

					default:
						break;
					}
				}
				
			}
			/*
			 * 更多按钮
			 */
			initToolsShowOrNot(View.VISIBLE);
			// The last tile is wired whenever the list is non-empty, even if no entry had a title.
			item8.setOnClickListener(new TipsClassesClickListener(this));
		}
	}
	/**
	 * 滚动过拍照区域后，显示返回顶部的按钮
	 */
	@Override
	public void onScroll(int scy) {
		// The bottom edge is read on every call, so it follows layout changes. With a bottom of
		// 600, scy 600 shows the button because the first branch wins on equality, and scy 599
		// hides it.
		take_pic_bottom_y = take_pic_content.getBottom();
		if (scy>=take_pic_bottom_y) {
			btn_invisable.setVisibility(View.VISIBLE);
		}else if (scy<=take_pic_bottom_y) {
			btn_invisable.setVisibility(View.GONE);
		}
	}

	/**
	 * One shared listener serves the header buttons, take_pic_content, btn_invisable, arr_mor, the
	 * overlay and both picture buttons.
	 */
	OnClickListener ocl = new InGermanyClickListener(this);

	// 开始下一个Activity,不传递Bundle参数	
	public void startActivity(Class<?> cls){
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		ActivityTransition.play(this);
	}
	/*
	 * 跳转至网页
	 */
	public void startWebActivity(String title,String weburl){
		// Unlike startWebView and the related helpers, this passes mode 6 to WebNavigator and
		// plays no transition.
		WebNavigator.open(6,context, title, weburl);
	}
	/*
	 * 定位代码
	 */
	private LocationManager manager = null;
	/**
	 * Last location obtained by getLocation or getFromGps, and null when none was available.
	 */
	public Location loc = null;
	private final int Location_Code = 10002;

	/**
	 * 返回当前位置
	 * 
	 * @return
	 */
	public Location getLocation() {

		// Requires manager to be set, which CheckLocation does. The provider chosen for these
		// criteria is only checked for being enabled; the first read always comes from
		// GPS_PROVIDER's last known fix.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 设置为最大精度
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setSpeedRequired(false); // 不要求速度
		criteria.setAltitudeRequired(false); // 不要求海拔
		String provider = manager.getBestProvider(criteria, true);
		System.out.println("最好的位置提供者是"+(provider==null?"null":provider));

		Location location = null;
		// Returns null when no enabled provider matches the criteria.
		if (provider != null && manager.isProviderEnabled(provider)) {
			loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (this.loc!=null) {
				location = this.loc;
			}else{
				// 设置监听器，自动更新的最小时间为间隔N秒(1秒为1*1000，这样写主要为了方便)或最小位移变化超过N米
				manager.requestLocationUpdates(provider, 30*60*1000, 500, new LocationListener(){

					@Override
					public void onLocationChanged(Location arg0) {
					}

					@Override
					public void onProviderDisabled(String arg0) {
					}

					@Override
					public void onProviderEnabled(String arg0) {
					}

					@Override
					public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
					}

				});
				loc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				location = this.loc;
			}
		}
		return location;
	}
	/**
	 * 检测是否打开GPS,没打开则跳转至GPS设置页面
	 */
	private void CheckLocation() {
		// The manager is created lazily, so getLocation and getFromGps can use it after this runs.
		if (manager == null) {
			manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		// 判断GPS模块是否开启，如果没有则开启
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// 弹出对话框
			new AlertDialog.Builder(context).setTitle("提示：").setMessage("打开GPS设置，可获取准确位置信息！（设置完成后点击‘返回’键返回应用）")
			.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// 转到手机设置界面，用户设置GPS
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, Location_Code); // 设置完成后返回到原来的界面

				}
			})
			.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					getFromGps();
				}
			}).create().show();
		} else {
			getFromGps();
		}
	}
	/**
	 * 从GPS获取
	 */
	final void getFromGps() {
		// The fix comes from LocationHelper with argument 1. app's coordinates change only when a
		// location is returned, so on null they keep their previous values.
		loc = LocationHelper.getLocation(manager, app,
				context,
				1);
		if (loc != null) {
			app.setLat(loc.getLatitude());
			app.setLon(loc.getLongitude());
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Hides the picture overlay when returning from another screen, such as the camera,
		// gallery or preview.
		if (invisiable_view != null
				&& invisiable_view.isShown()) {
			invisiable_view.setVisibility(View.GONE);

		}
	}
	@Override
	public void onBackPressed() {

		// The first back press only closes a visible overlay. Otherwise tag "0" takes the default
		// back handling and any other value calls finish().
		if (invisiable_view.isShown()) {
			invisiable_view.setVisibility(View.GONE);
		} else {
			if (Integer.parseInt(tag)==0) {
				super.onBackPressed();
			}else {
				this.finish();
			}		}
	}

	/*
	 * 数据加载，解析
	 */
	class loadTipsData extends AsyncTask<Void, Void, String> {
		/**
		 * Runs a GET on tips_url off the UI thread. A non-null body is parsed on the UI thread,
		 * where the parser also writes the cache and rebinds the tiles.
		 */
		@Override
		protected String doInBackground(Void... params) {
			return new HttpGetClient(tips_url).get();
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				getTipsResultList(result);
			}
		}

	}
	/**
	 * Built when the instance is created, from ServerConfig.baseUrl as it stands at that moment.
	 */
	String tips_url = ServerConfig.baseUrl+"/api/tools";
	/*
	 * 获取旅途小贴士
	 * 
	 * key:version->string
	 * 		tools->array
	 * 			tools_id->string
	 * 			tools_title->string
	 * 			tools_image->string
	 * 			tools_thumbnail->string
	 * 			tools_item
	 * 				title
	 * 				thumbnail
	 * 				detail
	 * 				image
	 * 				isindex
	 */
	String tips_thumbnail = "thumbnail",tips_title="title",tips_detail="detail",tips_image="image",tips_err = "";
	String betwenString = "";
	String isindex = "isindex";
	List<Map<String, String>> list_tips_info = null;
	Map<String, String> list_tips_item_map;
	/**
	 * Parses the tools response, replaces the cached tips and rebinds the tool tiles, returning
	 * the parsed list or null when nothing changed or parsing failed. Each group with an empty
	 * tools_item array yields one row with blank item fields, and each item yields one row that
	 * also carries its group's fields. For example, groups with 0 and 3 items give 4 rows. A
	 * blank-title row is skipped by initToolsData but still uses up its slot index.
	 */
	public List<Map<String, String>> getTipsResultList(String result){
		try {
			if (result==null) {
				return null;
			}else{
				JSONObject rJsonObject = new JSONObject(result);
				String version = rJsonObject.getString("version");
				uSharedPreferences = PreferenceStore.getInstance();
				String version1 = uSharedPreferences.getString(
						context,
						"version.xml",
						"find_tips_version");
				// Nothing is stored when the server version equals the saved "find_tips_version"
				// and tips are already cached.
				if (version.equals(version1)&&list_tools.size()!=0&&list_tools!=null) {
					return null;
				}else {
					// getString coerces a numeric res to text, so both "1" and 1 parse. Any res
					// other than 1 returns null and leaves the tiles as they are.
					int res = Integer.parseInt(rJsonObject.getString("res"));
					if (res==1) {						
						JSONArray tools = rJsonObject.getJSONArray("tools");
						list_tips_info = new ArrayList<Map<String,String>>();
						for (int i = 0; i < tools.length(); i++) {
							JSONObject tools_item = tools.getJSONObject(i);
							String tools_id = tools_item.getString("tools_id");
							String tools_title = tools_item.getString("tools_title");
							String tools_image = tools_item.getString("tools_image");
							String tools_thumbnail = tools_item.getString("tools_thumbnail");
							JSONArray jsonArray = tools_item.getJSONArray("tools_item");
							if (jsonArray.length()==0) {
								list_tips_item_map = new HashMap<String,String>();
								list_tips_item_map.put("tools_id", tools_id);
								list_tips_item_map.put("tools_title", tools_title);
								list_tips_item_map.put("tools_image", tools_image);
								list_tips_item_map.put("tools_thumbnail", tools_thumbnail);
								list_tips_item_map.put("thumbnail", "");
								list_tips_item_map.put("title", "");
								list_tips_item_map.put("vp_link_url", "");
								list_tips_item_map.put("vp_img_url", "");
								list_tips_item_map.put("page", "");
								list_tips_info.add(list_tips_item_map);
							}
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonObject = (JSONObject) jsonArray.get(j);
								list_tips_item_map = new HashMap<String,String>();
								list_tips_item_map.put("tools_id", tools_id);
								list_tips_item_map.put("tools_title", tools_title);
								list_tips_item_map.put("tools_image", tools_image);
								list_tips_item_map.put("tools_thumbnail", tools_thumbnail);
								list_tips_item_map.put("thumbnail", jsonObject.getString(tips_thumbnail));
								list_tips_item_map.put("title", jsonObject.getString(tips_title));
								list_tips_item_map.put("vp_link_url", jsonObject.getString(tips_detail));
								list_tips_item_map.put("vp_img_url", jsonObject.getString(tips_image));
								String page = jsonObject.getString(isindex);
								// A missing, empty or "null" isindex is stored as "-50", so every
								// row has a page value.
								if (page!=null&&!page.equals("")&&!page.equals("null")) {
									list_tips_item_map.put("page", page);
								}else {
									list_tips_item_map.put("page", "-50");
								}
								list_tips_info.add(list_tips_item_map);
							}
						}
						// The table is cleared before the insert, so it holds only the latest
						// response. Tiles are rebuilt from the re-queried rows, not from
						// list_tips_info.
						CacheDao.getInstance(context).clearTable(
								"tb_tips");
						CacheDao.getInstance(context).insertTips(list_tips_info);
						List<Map<String,String>> list = CacheDao.getInstance(context).queryTips();
						initToolsData(list);
						return list_tips_info;
					}else{
						return null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/*
	 * 加载标签
	 */
	private LinearLayout btn_invisable;
	/**
	 * tag is replaced in onCreate by the intent's "default" value before any code parses it.
	 */
	String tag = "",url_tags = ServerConfig.baseUrl+"/api/tags";
	String url_bean_peoples = ServerConfig.baseUrl+"/api/cityusers";
	/**
	 * Fetches tags and filters, stores the tags on app, then binds and shows the tiles.
	 */
	class LoadTagsTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return new HttpGetClient(url_tags).get();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject rJsonObject = new JSONObject(result);
					// res is read through get().toString(), so a numeric or a string value both
					// parse.
					int res = Integer.parseInt(rJsonObject.get("res").toString());
					if (res == 1) {
						list_tags = new ArrayList<Map<String, String>>();
						JSONArray tags = rJsonObject.getJSONArray("tags");
						for (int i = 0; i < tags.length(); i++) {
							map_tags = new HashMap<String, String>();
							JSONObject rsJsonObject = (JSONObject) tags.get(i);
							String cat_id = rsJsonObject.getString("cat_id");
							String title = rsJsonObject.getString("title");
							String thumbnail = rsJsonObject.getString("thumbnail");
							String user_id = rsJsonObject.getString("user_id");
							map_tags.put("cat_id", cat_id);
							map_tags.put("title", title);
							map_tags.put("thumbnail", thumbnail);
							map_tags.put("user_id", user_id);
							list_tags.add(map_tags);
						}
						// The tags reach app before filters are parsed. If the filters array is
						// missing, the JSONException leaves app updated but the tiles unbound and
						// hidden.
						app.setList_tags(list_tags);
						JSONArray filters = rJsonObject.getJSONArray("filters");
						list_filters = new ArrayList<Map<String,String>>();
						for (int j = 0; j < filters.length(); j++) {
							map_filters = new HashMap<String, String>();
							JSONObject fJsonObject = (JSONObject) filters.get(j);
							String filter_id = fJsonObject.getString(FILTER_ID);
							String title = fJsonObject.getString(TITLE);
							map_filters.put(FILTER_ID, filter_id);
							map_filters.put(TITLE, title);
							list_filters.add(map_filters);
						}
						// Tiles get their text and listeners before the rows become visible.
						initTagsViewData(list_tags);
						initTagViewShow(View.VISIBLE);
					} else if (res == 0) {
					} else {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/*
	 * 好友中心列表
	 */
	class LoadBeenPeople extends AsyncTask<Void, Void, String> {

		/**
		 * Placeholder value, always replaced by the constructor argument.
		 */
		String city_id = "0";

		public LoadBeenPeople(String city_id) {
			super();
			this.city_id = city_id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The map is created on the UI thread here and filled in doInBackground, so every run
			// sends a fresh map.
			map_been = new HashMap<String, String>();
		}

		@Override
		protected String doInBackground(Void... params) {
			map_been.put("city_id", city_id);
			return HttpUtil.post(url_bean_peoples, map_been);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty response skips parsing, and the section stays hidden.
			if (!result.equals("")) {
				try {
					JSONObject rJsonObject = new JSONObject(result);
					int res = Integer.parseInt(rJsonObject.getString("res"));
					if (res == 1) {
						// getString throws when the response has no city_id, and that aborts
						// parsing before any user is bound.
						String city_id = rJsonObject.getString("city_id");

						list_been = new ArrayList<Map<String, String>>();
						JSONArray users = rJsonObject.getJSONArray("users");
						for (int i = 0; i < users.length(); i++) {
							JSONObject rsJsonObject = (JSONObject) users.get(i);
							String user_id = rsJsonObject.getString("user_id");
							String head_image = rsJsonObject.getString("head_image");
							String nick_name = rsJsonObject.getString("nick_name");
							String sex = rsJsonObject.getString("sex");
							map_item = new HashMap<String, String>();
							map_item.put("user_id", user_id);
							map_item.put("head_image", head_image);
							map_item.put("nick_name", nick_name);
							map_item.put("sex", sex);
							list_been.add(map_item);
						}
						// Slots are bound first, the list is then cached on app, and the section
						// is made visible last.
						initBeenPeopleData(list_been);
						app.setList_been(list_been);
						initShowOrNotBeanPeopleContent(View.VISIBLE);
					} else if (res == 0) {
					} else {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// 进入攻略集合
	void startWebView(String title, String vp_link_url) {
		WebNavigator.open(3,this, title, vp_link_url);
		ActivityTransition.play(this);
	}
	// 进入加油站
	void startJiaYouZhanWebView(String title, String vp_link_url) {
		WebNavigator.open(11,this, title, vp_link_url);
		ActivityTransition.play(this);
	}
	// 旅途小贴士
	void startWebViewTools(String title, String vp_link_url) {
		WebNavigator.open(7,this, title, vp_link_url);
		ActivityTransition.play(this);
	}
	/**
	 * tag here is Activity_Around's tag index passed as the "tag" extra, and it shadows the field
	 * of the same name.
	 */
	public void startAroundActivity(int tag) {
		intent = new Intent();
		intent.putExtra("tag", tag);
		intent.setClass(Activity_In_Germany.this, Activity_Around.class);
		startActivity(intent);
		ActivityTransition.play(context);
	}
	/**
	 * Must run before onBackPressed can use invisiable_view; onCreate calls it right after
	 * initView.
	 */
	public void initViewGONE() {
		invisiable_view = (RelativeLayout) findViewById(R.id.invisiable_view);
		invisiable_view.setOnClickListener(ocl);
		take_pic1 = (ImageView) findViewById(R.id.take_pic1);
		take_pic1.setOnClickListener(ocl);
		choose_pic = (ImageView) findViewById(R.id.choose_pic);
		choose_pic.setOnClickListener(ocl);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data may be null when a picker is cancelled. Only the SELECT_PIC branches check for that
		// before use.
		switch (requestCode) {
		// The bitmap is read from the returned file path first, then from the "data" extra.
		case CROP_PICTURE:
			Bitmap bitmap = null;
			// The CROP_PICTURE branch reads data without a null check, so this request code must
			// return an intent.
			Uri u = data.getData();
			if (u != null) {
				bitmap = BitmapFactory.decodeFile(u.getPath());
			}
			if (bitmap == null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					bitmap = (Bitmap) bundle.get("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				}
			}
			break;
		case SELECT_PIC_KITKAT:
		case SELECT_PIC:
			if (data != null) {
				Uri picUri = data.getData();
				if (picUri.toString().contains("images") || String.valueOf(context.getContentResolver().getType(picUri)).startsWith("image/")) {
					String file_path = picUri.toString().startsWith("content://") ? UriUtils.getPath(context, picUri)
							: picUri.getPath();
							startPreviewPicActivity(data, file_path);
				} else {
					Toast.makeText(context, "请选择图片格式", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case Location_Code:// 从GPS设置界面返回后重新定位
			getFromGps();
			break;
		default:
			break;
		}
	}
	/**
	 * 打开图片预览页面
	 * @param data
	 * @param file_path
	 */
	private void startPreviewPicActivity(Intent data,
			String file_path) {
		// The picker's returned intent is reused, so its data URI and extras travel to the preview
		// screen along with file_path.
		data.putExtra("file_path", file_path);
		data.setClass(context, Preview_pic_Activity.class);
		startActivity(data);
		ActivityTransition.play(context);
	}
	/**
	 * Re-encodes the bitmap as JPEG, picks a power-free sample size toward 480x800, decodes at
	 * that size, then passes the result to compressImage. For example, 1920x1080 gives
	 * (int)(1920/480) = 4, and 1080x2400 gives (int)(2400/800) = 3. A square 1000x1000 matches
	 * neither branch, so be stays 1.
	 */
	private Bitmap getBitmap(Bitmap rotaingImageView) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		rotaingImageView.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight. The stream
		// is consumed by it, which is why isBm1 is built from the same bytes for the real decode.
		BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;
		float ww = 480f;
		int be = 1;
		if (w > h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0){
			be = 1;
		}
		newOpts.inSampleSize = be;
		ByteArrayInputStream isBm1 = new ByteArrayInputStream(
				baos.toByteArray());
		Bitmap mBitmap = BitmapFactory.decodeStream(isBm1, null, newOpts);
		try {
			baos.close();
			isBm1.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return compressImage(mBitmap);
	}
	/**
	 * 质量压缩方法
	 * 
	 * @param image
	 * @return
	 */
	private Bitmap compressImage(Bitmap image) {
		// Encodes at quality 100, then re-encodes while the output is over 1024 KB by integer
		// division, that is 1,049,600 bytes or more. options is lowered after each pass, so the
		// first retry uses 100 again, then 90, 80 and so on.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > 1024) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}
	/**
	 * 旋转图片
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), 
				bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	/**
	 * The public void method taking a View has the signature an android:onClick attribute can bind
	 * to. It opens mode 7 with the R.string.luf title and ServerConfig.lufUrl, without a
	 * transition.
	 */
	public void Btn_luf_OnClicl (View v)
	{
		WebNavigator.open(7,context, getResources().getString(R.string.luf), ServerConfig.lufUrl);
	}
	/**
	 * Same as Btn_luf_OnClicl but with the R.string.ger title and ServerConfig.gerUrl.
	 */
	public void Btn_ger_OnClicl (View v)
	{
		WebNavigator.open(7,context, getResources().getString(R.string.ger), ServerConfig.gerUrl);
	}
}
