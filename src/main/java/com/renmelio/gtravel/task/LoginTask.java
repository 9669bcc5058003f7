/*
 * Runs one login request on a new thread through HttpUtil.post, reduces the reply to a state and a
 * message, and hands both to the LoginCallback on the main thread.
 */
package com.renmelio.gtravel.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.interfaces.LoginCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts id and token to the login URL off the main thread, then on the main thread calls
 * loginState(1, whole answer body) when res is 1, else loginState(0, message).
 */
public class LoginTask {
	Context context;
	String url;
	String id;
	String token;
	LoginCallback callback;

	public LoginTask(Context context, String url, String id, String token,
			LoginCallback callback) {
		this.context = context;
		this.url = url;
		this.id = id;
		this.token = token;
		this.callback = callback;
	}

	public void execute() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
				params.put("token", token);
				String body = HttpUtil.post(url, params);
				int state = 0;
				String msg;
				// HttpUtil.post reports every transport or HTTP failure as "", so this branch
				// covers no network, timeouts and error statuses alike.
				if (body.equals("")) {
					msg = "网络连接失败";
				} else {
					try {
						JSONObject obj = new JSONObject(body);
						if ("1".equals(obj.optString("res"))) {
							state = 1;
							msg = body;
						} else {
							// A reply whose res is not 1 supplies its own msg, with the fixed text
							// used when msg is absent. A body that is not JSON gets the
							// parse-failure text instead.
							msg = obj.optString("msg", "登录失败");
						}
					} catch (Exception e) {
						msg = "数据解析失败";
					}
				}
				final int s = state;
				final String m = msg;
				handler.post(new Runnable() {
					public void run() {
						if (callback != null) {
							callback.loginState(s, m);
						}
					}
				});
			}
		}).start();
	}
}
