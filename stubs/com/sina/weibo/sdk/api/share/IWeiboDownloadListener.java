// Stand-in for the Weibo SDK (com.sina.weibo.sdk, outside library): no Weibo app is here.
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {

	/** The user declined to download the Weibo app. */
	void onCancel();
}
