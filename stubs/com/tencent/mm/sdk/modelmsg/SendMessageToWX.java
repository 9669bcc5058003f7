// Stand-in for the WeChat SDK (com.tencent.mm.sdk, outside library); WXAPIFactory says which WeChat app is here.
// Share request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		// chat with a friend
		public static final int WXSceneSession = 0;
		// moments
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
