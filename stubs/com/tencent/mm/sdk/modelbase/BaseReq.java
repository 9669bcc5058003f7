// Stand-in for the WeChat SDK (com.tencent.mm.sdk, outside library); WXAPIFactory says which WeChat app is here.
// Common type of the requests IWXAPI.sendReq takes.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
