// Stand-in for the WeChat SDK (com.tencent.mm.sdk, outside library); WXAPIFactory says which WeChat app is here.
// Web page shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
