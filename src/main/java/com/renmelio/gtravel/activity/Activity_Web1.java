/*
 * Shows a server web page in a WebView, taking its start URL and title from the "bundle" extra
 * according to its numeric "type", and switching the title-bar buttons by URL prefix as each page
 * starts. Pages call back into Java through an AndroidLocal object exposed as window.android.
 * Sharing works as a chain: a popup item stores the target in Num and shows wait_dialog, then
 * initShareInfos injects script that reads the page's share fields and calls getWebPageInfos. That
 * call stores title, description and the page URL, and starts GetWebBitmap to download and shrink
 * the picture. Its onPostExecute stores shareImage and sends a webpage message through wxApi to
 * the chat or timeline scene chosen by Num.
 */
package com.renmelio.gtravel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.util.ShareState;
import com.renmelio.gtravel.view.LoadingDialog;
import com.renmelio.gtravel.view.PopupFactory;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Activity_Web1 extends BaseActivity {
	
	SwipeRefreshLayout swipeLayout;
	WebView webview;
	Bundle bundle;
	public String city_name;
	public String city_id;
	public String detail_url;
	public String thumbnail;
	String title = "";
	String url = "";
	String first_time_url = "";
	TextView title_text;
	TextView complete;
	TextView btn_title_left;
	ImageView btn_title_right;
	ImageView share_icon;
	ImageView tab_05;
	// 分享
	PopupWindow sharePopup;// 分享图片
	private LinearLayout item1;
	private LinearLayout item2;
	private LinearLayout item3;
	private LinearLayout item4;
	String Share_URL = "";
	
	public Dialog wait_dialog;
	/**
	 * Share target picked in the popup: 0 means none, and it becomes Num_weixin or
	 * Num_weixin_friends before the script round trip; GetWebBitmap.onPostExecute reads it, and
	 * with 0 no message is sent.
	 */
	public int Num = 0;
	public final int Num_weixin = 1;
	public final int Num_weixin_friends = 2;
	MyApplication appl;
	Activity activity;

    private IWXAPI wxApi;
    String title_share = "分享标题";
    String description = "分享描述";
    String actionUrl = "http://www.baidu.com";
    // 默认分享标题
    String defaultText = "Webpage 默认文案";
    // 默认微博分享的url地址
    String dataUrl = "www.weibo.com";
    String dataHdUrl = "www.weibo.com";
    Bitmap shareImage = null;
    TextView tv_title;
    RelativeLayout title_rl;
    TextView bar;

	ViewPager viewPager;

	TextView tab_01;
	TextView tab_02;
	TextView tab_03;
	TextView tab_04;
	
	/**
	 * Shared by the back text and the complete button; any other view id falls through the switch
	 * and does nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_title_left:
				onBackPressed();
				break;
			case R.id.complete:
				//完成,触发对Js见面的回调,提交表单
				webview.loadUrl("javascript:var form = document.getElementById('description_form').submit();"
						+"window.android.editeResult(form);");
				break;
			}

		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview1_layout);
		appl = (MyApplication)getApplication();
		bar = (TextView)findViewById(R.id.bar);
		title_rl = (RelativeLayout)findViewById(R.id.title_rl);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		initView();
	}

	@Override
	public void onBackPressed() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		//获取页面传过来的url地址
		bundle = this.getIntent().getBundleExtra("bundle");
		// The "type" value is read as text and parsed, so a missing bundle or type throws here;
		// type values without a case (4, 8, 9 and others) leave url empty and city_name null.
		switch (Integer.parseInt(bundle.get("type").toString())) {
		case 0:
			city_name = bundle.getString("title");
			url = bundle.getString("url");
			break;
		case 1:
			city_name = bundle.getString("title");
			url = bundle.getString("url");
			break;
		case 2:
			city_id = bundle.getString("city_id");
			city_name = bundle.getString("name");
			detail_url = bundle.getString("detail");
			url = detail_url;
			thumbnail = bundle.getString("thumbnail");
			break;
		case 3:
			city_name = bundle.getString("title");
			url = bundle.getString("url");
			// The user id is appended as a further query parameter, e.g. a url ending "?p=1" with
			// user id 42 becomes "?p=1&userid=42", so the passed url is expected to carry a query
			// already.
			url += ("&userid="+appl.getUser_id());
			break;
		case 5:
			url = bundle.getString("url");
			break;

		case 6:
			url = bundle.getString("url");
			city_name = bundle.getString("title");
			break;
		case 7:
			url = bundle.getString("url");
			city_name = bundle.getString("title");
			break;
		case 10:
			city_name = bundle.getString("title");
			url = bundle.getString("url");
			detail_url = bundle.getString("url");
			break;
		}

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(city_name);

		btn_title_left = (TextView) findViewById(R.id.btn_title_left);
		btn_title_left.setOnClickListener(clickListener);

		btn_title_right = (ImageView) findViewById(R.id.btn_title_right);
		share_icon = (ImageView) findViewById(R.id.share_icon);
		complete = (TextView)findViewById(R.id.complete);
		complete.setOnClickListener(clickListener);
		/**
		 * 网页显示
		 */
		webview = (WebView) findViewById(R.id.web_view);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// The refresh listener is empty; the spinner is driven only by onProgressChanged below.
		swipeLayout.setRefreshing(false);
		swipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {

					}
				});
		// 设置刷新时动画的颜色，可以设置4个
		swipeLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);

		// 启用支持javascript
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		//添加可以调用Java方法的对象
		webview.addJavascriptInterface(new AndroidLocal(), "android");

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel")) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("takephotos")) {

					Intent intent = new Intent(Activity_Web1.this,
							Activity_Photo_Choose_Type.class);
					startActivity(intent);

				} else if (url.startsWith(ServerConfig.baseUrl + "/profiles") && !url.startsWith(ServerConfig.baseUrl + "/profiles/edit/")) {
					view.loadUrl(url);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Share_URL = url;

				//更改样式
				if (url.startsWith(ServerConfig.baseUrl + "/city/detail")) {
					title_text.setText(city_name);
					share_icon.setVisibility(View.GONE);
					btn_title_right.setVisibility(View.VISIBLE);
					complete.setVisibility(View.GONE);
				} else if (url.startsWith(ServerConfig.baseUrl + "/image_screen")||url.startsWith(ServerConfig.baseUrl + "/line/detail/sys")) {
					title_text.setText(city_name);
					btn_title_right.setVisibility(View.GONE);
					share_icon.setVisibility(View.VISIBLE);
					complete.setVisibility(View.GONE);
				} else if (url.startsWith(ServerConfig.baseUrl + "/profiles/edit")||url.startsWith(ServerConfig.baseUrl + "/profiles/desc")||url.startsWith(ServerConfig.baseUrl + "/profiles/area/")){
					btn_title_right.setVisibility(View.GONE);
					share_icon.setVisibility(View.GONE);
					title_text.setText("编辑");
					complete.setVisibility(View.VISIBLE);
				} else {
					title_text.setText(city_name);
					btn_title_right.setVisibility(View.GONE);
					share_icon.setVisibility(View.GONE);
					complete.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Profile pages other than the city, edit, desc and area sub-paths clear history
				// when they finish, e.g. a page under "/profiles/5" clears it while
				// "/profiles/edit/5" keeps it, so back from such a page leaves the activity.
				if (url.startsWith(ServerConfig.baseUrl + "/profiles")&& !url.startsWith(ServerConfig.baseUrl + "/profiles/city/") && !url.startsWith(ServerConfig.baseUrl + "/profiles/edit/") && !url.startsWith(ServerConfig.baseUrl + "/profiles/desc/")&& !url.startsWith(ServerConfig.baseUrl + "/profiles/area/")) {
					view.clearHistory();
					
				}
				
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any progress below 100 shows the spinner once; reaching 100 hides it.
				if (newProgress == 100) {
					swipeLayout.setRefreshing(false);
				} else {

					if (!swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(true);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
			}

		});
		// Loading starts only after both clients are set, so the first page already gets the URL
		// routing and title-bar handling.
		webview.loadUrl(url);
		// 分享dialog
		initPopuView();
		wait_dialog = LoadingDialog.create(this);
	}

	/**
	 * 调用javascript方法,获取相关html信息
	 */
	public void initShareInfos(){
		// The page must hold elements with ids show_title, show_desc and show_pic whose values are
		// handed to getWebPageInfos through the bridge.
		webview.loadUrl("javascript:var share_title = document.getElementById('show_title').value;"
				+"var share_desc = document.getElementById('show_desc').value;"
				+"var share_pic = document.getElementById('show_pic').value;"
				+"window.android.getWebPageInfos(share_title,share_desc,share_pic);");
	}

	public void initPopuView() {
		sharePopup = PopupFactory
				.create(this);
		item1 = (LinearLayout) sharePopup.getContentView().findViewById(
				R.id.first_item);
		// The first item only closes the popup and starts no share.
		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopup.dismiss();
			}
		});
		
		item2 = (LinearLayout) sharePopup.getContentView().findViewById(
				R.id.second_item);
		item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopup.dismiss();
				if (!wait_dialog.isShowing()) {
					wait_dialog.show();
				}
				// Num is set before the script runs because the result arrives later in
				// GetWebBitmap; this item leads to flag 1 (timeline) and the third item to flag 0
				// (chat).
				Num = Num_weixin;
				//将图片分享给朋友圈
				initShareInfos();
			}
		});
		item3 = (LinearLayout) sharePopup.getContentView().findViewById(
				R.id.third_item);
		item3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopup.dismiss();
				if (!wait_dialog.isShowing()) {
					wait_dialog.show();
				}
				Num = Num_weixin_friends;
				//将图片分享给微信好友
				initShareInfos();
			}
		});

		share_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!sharePopup.isShowing()) {
					// The popup drops below the icon shifted 10 px right and by the difference of
					// the two tops vertically, e.g. title_rl top 0 and icon top 20 gives a y
					// offset of -20.
					sharePopup.showAsDropDown(share_icon,
							10, title_rl.getTop()
									- share_icon.getTop());
				} else {
					sharePopup.dismiss();
				}
			}
		});
	}

	/**
	 * 支持网页分享
	 * @param flag 0为微信好友,其他为朋友圈
	 */
	public void shareToWeChatCirclr(int flag) {
		// Records 1 in ShareState.shareType before the request is sent.
		ShareState.shareType = 1;
		// 将应用注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = actionUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;

		msg.setThumbImage(shareImage);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// flag 0 sends to a chat session; any other value sends to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

		wxApi.sendReq(req);

	}
	
	
	/**
	 * 从网络地址加载Bitmap
	 */
	public Bitmap getBitmap(String str) {
		// Null or empty input returns null at once; any exception from the URL, the stream or
		// decoding is printed and null is returned. The call blocks on the network, so it runs
		// from doInBackground.
		Bitmap bitmap = null;
		if (str != null && !str.equals("")) {
			try {
				URL imageUrl = new URL(str);
				InputStream is = imageUrl.openStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 判断网页地址是否属于应用自身的站点
	 */
	private boolean isAppPage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		// Only hosts are compared, ignoring case, so scheme, port and path do not matter; a URL
		// with no host gives false.
		String pageHost = Uri.parse(pageUrl).getHost();
		String baseHost = Uri.parse(ServerConfig.baseUrl).getHost();
		return pageHost != null && pageHost.equalsIgnoreCase(baseHost);
	}

	/**
	 * 获取缩微图的方法
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Quality drops by 10 from 100 while the whole-KB size is over 32, e.g. 33,700 bytes is 32
		// KB by integer division and stops the loop; at most ten steps reach quality 0.
		while (baos.toByteArray().length / 1024 > 32 && options > 0) { // 循环判断如果压缩后图片是否大于32kb,大于继续压缩,质量最低为0
			baos.reset(); // 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}
	
	/**
	 * 获取缩微图的方法
	 */
	private Bitmap getBitmap(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 200f;// 这里设置高度为200f
		float ww = 200f;// 这里设置宽度为200f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Only the larger side sets the sample size, e.g. 1000x600 gives be = 5 and 300x900 gives
		// be = 4; a square image such as 800x800 keeps be = 1.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds
		// 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		try {
			baos.close();
			isBm.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 压缩好比例大小后再进行质量压缩
		return compressImage(bitmap);
	}
	
	/**
	 * 用于加载网络图片的Aysnc
	 */
	public class GetWebBitmap extends AsyncTask<Void, Void, Bitmap> {

		String img_url = "";

		public GetWebBitmap(String img_url) {
			this.img_url = img_url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// When the download fails, the launcher icon is used instead, so a share always has a
			// thumbnail; only downloaded images go through the size and quality reduction.
			Bitmap bitmap = getBitmap(img_url);
			if (bitmap != null) {
				return getBitmap(bitmap);
			} else {
				return BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
			}
		}
		@Override
		protected void onPostExecute(Bitmap image) {
			super.onPostExecute(image);
			// The wait dialog shown by the popup item is closed here whether the picture came from
			// the network or the fallback.
			if (wait_dialog.isShowing()) {
				wait_dialog.dismiss();
			}
			shareImage = image;
			// Num is not reset after sending, so it holds the last chosen target until another
			// item is picked.
			switch (Num) {

			case Num_weixin:
				shareToWeChatCirclr(1);
				break;
			case Num_weixin_friends:
				shareToWeChatCirclr(0);
				break;
			}
		}
	}
	
	/**
	 * Android本地方法类
	 * 提供供网页调用的方法,用于从网页获取相关数据
	 */
	final class AndroidLocal {

		@JavascriptInterface
		public void getWebPageInfos(final String pageTitle,final String desc,final String pic_url){
			// 网页在桥接线程调用,WebView只能在UI线程访问
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String pageUrl = webview.getUrl();
					// Pages on another host than ServerConfig.baseUrl store nothing and start no
					// share.
					if (!isAppPage(pageUrl)) {
						return;
					}
					System.out.println("====>html="+pageTitle);
					title = pageTitle;
					// A null page title is replaced by "." so the message always carries a title.
					if(title == null){
						title = ".";
					}
					description = desc;
					// The page being shown becomes the link that shareToWeChatCirclr sends.
					actionUrl = pageUrl;
					defaultText = "";
					dataUrl = "www.weibo.com";
					dataHdUrl = "www.weibo.com";
					new GetWebBitmap(pic_url).execute();
				}
			});
		}
		
		@JavascriptInterface
		public void editeResult(String form){
			// The form value is only printed to standard output.
			System.out.println("form:"+form);
		}
	}
}
