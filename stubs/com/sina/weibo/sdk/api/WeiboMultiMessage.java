// Stand-in for the Weibo SDK (com.sina.weibo.sdk, outside library): no Weibo app is here.
// Message with a text, an image and one more object.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
