// Stand-in for the WeChat SDK (com.tencent.mm.sdk, outside library); WXAPIFactory says which WeChat app is here.
// The calls the app makes on the WeChat API.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Hands the request to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);

	/** Hands WeChat's answer in the intent WeChat started to handler.onResp; false when it has none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
