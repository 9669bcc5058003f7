/*
 * Shows the launch images already stored in ImageStore's directory as ViewPager pages with a row
 * of dot indicators. It auto-advances every three seconds and opens Activity_Register when the
 * timer passes the last page, when the user drags past the last page, or when the pass button is
 * pressed. Meanwhile it checks the location providers, may send the user to system settings, and
 * then reads a location. It resolves that location to an address, saves the address to preferences
 * and switches the ServerConfig URLs. It then starts two background tasks: one refreshes the
 * stored guide images when the server's version changes, and the other caches the city list.
 * initView must run before initViewOCL, because the page list and show_logo it fills decide the
 * dots and the adapter.
 */
package com.renmelio.gtravel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.task.AddressResolver;
import com.renmelio.gtravel.db.dao.CacheDao;
import com.renmelio.gtravel.util.ActivityTransition;
import com.renmelio.gtravel.util.BitmapHelper;
import com.renmelio.gtravel.util.HttpGetClient;
import com.renmelio.gtravel.util.ImageStore;
import com.renmelio.gtravel.util.LocationHelper;
import com.renmelio.gtravel.util.PreferenceStore;
import com.renmelio.gtravel.util.WebNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Guide extends BaseActivity {

	/**
	 * One indicator per page, built by initDot; index i belongs to pager position i, and
	 * onPageSelected and setCurDot index it directly.
	 */
	ImageView[] dots;
	/**
	 * Stays disabled until getFromGps has run once, so the user cannot leave before the location
	 * step and the data tasks have started.
	 */
	public Button btn_pass;
	/* 顶部视图广告 */
	ViewPager vp;
	ImageView image;
	ImageView dot;
	/* 底部小圆点视图 */
	LinearLayout viewGroup;
	/* 左右按钮 */
	LinearLayout luf, ger;
	/* 序列化相关文件 */
	SharedPreferences sPreferences, Preferences_loca;
	SharedPreferences.Editor editor;
	/* 缓存目录 */
	String Find_vp_cache_dir = "find_vp_cache";
	String Find_tip_cache_dir = "find_tip_cache";
	/* 图片加载对象 */
	FinalBitmap fb = null;
	/* 是否显示logo */
	boolean show_logo = true;
	/* 存放引导页结构元素 */
	List<Fragment> list = new ArrayList<Fragment>();
	/* 启动页面路径 */
	String url = ServerConfig.baseUrl + "/api/launchimages";
	private final String IMAGE = "image";
	private final String DETAIL = "detail";
	private final String NAME = "name";
	/**
	 * The pager's pages; the adapter reads this list directly, so its size is the page count, the
	 * dot count and the bound the timer handler compares against.
	 */
	List<ImageView> list_i = new ArrayList<ImageView>();
	/**
	 * Filled on the LoadGuideDataTask background thread, with one map per server image holding its
	 * path, detail and file name.
	 */
	List<Map<String, Object>> list_info = null;
	Map<String, Object> list_item_map = null;

	/* 城市和ID对应 */
	public static final String CITY_WEL_MSG = "wel_msg";
	public static final String CITY_NAME_ZH = "name_zh";
	public static final String CITY_ID = "city_id";

	int m = 0;
	/**
	 * 记录xml值
	 */
	final String VERSION_XML = "version_guide.xml";
	final String VERSION_GUIDE_KEY = "version_guide_key";
	/* 存放GUID的xml文件 */
	String user_id_xml = "ID.xml";
	MyApplication app;
	/**
	 * Cleared after the first image is animated, so only the first page plays the zoom-in effect.
	 */
	public boolean show_animation = true;
	Context ctx;
	List<Map<String, String>> ci_list;
	Map<String, String> ci_map;
	PreferenceStore uSharedPreferences;
	/**
	 * Shared by the two link areas and the pass button; the link targets are read from
	 * ServerConfig on each click, so they follow whatever the address callback last set.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.luf:
				WebNavigator.open(7, ctx, getResources().getString(R.string.luf),
						ServerConfig.lufUrl);
				break;
			case R.id.ger:
				WebNavigator.open(7, ctx, getResources().getString(R.string.ger),
						ServerConfig.gerUrl);
				break;
			case R.id.btn_pass:
				startActivity();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * False only between a finger drag and the next idle state; onPageScrollStateChanged uses it
	 * to tell an overscroll on the last page from arriving there.
	 */
	boolean misScrolled = false;

	/**
	 * Dot taps read the page index stored in the dot's tag by initDot.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			setCurView(position);
			setCurDot(position);
		}
	};
	/**
	 * Written by LoadGuideDataTask and read by the dOk download callback to record the version of
	 * the downloaded images.
	 */
	String version = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_layout);
		ctx = this;
		CacheDao.getInstance(ctx);
		fb = BitmapHelper.create(this);
		app = (MyApplication) getApplication();

		/* 登录、注册 */
		btn_pass = (Button) findViewById(R.id.btn_pass);
		btn_pass.setOnClickListener(ocl);
		btn_pass.setEnabled(false);
		// May only show a dialog and return, so onCreate goes on building the pager while the
		// location step is still pending.
		CheckLocation();

		list_info = new ArrayList<Map<String, Object>>();
		initView();
		initViewOCL();
		vp.setCurrentItem(0);
		// First tick comes after three seconds and moves to page 1; mRunnable then reposts itself.
		viewHandler.postDelayed(mRunnable, 3000);// 每三秒执行一次runnable.

	}

	public void initView() {
		vp = (ViewPager) findViewById(R.id.pager_test);
		luf = (LinearLayout) findViewById(R.id.luf);
		luf.setOnClickListener(ocl);
		ger = (LinearLayout) findViewById(R.id.ger);
		ger.setOnClickListener(ocl);
		// Pages come only from files present now; images that LoadGuideDataTask downloads later in
		// this run are not added to the pager.
		File f = new File(ImageStore.getDir().toString());
		if (f.exists()) {
			File[] f2 = f.listFiles();
			for (int j = 0; j < f2.length; j++) {
				/* 判断是否为图片文件 */
				if (f2[j].toString().endsWith(".png")
						|| f2[j].toString().endsWith(".jpg")) {
					m = j;
					image = new ImageView(this);
					/* 图像等比拉伸 */
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

					/* 启动页面放大缩小动画 */

					if (show_animation) {
						AnimationSet animationSet = new AnimationSet(ctx, null);
						ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f,
								1.0f, 1.2f, 1.0f,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						scaleAnimation.setDuration(1000);
						AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f,
								1.0f);
						alphaAnimation.setDuration(5000);
						animationSet.addAnimation(scaleAnimation);
						animationSet.addAnimation(alphaAnimation);
						image.setAnimation(animationSet);
						animationSet.start();
						show_animation = false;
					}

					String name = f2[j].getName();
					// A file that exists but does not decode to a bitmap gets no page, so broken
					// downloads are skipped rather than shown blank.
					if (new File(ImageStore.getDir().toString(), name).exists()
							&& BitmapFactory.decodeFile(ImageStore.getDir()
									.toString() + name) != null) {
						image.setImageBitmap(BitmapFactory
								.decodeFile(ImageStore.getDir().toString()
										+ name));
						list_i.add(image);
					}
				}
			}
		}
		/* 如果有两张以上图片则显示logo */
		if (list_i != null && list_i.size() > 1) {
			show_logo = true;
		} else {
			show_logo = false;
		}
	}

	public void initViewOCL() {
		if (show_logo) {
			if (list_i.size() == 0) {
				image = new ImageView(this);
				/* 图像拉伸填满 */
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				image.setBackgroundColor(Color.WHITE);
				list_i.add(image);
			}
		}

		// Must run before the listener below is attached, because onPageSelected indexes the dots
		// array.
		initDot();
		vp.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page object is the ImageView itself, as returned by instantiateItem.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return list_i.size();
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(list_i.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(list_i.get(position), 0);
				return list_i.get(position);
			}
		});
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/** 页面滚动时 */
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			/** 页面被选定后 */
			public void onPageSelected(int arg0) {
				// Keeps the timer counter in step with manual swipes, so the next tick moves on
				// from the page the user chose.
				AD_num = arg0;
				for (int i = 0; i < list_i.size(); i++) {
					dots[arg0].setBackgroundResource(R.drawable.guide_dot_selected);
					if (arg0 != i) {
						dots[i].setBackgroundResource(R.drawable.guide_dot_normal);
					}
				}
			}

			/** 页面滚动状态改变时 [0: 停止滚动 1: 手指拖动滚动时 2: 自动滑向目标页] */
			public void onPageScrollStateChanged(int arg0) {
				// Dragging on the last page with no page change goes DRAGGING then IDLE,
				// misScrolled is still false, and registration opens. Swiping onto the last page
				// passes through SETTLING, which sets it true, so arriving there does not leave.
				switch (arg0) {
				case ViewPager.SCROLL_STATE_IDLE:
					if (vp.getCurrentItem() == vp.getAdapter()
							.getCount() - 1 && !misScrolled) {
						startActivity();
					}
					misScrolled = true;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					misScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					misScrolled = true;
					break;
				}
			}
		});
	}

	private void initDot() {
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		if (!show_logo) {
			// INVISIBLE rather than GONE keeps the row's space in the layout.
			viewGroup.setVisibility(View.INVISIBLE);
		}
		dots = new ImageView[list_i.size()];// 圆点图片数量
		/* 循环建立圆点，圆点的顺序依据list中图片顺序 */
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				20, 20);
		layoutParams.setMargins(4, 3, 4, 3);
		for (int i = 0; i < list_i.size(); i++) {
			dot = new ImageView(this);
			dot.setLayoutParams(layoutParams);
			dots[i] = dot;
			dots[i].setTag(i);
			dots[i].setOnClickListener(onClick);
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.guide_dot_selected);
				// 默认选中第一张图片
			} else {
				dots[i].setBackgroundResource(R.drawable.guide_dot_normal);
			}
			viewGroup.addView(dots[i]);
		}
	}

	/**
	 * 切换到指定页
	 */
	final void setCurView(int position) {
		vp.setCurrentItem(position);
	}

	/**
	 * 指定圆点高亮
	 */
	final void setCurDot(int positon) {
		// Only lights the chosen dot; the others are reset by onPageSelected when setCurView
		// actually changes page.
		dots[positon].setBackgroundResource(R.drawable.guide_dot_selected);
	}

	/**
	 * 返回键回退图片
	 */
	@Override
	public void onBackPressed() {
		// Back steps one page left; on the first page it closes the activity.
		if (vp.getCurrentItem() > 0 && vp.getCurrentItem() < list_i.size()) {
			vp.setCurrentItem(vp.getCurrentItem() - 1);
		} else {
			this.finish();
		}
	}

	/**
	 * Makes two folders whose paths join ImageStore's directory string with the given names,
	 * creating each only when missing or not a directory.
	 */
	class InitCacheDirTask extends AsyncTask<Void, Void, Void> {
		String vp_cache = "";
		String tip_cache = "";

		public InitCacheDirTask(String vp_cache, String tip_cache) {
			this.vp_cache = vp_cache;
			this.tip_cache = tip_cache;
		}

		@Override
		protected Void doInBackground(Void... d) {
			File cache_dir = new File(ImageStore.getDir().toString() + vp_cache);
			if (!cache_dir.exists() || !cache_dir.isDirectory()) {
				// mkdir creates only the last path level and its result is ignored.
				cache_dir.mkdir();
			}

			File cache_tip_dir = new File(ImageStore.getDir().toString()
					+ tip_cache);
			if (!cache_tip_dir.exists() || !cache_tip_dir.isDirectory()) {
				cache_tip_dir.mkdir();
			}
			return null;
		}
	}

	public void startActivity() {
		// Stopped first so a pending tick cannot call startActivity again after this one.
		stopTimer();
		startActivity(new Intent(Activity_Guide.this, Activity_Register.class));
		Activity_Guide.this.finish();
		ActivityTransition.play(ctx);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also covers leaving through the back button, when startActivity is not called.
		stopTimer();
	}

	/**
	 * 自动滚动相关函数 ：定时器相关函数：自动滚动和重置
	 */
	final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// AD_num reaches the page count only after the timer has stepped past the last page.
			// With 3 images, ticks send 1, 2 and then 3, and 3 opens registration; with none, the
			// first tick does.
			if (AD_num >= list_i.size()) {
				startActivity();
			} else {
				vp.setCurrentItem(msg.what);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reposts itself before counting, so it runs every three seconds until stopTimer removes it.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			viewHandler.postDelayed(mRunnable, 3000);// 每三秒执行一次runnable.
			AD_num++;
			// The message's what carries the new page index for the handler.
			viewHandler.sendEmptyMessage(AD_num);
		}
	};
	/**
	 * Shared by the timer runnable, the handler and onPageSelected; all of them run on the main
	 * thread.
	 */
	int AD_num = 0;
	/**
	 * Like url, fixed when the activity is created.
	 */
	String url_city_and_id = ServerConfig.baseUrl + "/api/cityids";

	/**
	 * 停止定时器
	 */
	public void stopTimer() {
		// Removes only the pending runnable; a message already sent to the handler is still
		// delivered.
		viewHandler.removeCallbacks(mRunnable);// 停止定时器
	}

	/**
	 * 获取城市名称和ID，保存到本地缓存
	 */
	class LoadCityAndIDTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			return new HttpGetClient(url_city_and_id).get();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means the request gave no body, and nothing is cached.
			if (result != null) {
				try {
					ci_list = new ArrayList<Map<String, String>>();
					JSONObject jobj = new JSONObject(result);
					// Cities are saved only when res is 1; a JSONException part-way through skips
					// the save, so the cache keeps its old contents.
					if (Integer.parseInt(jobj.getString("res")) == 1) {
						JSONArray job = jobj.getJSONArray("list");
						for (int i = 0; i < job.length(); i++) {
							ci_map = new HashMap<String, String>();
							JSONObject obj = (JSONObject) job.get(i);
							ci_map.put(CITY_ID, obj.getString(CITY_ID));
							ci_map.put(CITY_NAME_ZH,
									obj.getString(CITY_NAME_ZH));
							ci_map.put(CITY_WEL_MSG,
									obj.getString(CITY_WEL_MSG));
							ci_list.add(ci_map);
						}
						CacheDao.getInstance(ctx).saveCities(ci_list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 对比服务器版本号与本地记录，不同则删除本地图片并重新下载，相同则直接使用本地图片
	 */

	class LoadGuideDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			// Runs off the main thread and assigns the version and list_info fields that the dOk
			// callback reads later.
			String response = new HttpGetClient(url).get();
			// 服务器访问超时没有数据列表
			if (response == null) {
				return null;
			}
			try {
				JSONObject obj = new JSONObject(response);
				version = obj.getString("version");
				uSharedPreferences = PreferenceStore.getInstance();
				String preVersionString = uSharedPreferences.getString(ctx,
	    				"version.xml",
	    				"guid_vp_version");
				// The stored value sits under guid_vp_version in version.xml; when it equals the
				// server version, nothing is deleted or downloaded.
				if (!version.equals(preVersionString)) {
					/*
					 * 版本不同，清空本地图片并重新下载
					 */
					File cache_dir = new File(ImageStore.getDir().toString());
					if (cache_dir.exists()) {
						File[] f2 = cache_dir.listFiles();
						for (int j = 0; j < f2.length; j++) {
							f2[j].delete();
						}
					}
					JSONArray job = obj.getJSONArray("images");
					list_info = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < job.length(); i++) {
						JSONObject obj_i = (JSONObject) job.get(i);
						list_item_map = new HashMap<String, Object>();
						String image_path = obj_i.getString(IMAGE);
						// The local file name is the last path segment, so "a/b/c.jpg" is stored
						// as "c.jpg".
						String[] image_para = image_path.split("/");
						String detail = obj_i.getString(DETAIL);
						list_item_map.put(IMAGE, image_path);
						list_item_map.put(DETAIL, detail);
						list_item_map.put(NAME, image_para[image_para.length - 1]);
						list_info.add(list_item_map);
					}
					for (int i = 0; i < list_info.size(); i++) {
						m = i;
						String image_name = (String) list_info.get(i).get(NAME);
						if (!new File(ImageStore.getDir().toString(), image_name)
								.exists()
								|| BitmapFactory.decodeFile(ImageStore.getDir()
										.toString() + image_name) == null) {
							System.out.println("开始下载："
									+ list_info.get(m)
											.get(NAME) + ":"
									+ list_info.get(m)
											.get(IMAGE));
							// dOk is passed so the server version can be recorded once a download
							// reports completion.
							ImageStore.download(dOk,
									(String) list_info.get(m).get(IMAGE),
									(String) list_info.get(m).get(NAME));
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Returns the last parsed version, or null when nothing was parsed; onPostExecute
			// ignores it.
			return version;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Writes the server version on the first completion callback; later callbacks find it equal
	 * and write nothing, so the next launch with the same version skips the download.
	 */
	DownloadOK dOk = new DownloadOK() {
		@Override
		public void dowloadok() {
			uSharedPreferences = PreferenceStore.getInstance();
			String preVersionString = uSharedPreferences.getString(ctx,
    				"version.xml",
    				"guid_vp_version");
			// 如果还存在版本不匹配服务器上传图片情况
			if (!version.equals(preVersionString)) {
				uSharedPreferences.putString(ctx,
	    				"version.xml",
	    				"guid_vp_version", version);
			}
		}
	};

	public interface DownloadOK {
		public void dowloadok();
	}

	public Location loc = null;

	private LocationManager manager = null;
	private final int Location_Code = 10002;

	/**
	 * Location counts as available if either the GPS or the network provider is enabled.
	 */
	private void CheckLocation() {
		if (manager == null) {
			manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		// 判断GPS或网络定位是否开启，如果没有则提示开启
		boolean gps_enabled = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gps_enabled) { // 如果GPS不可用
			gps_enabled = manager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		if (gps_enabled) {// 定位可用
			getFromGps();
		} else { // 定位不可用
			// Not cancelable, so the user must choose; "ignore" calls getFromGps directly, and
			// "settings" reaches it through onActivityResult.
			new AlertDialog.Builder(ctx)
					.setTitle("提示：")
					.setMessage("打开GPS设置，可获取准确位置信息！（设置完成后点击‘返回’键返回应用）")
					.setCancelable(false)
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								// 跳转到手机原生设置页面
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// Location_Code routes the return from settings to getFromGps,
								// whatever the user changed there.
								startActivityForResult(intent, Location_Code);
							} catch (Exception e) {
								Toast.makeText(ctx, "GPS开启失败，请手动开启",
										Toast.LENGTH_SHORT).show();
							}
						}
					})
					.setNegativeButton("忽略",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									getFromGps();
								}
							}).create().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Location_Code:
			getFromGps();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取GPS定位信息
	 */
	final void getFromGps() {
		loc = LocationHelper.getLocation(manager, app, ctx, 0);
		if (loc != null) { // 定位成功
			app.setLat(loc.getLatitude());
			app.setLon(loc.getLongitude());
			/** 获取地址信息 */
			new AddressResolver(ctx, app, app.getUser_id(), app.getLat() + "",
					app.getLon() + "", app.getCity_id(),
					new AddressResolver.AddressCallback() {
						@Override
						public void getLocalName(String country_name,
								String city_id, String city_name) {
							Preferences_loca = getSharedPreferences(
									"location.xml",
									Context.MODE_PRIVATE);
							sPreferences = getSharedPreferences(
									user_id_xml, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sPreferences.edit();
							editor.putString(
									"COUNTRY_NAME",
									country_name);
							editor.putString("LAT",
									app.getLat() + "");
							editor.putString("LON",
									app.getLon() + "");
							editor.putString("CITY_ID",
									city_id);
							editor.putString("CITY_NAME",
									city_name);
							editor.putLong("TIME",
									System.currentTimeMillis());
							editor.commit();
							app.setCountry_name(country_name);
							app.setCity_name(city_name);
							// A match with the Chinese name for Germany selects the de URL set;
							// any other country restores the defaults. These are static fields, so
							// every later reader sees the change.
							if (country_name.equals("德国")) {
								ServerConfig.baseUrl = ServerConfig.deBaseUrl;
								ServerConfig.lufUrl = ServerConfig.deUrl;
								ServerConfig.gerUrl = ServerConfig.deUrl;
							} else {
								ServerConfig.baseUrl = ServerConfig.defaultBaseUrl;
								ServerConfig.lufUrl = ServerConfig.defaultLufUrl;
								ServerConfig.gerUrl = ServerConfig.defaultGerUrl;
							}
						}
					}).execute();

		} else { // 定位失败
			Toast.makeText(ctx, "定位失败", Toast.LENGTH_SHORT).show();
			// Falls back to city id "0" when no location is obtained.
			app.setCity_id("0"); // 未找到定位城市,默认城市ID
		}
		btn_pass.setEnabled(true);
		// Both tasks start whether or not a location was found.
		new LoadGuideDataTask().execute();
		new LoadCityAndIDTask().execute();
	}

	/**
	 * Makes a blocking geocoding request, takes country and city from fixed component indices 5
	 * and 3 of the first result, and only prints the city.
	 */
	void upLocation(String lat, String lon) {
			String url_g = "http://maps.google.cn/maps/api/geocode/json?latlng="
					+ lat
					+ ","
					+ lon + "&sensor=true&language=zh-CN";
			String result = new HttpGetClient(url_g).get();
			JSONObject jo, jo1;
			JSONArray ja;
			if (result != null && result.length() > 0) {
				try {
					jo = new JSONObject(result);
					if (jo.getString("status").equals("OK")) {
						jo1 = jo.getJSONArray("results").getJSONObject(0);
						ja = jo1.getJSONArray("address_components");
						String country_name = ja.getJSONObject(5).getString(
								"long_name");
						String city_name = ja.getJSONObject(3).getString(
								"long_name");
						System.out.println("城市名称：" + city_name);
					} else if (jo.getString("status").equals("ZERO_RESULTS")) {
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	}
}
