// Stand-in for the Weibo SDK (com.sina.weibo.sdk, outside library): no Weibo app is here.
// Common type of the requests IWeiboShareAPI.sendRequest takes.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

	public String transaction;
}
