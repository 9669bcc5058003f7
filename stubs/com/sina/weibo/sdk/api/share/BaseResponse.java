// Stand-in for the Weibo SDK (com.sina.weibo.sdk, outside library): no Weibo app is here.
// Answer of a share (codes in WBConstants.ErrorCode).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
}
