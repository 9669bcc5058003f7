package com.renmelio.gtravel.config;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Creates the WeChat API object with the app id that Activity_Register registers.
 */
public class WxApiFactory {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public static IWXAPI create(Context context) {
		// true asks the SDK to check the app's signature.
		return WXAPIFactory.createWXAPI(context, APP_ID, true);
	}
}
