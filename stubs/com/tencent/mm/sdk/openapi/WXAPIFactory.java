// Stand-in for the WeChat SDK (com.tencent.mm.sdk, outside library) and the WeChat app on this device.
// The WeChat app here is signed in with the account (union id) in system property gtravel.wechat,
// default "union_1". A sign-in request starts the app's <package>.wxapi.WXEntryActivity with a
// success answer whose code is that account; shares are reported as failed. An empty setting means
// no WeChat app: "not installed / not supported" and every send fails.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			/** The account the WeChat app here is signed in with; "" = no WeChat app. */
			String account() {
				return System.getProperty("gtravel.wechat", "union_1");
			}

			boolean installed() {
				return !account().isEmpty();
			}

			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return installed();
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return installed();
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!installed() || !(req instanceof SendAuth.Req)) {
					return false;
				}
				String pkg = context.getPackageName();
				context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
						.putExtra("wx_errcode", BaseResp.ErrCode.ERR_OK)
						.putExtra("wx_code", account())
						.putExtra("wx_state", ((SendAuth.Req) req).state));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra("wx_errcode")) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra("wx_errcode", 0);
				resp.errStr = intent.getStringExtra("wx_errstr");
				resp.code = intent.getStringExtra("wx_code");
				resp.state = intent.getStringExtra("wx_state");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
