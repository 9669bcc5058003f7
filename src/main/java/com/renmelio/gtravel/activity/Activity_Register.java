/*
 * Runs the entry screen that either logs a stored user back in or offers a WeChat sign-in, then
 * opens the next screen by region. onCreate registers startLoginInterface with MyApplication and
 * calls reInitUI. reInitUI reads the "res" flag and the stored id from ID.xml. With flag "1" and
 * an id, it shows the spinner, takes the region from the app's country name or from the device
 * location (CheckLocation, getFromGps, AddressResolver), and calls load() to run LoginTask.
 * loginInterface gets the result: success saves the returned profile and line and calls
 * startNextScreen, while failure offers retries before falling back to the WeChat button.
 */
package com.renmelio.gtravel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.config.WxApiFactory;
import com.renmelio.gtravel.interfaces.LoginCallback;
import com.renmelio.gtravel.interfaces.StartLoginCallback;
import com.renmelio.gtravel.task.AddressResolver;
import com.renmelio.gtravel.task.LoginTask;
import com.renmelio.gtravel.util.ActivityTransition;
import com.renmelio.gtravel.util.LocationHelper;
import com.renmelio.gtravel.util.PreferenceStore;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Activity_Register extends BaseActivity {
	private IWXAPI wx_api;// 微信第三方登录
	SharedPreferences sPreferences;// 登录信息SharedPreferences
	SharedPreferences Preferences_loca;// 地址信息SharedPreferences
	SharedPreferences.Editor editor;// SharedPreferences 编辑
	String user_id_xml = "ID.xml";// SharedPreferences 名称
	String register_state = "rs";
	/**
	 * Key that reInitUI reads as the stored login id; an empty value sends the screen to the
	 * WeChat button.
	 */
	String user_id_key = "id";
	String msg_err = "err";
	/**
	 * Key of the login flag in ID.xml: reInitUI treats "1" together with a non-empty id as logged
	 * in and reads a missing flag as "0"; loginInterface writes "0" after the third failed login.
	 */
	String res_="res";
	String type="";
	
	Context ctx;
	MyApplication app;
	Intent intent;
	Bundle bundle;
	Map<String, String> map;
	PreferenceStore uPreferences;
	
	/**
	 * Click timestamps in milliseconds; onClick_last_time is shared by both buttons, so an
	 * accepted click blocks clicks on either button for the next 2000 ms.
	 */
	double onClick_time=0;
	double onClick_last_time=0;
	double start_upload_time=0;
	double upload_time=3000;
	int tag=0;
	/**
	 * Region choice read by startNextScreen: "1" opens Main_Activity and "2" opens
	 * Activity_In_Germany; reInitUI and getFromGps set it before load().
	 */
	String default_tag="1";
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onClick_time = System.currentTimeMillis();
			switch (v.getId()) {
			// Hides the WeChat button and starts the spinner before sending the request; if WeChat
			// is missing, sendWeixin reports state 0, whose reInitUI call restores the buttons.
			case R.id.wx_load:
				if (onClick_time - onClick_last_time > 2000) {
					tag = 0;
					onClick_last_time = onClick_time;
					btn.setVisibility(View.GONE);
					waiting.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(ctx,
							R.anim.loading_animation);
					waiting.startAnimation(animation);
					sendWeixin();
				}
				break;
			// Retry after a failed login: reInitUI re-reads ID.xml and, while the flag is still
			// "1" with an id, runs the region check and the login again.
			case R.id.upload:
				if (onClick_time - onClick_last_time > 2000) {
					tag = 1;
					onClick_last_time = onClick_time;
					upload.setVisibility(View.GONE);
					waiting.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(ctx,
							R.anim.loading_animation);
					waiting.startAnimation(animation);
					reInitUI();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Failed logins since the last success; loginInterface shows the retry button while it is
	 * below 2 and resets it to 0 on success.
	 */
	int load_num = 0;
	
	
	/**
	 * Credentials passed to LoginTask; id is refreshed from ID.xml on each reInitUI, and token is
	 * not assigned anywhere in this class.
	 */
	String id = "";
	String token = "";

	ImageView waiting;
	TextView btn;
	TextView upload;

	/**
	 * Login-flow states delivered through MyApplication, and called directly by sendWeixin: 1
	 * re-runs reInitUI, 0 also shows msg as a toast, 2 hides both buttons and starts the spinner
	 * unless it is already shown, 3 stops it and shows only the WeChat button.
	 */
	StartLoginCallback startLoginInterface = new StartLoginCallback() {

		@Override
		public void startLogin(int state, String msg) {
			if (state == 1) {
				reInitUI();
			} else if (state == 0) {
				Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
				reInitUI();
			} else if (state == 2) {
				btn.setVisibility(View.GONE);
				upload.setVisibility(View.GONE);
				if(waiting!=null && !waiting.isShown()){
					waiting.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(ctx,
							R.anim.loading_animation);
					waiting.startAnimation(animation);
				}
			} else if (state == 3) {
				if(waiting!=null && waiting.isShown()){
					waiting.clearAnimation();
					waiting.setVisibility(View.GONE);
				}
				btn.setVisibility(View.VISIBLE);
				upload.setVisibility(View.GONE);
			}
		}
	};
	LoginCallback loginInterface = new LoginCallback() {

		@Override
		public void loginState(int state, String msg) {
			if (state == 1) {
				try {
					// Opened before parsing so that the catch block can still write to it when msg
					// is not valid JSON.
					sPreferences = getSharedPreferences(user_id_xml, Context.MODE_PRIVATE);
					JSONObject jsonobj = new JSONObject(msg);
					editor = sPreferences.edit();
					// The profile fields share one commit; a missing key throws before that
					// commit, so in that case none of them are saved.
					editor.putString("user_id", jsonobj.getString("user_id"));

					editor.putString("city", jsonobj.getString("city"));

					editor.putString("head_image",
							jsonobj.getString("head_image"));
					editor.putString("nick_name",
							jsonobj.getString("nick_name"));


					editor.putString("province",
							jsonobj.getString("province"));



					editor.putString("sex", jsonobj.getString("sex"));


					editor.putString("union_id",
							jsonobj.getString("union_id"));


					editor.putString("wechat_id",
							jsonobj.getString("wechat_id"));
					editor.commit();

					// The line object is committed separately, so a response without it keeps the
					// profile saved above while the catch clears the four line fields.
					JSONObject line= jsonobj.getJSONObject("line");
					editor = sPreferences.edit();
					editor.putString("line_id",line.getString("line_id"));
					editor.putString("title",line.getString("title"));
					editor.putString("description",line.getString("description"));
					editor.putString("detail", line.getString("detail"));
					editor.commit();

				} catch (JSONException e) {
					e.printStackTrace();
					editor = sPreferences.edit();
					editor.putString("line_id","");
					editor.putString("title","");
					editor.putString("description","");
					editor.putString("detail","");
					editor.commit();
				}
				// Success moves on even when parsing failed, using whatever ID.xml then holds.
				load_num=0;
				startNextScreen();

			} else if (state == 0) {
				Toast.makeText(Activity_Register.this, "登录失败！",
						Toast.LENGTH_SHORT).show();
				if(waiting!=null && waiting.isShown()){
					waiting.clearAnimation();
					waiting.setVisibility(View.GONE);
				}
				// Trace: the first failure raises load_num from 0 to 1 and the second from 1 to 2,
				// each showing the retry button; the third finds 2, shows the WeChat button and
				// sets the flag to "0", so the next reInitUI skips auto-login.
				if(load_num==2){
					btn.setVisibility(View.VISIBLE);
					Map<String,String>map=new HashMap<String,String>();	
					map.put(res_, "0");
					uPreferences.saveValues(ctx,user_id_xml,map);
				}else{
					load_num++;
					upload.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * The views must be bound and the callback registered before reInitUI, which uses btn, upload,
	 * waiting and app at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_layout);
		ctx = this;

		//注册XML 储存
		uPreferences=PreferenceStore.getInstance();
		type = uPreferences.getString(this,user_id_xml,res_);
		
		app = (MyApplication) getApplication();
		app.setStartLoginInterface(startLoginInterface);
		waiting = (ImageView) findViewById(R.id.waiting);

		wx_api = WxApiFactory.create(this);// 获取微信SDK Api
		btn = (TextView) findViewById(R.id.wx_load);
		btn.setOnClickListener(ocl);
		upload = (TextView) findViewById(R.id.upload);
		upload.setOnClickListener(ocl);
		reInitUI();

	}

	/**
	 * Asks WeChat for an authorization with the snsapi_userinfo scope; no reply is handled in this
	 * class. If WeChat is not installed or does not support the API, this is reported as state 0
	 * through startLoginInterface.
	 */
	public void sendWeixin() {
		wx_api.registerApp(WxApiFactory.APP_ID);
		// 判断是否存在微信, 判断微信版本是否支持API: without them the request goes nowhere
		if (!wx_api.isWXAppInstalled() || !wx_api.isWXAppSupportAPI()) {
			startLoginInterface.startLogin(0, "未安装微信");
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo";
		wx_api.sendReq(req);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Chooses between auto-login and sign-in from ID.xml. A country name of "中国" or "德国" already
	 * held by MyApplication skips the location lookup, and any other value, empty included, goes
	 * through CheckLocation. This branch leaves ServerConfig unchanged, so load() uses the current
	 * apiUrl.
	 */
	public void reInitUI() {
		sPreferences = getSharedPreferences(user_id_xml, Context.MODE_PRIVATE);
		type = sPreferences.getString(res_, "0");
		id = sPreferences.getString(user_id_key, "");
		if(type.equals("1")&&!id.equals("")){
			btn.setVisibility(View.GONE);
			upload.setVisibility(View.GONE);
			if(waiting!=null && !waiting.isShown()){
				waiting.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.loading_animation);
				waiting.startAnimation(animation);
			}
			if(!app.getCountry_name().equals("")&&(app.getCountry_name().equals("中国")||app.getCountry_name()
					.equals("德国"))){
				default_tag=app.getCountry_name().equals("德国")?"2":"1";
				load();
			}else{
				CheckLocation();
			}

		}else{
			if(waiting!=null && waiting.isShown()){
				waiting.clearAnimation();
				waiting.setVisibility(View.GONE);
			}
			btn.setVisibility(View.VISIBLE);
			upload.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies the saved profile and line fields from ID.xml into MyApplication, using empty strings
	 * for missing keys, so the next screen reads them from the app object; the bundle carries
	 * "default" set to "0".
	 */
	public void startNextScreen() {
		sPreferences = getSharedPreferences(user_id_xml, Context.MODE_PRIVATE);
		app.setUser_id(sPreferences.getString("user_id", ""));
		app.setNick_name(sPreferences.getString("nick_name", ""));
		app.setHead_url(sPreferences.getString("head_image", ""));
		app.setLine_id(sPreferences.getString("line_id", ""));
		app.setLine_title(sPreferences.getString("title", ""));
		app.setLine_description(sPreferences.getString("description", ""));
		app.setLine_detail(sPreferences.getString("detail", ""));

		intent = new Intent();
		bundle = new Bundle();
		bundle.putString("default", "0");
		intent.putExtra("bundle", bundle);

		// default_tag is "2" when the country (known in reInitUI or found by getFromGps) is "德国",
		// else "1". Any other value leaves the intent without a target class.
		if (default_tag.equals("1")) {

			intent.setClass(ctx, Main_Activity.class);

		} else if (default_tag.equals("2")) {

			intent.setClass(ctx, Activity_In_Germany.class);

		}
		startActivity(intent);
		// The spinner cleanup and the transition below still run on this finishing instance.
		finish();
		if(waiting!=null && waiting.isShown()){
			waiting.clearAnimation();
			waiting.setVisibility(View.GONE);
		}
		ActivityTransition.play(ctx);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private LocationManager manager = null;
	public Location loc = null;
	/**
	 * Request code that onActivityResult matches when the user returns from the location settings
	 * screen.
	 */
	private final int Location_Code = 10002;

	/**
	 * The result code is not checked: any return from the settings screen goes on to getFromGps.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case Location_Code:
				getFromGps();
				break;
		}
	}

	/**
	 * Gets the LocationManager once and shows a non-cancelable prompt only when both the GPS and
	 * network providers are off. Pressing "设置" opens the location settings for a result, while
	 * "忽略" or an enabled provider goes straight to getFromGps.
	 */
	private void CheckLocation() {
		// 得到地址
		if (manager == null)
			manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);// 判断GPS可用

		// Short-circuits: when GPS is on, network is true without querying the network provider,
		// so the dialog appears only when both are off.
		boolean network = gps
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);// 判断网络可用
		if (!gps && !network) {// 两个均不可用，弹出提示框可去设置
			new AlertDialog.Builder(ctx)
					.setTitle("提示：")
					.setMessage("打开GPS设置，可获取准确位置信息！（设置完成后点击‘返回’键返回应用）")
					.setCancelable(false)
					.setPositiveButton("设置",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									try {
										startActivityForResult(
												new Intent(
														android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
												Location_Code);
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

		} else {
			getFromGps();
		}

	}

	/**
	 * Reads a location through LocationHelper and, when one is found, stores it in MyApplication
	 * and resolves it to country and city in the background. The callback picks the region, points
	 * ServerConfig at the matching server and calls load(). With no location, the city id becomes
	 * "0" and login runs for region "1" with the current URLs.
	 */
	final void getFromGps() {
		loc = LocationHelper.getLocation(manager, app, ctx, 1);
		if (loc != null) {
			app.setLat(loc.getLatitude());
			app.setLon(loc.getLongitude());

			new AddressResolver(ctx, app, app.getUser_id(),String.valueOf(app.getLat()), String.valueOf(app.getLon()),
					app.getCity_id(), new AddressResolver.AddressCallback() {

				@Override
				public void getLocalName(String country_name,
										 String city_id, String city_name) {
					//保存地址信息到 XML
					Preferences_loca=getSharedPreferences("location.xml",Context.MODE_PRIVATE);
					SharedPreferences.Editor edit=sPreferences.edit();
					edit.putString("COUNTRY_NAME", country_name);
					edit.putString("LAT",String.valueOf(app.getLat()));
					edit.putString("LON",String.valueOf(app.getLon()));
					edit.putString("CITY_ID",city_id);
					edit.putString("CITY_NAME",city_name);
					// Records when this location was saved, in epoch milliseconds.
					edit.putLong("TIME",System.currentTimeMillis());
					edit.commit();
					//保存app中。
					app.setCountry_name(country_name);
					app.setCity_name(city_name);
					// URLs are switched before load() because the login address is built from
					// ServerConfig.apiUrl when load() runs.
					if(country_name.equals("德国")){
						default_tag="2";
						ServerConfig.apiUrl=ServerConfig.deApiUrl;
						ServerConfig.imageUrl=ServerConfig.deImageUrl;
						ServerConfig.shareUrl=ServerConfig.deImageUrl;
						load();
					}else{
						ServerConfig.apiUrl=ServerConfig.cnApiUrl;
						ServerConfig.imageUrl=ServerConfig.cnImageUrl;
						ServerConfig.shareUrl=ServerConfig.cnShareUrl;
						default_tag="1";
						load();
					}

				}
			}).execute();
		} else {
			app.setCity_id("0");
			default_tag="1";
			load();
		}
	}

	/**
	 * The address is read from ServerConfig.apiUrl at call time, and the result goes to
	 * loginInterface.
	 */
	void load(){
		new LoginTask(this, ServerConfig.apiUrl+"/api/login", id,
				token, loginInterface).execute();
	}




}
