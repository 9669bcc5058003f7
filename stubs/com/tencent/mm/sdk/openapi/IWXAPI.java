// Stand-in for the WeChat SDK (com.tencent.mm.sdk, outside library): no WeChat app is here.
// The calls the app makes on the WeChat API.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Hands the request to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);
}
