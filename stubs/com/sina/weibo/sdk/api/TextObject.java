// Stand-in for the Weibo SDK (com.sina.weibo.sdk, outside library): no Weibo app is here.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

	public String text;
}
