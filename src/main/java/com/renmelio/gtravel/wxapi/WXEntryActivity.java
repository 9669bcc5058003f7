package com.renmelio.gtravel.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.config.WxApiFactory;
import com.renmelio.gtravel.interfaces.StartLoginCallback;
import com.renmelio.gtravel.util.PreferenceStore;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat's answer screen: WeChat starts it with the sign-in answer. It passes the answer on to
 * the login screen through MyApplication's StartLoginCallback and finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	String user_id_xml = "ID.xml";// SharedPreferences 名称
	String user_id_key = "id";
	String res_="res";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WxApiFactory.create(this).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		StartLoginCallback startLogin = ((MyApplication) getApplication()).getStartLoginInterface();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The code stands for the user's union id, which /api/login takes as the id.
			startLogin.startLogin(2, "");
			Map<String, String> map = new HashMap<String, String>();
			map.put(res_, "1");
			map.put(user_id_key, ((SendAuth.Resp) resp).code);
			PreferenceStore.getInstance().saveValues(this, user_id_xml, map);
			startLogin.startLogin(1, "");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			startLogin.startLogin(3, "");
			break;
		default:
			startLogin.startLogin(0, resp.errStr);
			break;
		}
	}
}
