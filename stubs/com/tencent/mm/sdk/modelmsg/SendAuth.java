// Stand-in for the WeChat SDK (com.tencent.mm.sdk, outside library): no WeChat app is here.
// Sign-in request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}
}
