// Stand-in for the Weibo SDK (com.sina.weibo.sdk, outside library): no Weibo app is here.
// Message with one object.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	public BaseMediaObject mediaObject;
}
