/*
 * Form for creating a travel line from a title and a description. Focus and text listeners swap
 * each field's hint and gravity depending on whether it is empty. The add button checks that both
 * fields are non-blank, then CreateTravelTask posts user_id, title and description to baseUrl +
 * "/api/addline". When the response has res 1, the returned line is stored in MyApplication, but
 * only if no line id is held yet. The user's profile page is then opened and this activity is
 * finished. The activity registers with AppManager in onCreate and removes itself in onDestroy.
 */
package com.renmelio.gtravel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.AppManager;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.util.WebNavigator;
import com.renmelio.gtravel.util.ActivityTransition;
import com.renmelio.gtravel.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Travel_Start_Recorder extends Activity {

	MyApplication app;
	Context context;

	TextView title_back;
	TextView iv_add;
	
	TextView bar;
	
	public EditText title;
	public EditText message;

	/**
	 * The endpoint is fixed when the field is initialized, from ServerConfig.baseUrl.
	 */
	String url = ServerConfig.baseUrl + "/api/addline";

	String travel_title = "";
	String travel_des = "";

	/**
	 * A new map is created in onPreExecute for each submit and filled in doInBackground.
	 */
	private Map<String, String> map;

	Dialog dialog;

	LinearLayout logo1;
	
	Intent intent;
	Bundle bundle;

	void initBar() {
		bar = (TextView) findViewById(R.id.bar);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			bar.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_TRANSLUCENT_STATUS exists from API 19. That is why initBar hides the bar spacer on
		// older releases.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_start_recorder_layout);
		initBar();
		context = this;
		app = (MyApplication) getApplication();
		logo1 = (LinearLayout) findViewById(R.id.logo1);
		initView();

	}

	public void initView() {
		title_back = (TextView) findViewById(R.id.title_back);
		title_back.setOnClickListener(onListener);
		iv_add = (TextView) findViewById(R.id.iv_add);
		iv_add.setOnClickListener(onListener);
		title = ((EditText) findViewById(R.id.travil_recorder_title));
		// While the field has focus, the hint is cleared. The second setGravity call replaces the
		// first, so the field ends up with CENTER_VERTICAL.
		title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					title.setHint(null);
					title.setGravity(Gravity.LEFT);
					title.setGravity(Gravity.CENTER_VERTICAL);
				} else {
					// On losing focus, the centered "标题" hint comes back only if the field is
					// empty. title_tag is the flag the text watcher keeps in step with that.
					if (title_tag) {
						title.setGravity(Gravity.CENTER);
						title.setHint("标题");
					}
				}
			}
		});
		message = ((EditText) findViewById(R.id.travil_recorder_des));
		message.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					message.setHint(null);
					message.setGravity(Gravity.LEFT);
					message.setGravity(Gravity.TOP);
				} else {
					if (msg_tag) {
						message.setGravity(Gravity.CENTER);
						message.setHint("描述文字");
					}

				}
			}

		});

		// Keeps title_tag equal to "field is empty". For example, typing "a" sets it false, and
		// deleting back to "" sets it true again. The message watcher does the same for msg_tag.
		title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					title_tag = false;
				} else {
					title_tag = true;
				}
			}
		});

		message.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					msg_tag = false;
				} else {
					msg_tag = true;
				}
			}
		});

		// A single loading dialog is created here and reused by every CreateTravelTask run.
		dialog = LoadingDialog.create(this);
	}

	Handler handler = new Handler();

	public View.OnClickListener onListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				onBackPressed();
				break;
			case R.id.iv_add:
				// trim makes a whitespace-only field count as empty. The title is checked before
				// the description, so at most one toast shows per tap.
				if (title.getText().toString().trim().equals("")) {
					Toast.makeText(Activity_Travel_Start_Recorder.this,
							"请添加线路标题", Toast.LENGTH_SHORT).show();
				} else if (message.getText().toString().trim().equals("")) {
					Toast.makeText(Activity_Travel_Start_Recorder.this,
							"请添加线路描述信息", Toast.LENGTH_SHORT).show();
				} else {
					// A new task is created on each valid tap, because an AsyncTask instance can
					// only be executed once.
					new CreateTravelTask().execute();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		finish();
		ActivityTransition.exit(this);
	}

	class CreateTravelTask extends AsyncTask<Void, Void, String> {

		/**
		 * Runs on the UI thread. It hides the keyboard, shows the dialog and copies the trimmed
		 * field text into travel_title and travel_des, so doInBackground reads only these copies
		 * and not the views.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			closeBoard();
			if (null != dialog && !dialog.isShowing()) {
				dialog.show();
			}
			map = new HashMap<String, String>();
			travel_title = title.getText().toString().trim();
			travel_des = message.getText().toString().trim();
		}

		@Override
		protected String doInBackground(Void... params) {
			map.put("user_id", app.getUser_id());
			map.put("title", travel_title);
			map.put("description", travel_des);
			// Runs off the UI thread. The string returned from HttpUtil.post becomes the result
			// argument of onPostExecute.
			return HttpUtil.post(url, map);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				// An empty or null response, or a res other than 1, shows the failure toast.
				if (null != result && !result.equals("")) {
					JSONObject obj = new JSONObject(result);
					// res is converted with toString before parsing, so a JSON number 1 and a
					// string "1" both give 1.
					int res = Integer.parseInt(obj.get("res").toString());
					if (1 == res) {
						JSONObject line = obj.getJSONObject("line");
						// An existing line id in MyApplication is kept. Only when it is null or ""
						// are the id, title, description and detail copied from the response's
						// "line" object.
						if (null == app.getLine_id() || app.getLine_id().equals("")) {
							app.setLine_id(line.getString("line_id"));
							app.setLine_title(line.getString("title"));
							app.setLine_description(line.getString("description"));
							app.setLine_detail(line.getString("detail"));
						}

						// Re-checks the id after the copy. An empty "line_id" in the response
						// therefore still ends in the failure toast.
						if (null != app.getLine_id() && !app.getLine_id().equals("")) {
							// The page title comes from MyApplication, so it may be an earlier
							// line's title and not the one just posted.
							startWebActivity(app.getLine_title(), ServerConfig.baseUrl
									+ "/profiles/" + app.getUser_id());
						} else {
							Toast.makeText(context, "创建失败,请重新尝试",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(context, "创建失败,请重新尝试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "创建失败,请重新尝试", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(context, "线路创建异常,请稍后再尝试",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	public void startWebActivity(String title, String url) {
		WebNavigator.open(6, context, title, url);
		// Finishes this screen through AppManager by class after the web page has been started.
		AppManager.getAppManager().finishActivity(Activity_Travel_Start_Recorder.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes this activity out of AppManager's tracking.
		AppManager.getAppManager().finishActivity(this);
		ActivityTransition.exit(this);
	}

	/**
	 * Both flags start true because both fields start empty. The focus listeners read them to
	 * decide whether to restore the hint.
	 */
	boolean title_tag = true;
	boolean msg_tag = true;

	/**
	 * Hides the soft keyboard using the window token of the currently focused view, so a view must
	 * hold focus when this is called.
	 */
	public void closeBoard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Opens ServerConfig.lufUrl through WebNavigator, passing 7 as the first argument and the luf
	 * string resource as the title. Btn_ger_OnClicl does the same for ger.
	 */
	public void Btn_luf_OnClicl(View v) {
		WebNavigator.open(7, this, getResources().getString(R.string.luf),
				ServerConfig.lufUrl);
	}
	
	public void Btn_ger_OnClicl(View v) {
		WebNavigator.open(7, this, getResources().getString(R.string.ger),
				ServerConfig.gerUrl);
	}
}
