// Stand-in for the Weibo SDK (com.sina.weibo.sdk, outside library): no Weibo app is here.
// The calls the app makes on the Weibo share API.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboShareException;

public interface IWeiboShareAPI {

	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	/** Hands a Weibo answer in intent to handler; false when intent holds none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	/** True when the Weibo app can share; otherwise throws. */
	boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException;

	boolean registerApp();

	/** Hands the request to Weibo; false when it could not be sent. */
	boolean sendRequest(BaseRequest request);
}
