// Stand-in for the WeChat SDK (com.tencent.mm.sdk, outside library); WXAPIFactory says which WeChat app is here.
// Sign-in request and answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		// the code the app's server exchanges for the user (here the account's union id)
		public String code;
		public String state;
	}
}
