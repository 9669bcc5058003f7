/*
 * Hosts one WebView screen whose starting address is built from an intent bundle, and turns link
 * clicks in the page into native actions: dialing, downloading, opening the map, comments,
 * navigation or the photo overlay. A WebViewClient intercepts each navigation. onPageStarted
 * restyles the title bar and shows or hides the share, map and done buttons by URL prefix, and
 * onPageFinished clears back history on listed pages. Sharing runs as a chain: a popup item
 * records its target in Num, injected JavaScript reads the page's share fields and calls back into
 * AndroidLocal, GetWebBitmap fetches and shrinks the thumbnail, and its onPostExecute sends to
 * WeChat or Weibo. Back closes the photo overlay, then the popup, then steps through web history
 * before finishing.
 */
package com.renmelio.gtravel.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import android.widget.Toast;

import com.lib.widget.GfView;
import com.renmelio.gtravel.R;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.util.ActivityTransition;
import com.renmelio.gtravel.util.DownloadUtil;
import com.renmelio.gtravel.util.ShareState;
import com.renmelio.gtravel.util.UriUtils;
import com.renmelio.gtravel.view.LoadingDialog;
import com.renmelio.gtravel.view.PopupFactory;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;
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

/**
 * Implements IWeiboHandler.Response so onResponse receives Weibo share results handed over from
 * onCreate or onNewIntent.
 */
public class Activity_Web extends BaseActivity implements IWeiboHandler.Response {

    /**
     * Created at the end of initView; the share items only check whether it is showing, while the
     * loading indicator the user actually sees is the loag_ani animation driven by showDialog.
     */
    public Dialog wait_dialog;
    WebView webview;
    TextView btn_title_left;
    ImageView btn_title_right;
    ImageView loag_ani;
    LinearLayout default_bg;
    Bundle bundle;
    Context ctx;
    TextView title_text;
    MyApplication appl;
    /**
     * Only entry type 2 fills city_id and thumbnail; city_name is the default title text and is
     * also passed to the map screen.
     */
    public String city_id, city_name, detail_url, thumbnail;
    /**
     * Share title, set from the page by getWebPageInfos (with a fixed fallback when empty) and
     * read by every WeChat and Weibo message builder below.
     */
    String title = "";// 标题
    /**
     * Entry address, built once in initView from the bundle. The WebViewClient callbacks use a
     * parameter of the same name, so later navigations leave this field unchanged; onBackPressed
     * and refreshWeb reload it.
     */
    String url = "";// 地址
    String first_time_url = "";
    GfView gfview;
    String Share_URL = "";// 微信分享地址
    TextView bar;
    /**
     * Share target chosen by a popup item and read in GetWebBitmap.onPostExecute: 1 sends to the
     * WeChat timeline, 2 to a WeChat chat, 3 to Weibo, and 0 sends nothing.
     */
    public int Num = 0;
    public final int Num_weixin = 1;
    public final int Num_weibo = 3;
    public final int Num_weixin_friends = 2;
    SwipeRefreshLayout swipeLayout;
    ImageView share_icon;// 分享图标
    PopupWindow sharePopup;
    RelativeLayout poopu_root, title_rl;
    TextView tv_title;// 第三方分享标题
    Animation loadingAnimation;
    TextView complete;// 完成
    ViewPager vp;
    ImageView take_pic1, tab_05, choose_pic;
    String title_share = "分享标题";
    /**
     * Defaults for the share message; getWebPageInfos overwrites description, actionUrl,
     * defaultText, dataUrl and dataHdUrl before the bitmap task sends anything.
     */
    String description = "分享描述";
    String actionUrl = "http://www.baidu.com";
    String defaultText = "Webpage 默认文案";
    String dataUrl = "www.weibo.com";
    String dataHdUrl = "www.weibo.com";
    /**
     * Thumbnail for every share message, set in GetWebBitmap.onPostExecute just before
     * dispatching: either the scaled page picture or the default drawable.
     */
    Bitmap shareImage = null;
    /**
     * Request codes for onActivityResult; the picker uses SELECT_PIC_KITKAT on KitKat and newer
     * and SELECT_PIC below it, and both are handled the same way.
     */
    private final int SELECT_PIC_KITKAT = 1;
    private final int SELECT_PIC = 0;
    private final int CROP_PICTURE = 3;
    private IWXAPI wxApi;
    TextView tab_01, tab_02, tab_03, tab_04;
    Activity activity;
    RelativeLayout invisiable_view;
    private IWeiboShareAPI mWeiboShareAPI = null;
    private LinearLayout item1, item2, item3;
    /**
     * Channel id taken from the ctypeid query parameter of city and town detail pages. It starts
     * as "0", is forwarded to the map screen, and is reused when a detail URL without it is
     * rebuilt.
     */
    String cad_id = "0";// 活动模块的id
    String last_url = "";
    /**
     * Prefix that marks an address as internal: http or https links starting with it stay in the
     * WebView, and other http or https links open in an external app.
     */
    String http_start_string = ServerConfig.baseUrl + "";
    /**
     * Set when the page reports a collection change through the collection scheme; on the next
     * Back press or refreshWeb call, the entry address is reloaded once and the flag is cleared.
     */
    boolean refresh_last_page = false;
    /**
     * Time in milliseconds of the last accepted map link, used to drop map links that arrive less
     * than one second later.
     */
    double onclick_last_map_time = 0.0;
    double onclick_map_time = 0.0;
    /**
     * Reset whenever a page starts loading; the elapsed time is printed in initView and again when
     * progress reaches 100.
     */
    double start_time = 0.0;

    /**
     * Hides the bar view below KitKat (API 19); on newer versions it stays visible and is tinted
     * together with the title bar by the theme code.
     */
    void initBar() {
        bar = (TextView) findViewById(R.id.bar);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            bar.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cityinfos_fragment_layout);
        start_time = System.currentTimeMillis();
        initBar();
        ctx = this;
        appl = (MyApplication) getApplication();
        title_rl = (RelativeLayout) findViewById(R.id.title_rl);
        // 微信
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // The Weibo API must exist before the download listener and the response check below use
        // it.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // When the Weibo app is missing, the SDK's download prompt gets a listener whose only job
        // is a toast when the user cancels.
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(ctx, R.string.weibosdk_demo_cancel_download_weibo, Toast.LENGTH_SHORT).show();
                }
            });
        }
        // On re-creation the launching intent may carry a Weibo share response; handing it over
        // routes the result to onResponse.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        // initViewGONE runs first so invisiable_view exists before onBackPressed or the takephotos
        // link touch it; initView then reads the bundle and starts the page load.
        initViewGONE();
        initView();
    }

    /**
     * Wires the photo overlay: the overlay itself and its take-photo and choose-picture buttons
     * all use the shared ocl listener.
     */
    public void initViewGONE() {
        invisiable_view = (RelativeLayout) findViewById(R.id.w_invisiable_view);
        invisiable_view.setOnClickListener(ocl);
        take_pic1 = (ImageView) findViewById(R.id.take_pic1);
        take_pic1.setOnClickListener(ocl);

        choose_pic = (ImageView) findViewById(R.id.choose_pic);
        choose_pic.setOnClickListener(ocl);
    }

    /**
     * Shared click handler for the title buttons, the photo overlay, the done button and the share
     * popup background, dispatched by view id.
     */
    View.OnClickListener ocl = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens a JPEG picker; the request code differs by API level only, and
                // onActivityResult sends both codes to the preview screen.
                case R.id.choose_pic:
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/jpeg");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        startActivityForResult(intent, SELECT_PIC_KITKAT);
                    } else {
                        startActivityForResult(intent, SELECT_PIC);
                    }
                    break;
                case R.id.take_pic1:
                    startActivity(new Intent(ctx, Activity_Take_Photo.class));
                    ActivityTransition.play(ctx);
                    break;
                case R.id.btn_title_left:
                    onBackPressed();
                    break;
                // Opens the map screen tagged "web" with the current city id, title and cad_id, so
                // the map follows the channel chosen by the last detail page.
                case R.id.btn_title_right:// 详细信息
                    Intent intent1 = new Intent();
                    bundle = new Bundle();
                    bundle.putString("tag", "web");
                    bundle.putString("title", city_name);
                    bundle.putString("city_town_id", city_id);
                    bundle.putString("cad_id", cad_id);// 活动模块的id
                    intent1.putExtra("bundle", bundle);
                    intent1.setClass(ctx, Activity_Map.class);
                    startActivity(intent1);
                    ActivityTransition.play(ctx);
                    break;
                // Submits the page's proform form through JavaScript, then calls
                // AndroidLocal.editeResult, which only prints its argument.
                case R.id.complete:
                    webview.loadUrl("javascript:var form = document.getElementById('proform').submit();window.android.editeResult(form);");
                    break;
                case R.id.w_invisiable_view:
                    // Without a current line id in the application, a tap starts the trip
                    // recorder. With one, the tap toggles the overlay, and because the tap lands
                    // on the overlay itself, which is visible, the overlay hides.
                    if (appl.getLine_id() == null || appl.getLine_id().equals("")) {
                        startActivity(Activity_Travel_Start_Recorder.class);
                        ActivityTransition.play(ctx);
                    } else {
                        if (invisiable_view.isShown()) {
                            invisiable_view.setVisibility(View.GONE);
                        } else {
                            invisiable_view.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // A tap on the popup background outside the share items closes the popup.
                case R.id.poopu_root:
                    if (sharePopup != null && sharePopup.isShowing()) {
                        sharePopup.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Each Back press handles only the first open layer: the photo overlay, then the share
        // popup, then one step of web history; the activity finishes only when there is no history
        // left.
        if (invisiable_view != null && invisiable_view.isShown()) {
            invisiable_view.setVisibility(View.GONE);
        } else if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        } else {
            if (webview.canGoBack()) {
                webview.goBack();
                String url_temp = webview.getUrl();
                // Re-applies the title-bar theme after stepping back, chosen from the url field.
                // The first suffix, and the itinerary list under /14 when city_name is the
                // flight-booking title, get the branded colours and drawables; the second suffix
                // gets a fixed title on red; anything else gets white text with city_name on red.
                // The same four-way choice appears in initView and onPageStarted, so keep all
                // three in step.
                if (url.endsWith("lufthansagroup")) {
                    title_text.setTextColor(getResources().getColor(R.color.luf_text_color));
                    title_text.setText("汉莎航空");
                    btn_title_left.setTextColor(getResources().getColor(R.color.luf_text_color));
                    bar.setBackgroundResource(R.drawable.luf_bar_up);
                    findViewById(R.id.title_rl).setBackgroundResource(R.drawable.luf_bar_donw);
                    btn_title_left.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.channel_luf_mg_btn_back), null, null, null);
                } else if (url.startsWith(ServerConfig.baseUrl + "/tools/itinerary_list/" + "14") && city_name.equals("机票预订")) {
                    title_text.setTextColor(getResources().getColor(R.color.luf_text_color));
                    title_text.setText(city_name);
                    btn_title_left.setTextColor(getResources().getColor(R.color.luf_text_color));
                    bar.setBackgroundResource(R.drawable.luf_bar_up);
                    findViewById(R.id.title_rl).setBackgroundResource(R.drawable.luf_bar_donw);
                    btn_title_left.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.channel_luf_mg_btn_back), null, null, null);
                } else if (url.endsWith("germany-travel")) {
                    title_text.setTextColor(Color.parseColor("#ffffff"));
                    title_text.setText("德国旅游局");
                    btn_title_left.setTextColor(Color.parseColor("#ffffff"));
                    bar.setBackgroundColor(Color.parseColor("#cc0001"));
                    findViewById(R.id.title_rl).setBackgroundColor(Color.parseColor("#cc0001"));
                    btn_title_left.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.channel_mg_btn_back), null, null, null);
                } else {
                    title_text.setTextColor(Color.parseColor("#ffffff"));
                    title_text.setText(city_name);
                    btn_title_left.setTextColor(Color.parseColor("#ffffff"));
                    bar.setBackgroundColor(Color.parseColor("#cc0001"));
                    findViewById(R.id.title_rl).setBackgroundColor(Color.parseColor("#cc0001"));
                    btn_title_left.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.channel_mg_btn_back), null, null, null);
                }
                // After a collection change, the entry page is reloaded if its address is one of
                // the listed detail, screen, shopping-list or profile pages. Because && binds
                // tighter than ||, the three exclusions only narrow the /profiles/ prefix.
                // clearHistory after loadUrl makes Back from the reloaded page finish the
                // activity.
                if (refresh_last_page && (url.startsWith(ServerConfig.baseUrl + "/city/detail")//
                        || url.startsWith(ServerConfig.baseUrl + "/great_town")//
                        || url.startsWith(ServerConfig.baseUrl + "/image_screen")//
                        || url.startsWith(ServerConfig.baseUrl + "/line/detail/sys")//
                        || url.startsWith(ServerConfig.baseUrl + "/line/detail/user/")//
                        || url.startsWith(ServerConfig.baseUrl + "/tools/shopping_list")//
                        || url.startsWith(ServerConfig.baseUrl + "/profiles/") && !url.startsWith(ServerConfig.baseUrl + "/profiles/desc")//
                        && !url.startsWith(ServerConfig.baseUrl + "/profiles/area/")//
                        && !url.startsWith(ServerConfig.baseUrl + "/profiles/tags")//
                )) {
                    webview.loadUrl(url);
                    webview.clearHistory();
                    refresh_last_page = false;
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化页面
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initView() {
        // The bundle and its "type" entry are required; type selects how the starting address is
        // built below.
        bundle = getIntent().getBundleExtra("bundle");
        int type = Integer.parseInt(bundle.get("type").toString());
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Pull-to-refresh is disabled; the refresh listener set later only stops the spinner.
        swipeLayout.setEnabled(false);

        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
        // 根据入口类型拼接页面地址
        switch (type) {

            case 3:
                city_name = bundle.getString("title");
                url = bundle.getString("url");
                url += "&userid=" + appl.getUser_id();
                break;
            case 1:
                city_name = bundle.getString("title");
                url = bundle.getString("url");
                url = url + "?userid=" + appl.getUser_id();
                break;
            case 11:
                city_name = bundle.getString("title");
                url = bundle.getString("url");
                break;
            case 0:
                city_name = bundle.getString("title");
                url = bundle.getString("url");
                break;
            case 5:
                url = bundle.getString("url");
                break;
            case 7:
                city_name = bundle.getString("title");
                url = bundle.getString("url");
                break;
            case 61:
                city_name = bundle.getString("title");
                url = bundle.getString("url");
                url = url + "/" + appl.getUser_id() + "?userid=" + appl.getUser_id();
                break;
            case 10:
                city_name = bundle.getString("title");
                detail_url = bundle.getString("url");
                url = detail_url + "?userid=" + appl.getUser_id();
                break;
            // Type 2 reads different keys (city_id, name, detail, thumbnail) and keeps the bare
            // detail address in detail_url.
            case 2:
                city_id = bundle.getString("city_id");
                city_name = bundle.getString("name");
                detail_url = bundle.getString("detail");
                url = detail_url + "?userid=" + appl.getUser_id();
                thumbnail = bundle.getString("thumbnail");
                break;
            case 6:
                city_name = bundle.getString("title");
                url = bundle.getString("url");
                url = url + "?userid=" + appl.getUser_id();
                break;
            default:
                break;
        }

        title_text = (TextView) findViewById(R.id.title_text);
        btn_title_left = (TextView) findViewById(R.id.btn_title_left);

        // Initial theme from the entry address, with the same four-way choice as in onBackPressed
        // and onPageStarted.
        if (url.endsWith("lufthansagroup")) {
            title_text.setTextColor(getResources().getColor(R.color.luf_text_color));
            title_text.setText("汉莎航空");
            btn_title_left.setTextColor(getResources().getColor(R.color.luf_text_color));
            bar.setBackgroundResource(R.drawable.luf_bar_up);
            findViewById(R.id.title_rl).setBackgroundResource(R.drawable.luf_bar_donw);
            btn_title_left.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.channel_luf_mg_btn_back), null, null, null);
        } else if (url.startsWith(ServerConfig.baseUrl + "/tools/itinerary_list/" + "14") && city_name.equals("机票预订")) {
            title_text.setTextColor(getResources().getColor(R.color.luf_text_color));
            title_text.setText(city_name);
            btn_title_left.setTextColor(getResources().getColor(R.color.luf_text_color));
            bar.setBackgroundResource(R.drawable.luf_bar_up);
            findViewById(R.id.title_rl).setBackgroundResource(R.drawable.luf_bar_donw);
            btn_title_left.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.channel_luf_mg_btn_back), null, null, null);
        } else if (url.endsWith("germany-travel")) {
            title_text.setTextColor(Color.parseColor("#ffffff"));
            title_text.setText("德国旅游局");
            btn_title_left.setTextColor(Color.parseColor("#ffffff"));
            bar.setBackgroundColor(Color.parseColor("#cc0001"));
            findViewById(R.id.title_rl).setBackgroundColor(Color.parseColor("#cc0001"));
            btn_title_left.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.channel_mg_btn_back), null, null, null);
        } else {
            title_text.setTextColor(Color.parseColor("#ffffff"));
            title_text.setText(city_name);
            btn_title_left.setTextColor(Color.parseColor("#ffffff"));
            bar.setBackgroundColor(Color.parseColor("#cc0001"));
            findViewById(R.id.title_rl).setBackgroundColor(Color.parseColor("#cc0001"));
            btn_title_left.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.channel_mg_btn_back), null, null, null);
        }

        loag_ani = (ImageView) findViewById(R.id.loag_ani);
        default_bg = (LinearLayout) findViewById(R.id.default_bg);
        // Overwrites the title set above with city_name, so the fixed titles of the two suffix
        // cases disappear until onPageStarted applies them again.
        title_text.setText(city_name);
        btn_title_left.setOnClickListener(ocl);
        btn_title_right = (ImageView) findViewById(R.id.btn_title_right);
        btn_title_right.setOnClickListener(ocl);
        share_icon = (ImageView) findViewById(R.id.share_icon);
        complete = (TextView) findViewById(R.id.complete);
        complete.setOnClickListener(ocl);

        webview = (WebView) findViewById(R.id.web_view);

        // Below KitKat, images are held back until onPageFinished turns automatic loading on, so
        // the first page's text can render before its pictures are fetched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webview.getSettings().setLoadsImagesAutomatically(false);
        }

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                swipeLayout.setRefreshing(false);
            }
        });

        // All four spinner colours use the same resource.
        swipeLayout.setColorScheme(//
                R.color.alph,//
                R.color.alph,//
                R.color.alph,//
                R.color.alph//
        );

        // JavaScript is needed for the injected share and form scripts and for the "android"
        // bridge registered below.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultFontSize(16);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setSupportZoom(true); // 支持缩放
        webview.getSettings().setBuiltInZoomControls(false); // 不使用内置缩放控件
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setLoadWithOverviewMode(true);
        // Exposes AndroidLocal to page scripts as window.android; only its @JavascriptInterface
        // methods can be called from the page.
        webview.addJavascriptInterface(new AndroidLocal(), "android");

        // shouldOverrideUrlLoading always returns true, so the WebView never follows a link on its
        // own. Custom schemes become native actions, and web addresses are either loaded
        // explicitly with view.loadUrl or sent to an external app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel links open the dialer with the number filled in, without placing the call.
                if (url.startsWith("tel")) {
                    Intent intent_call = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent_call);
                } else if (url.startsWith("download")) {
                    // Takes the text between the first and second '=' of the query and prefixes
                    // the server base; the extension is the last dot-separated piece. For example,
                    // "download?p=/img/a.jpg" gives base + "/img/a.jpg" and extension "jpg".
                    String pic_url = ServerConfig.baseUrl + url.split("\\?")[1].split("=")[1];
                    String[] download_pic = pic_url.split("\\.");
                    String pic_end = download_pic[download_pic.length - 1];
                    new DownloadTask(pic_url, pic_end).execute();
                } else if (url.startsWith("takephotos")) {
                    if (!invisiable_view.isShown()) {
                        invisiable_view.setVisibility(View.VISIBLE);
                    } else {
                        invisiable_view.setVisibility(View.GONE);
                    }
                } else if (url.startsWith("personalcenter")) {
                    appl.setLine_id("");
                    appl.setLine_title("");
                    appl.setLine_description("");
                    appl.setLine_detail("");
                    if (null != appl.getDeLine()) {
                        appl.getDeLine().deleteComplate();
                    }
                    finish();
                } else if (url.startsWith(ServerConfig.baseUrl + "/profiles") && !url.startsWith(ServerConfig.baseUrl + "/profiles/edit/")) {// web界面
                    view.loadUrl(url);
                } else if (url.startsWith(ServerConfig.baseUrl + "/comments/")) {
                    // Copies each query pair into a fresh bundle for the comments screen. A pair
                    // splits into key and value only when it holds exactly one '='; otherwise, as
                    // with "a" or "a=b=c", the first piece is stored with an empty value.
                    String[] infos = url.split("\\?")[1].split("\\&");
                    bundle = new Bundle();
                    for (int i = 0; i < infos.length; i++) {
                        String str = infos[i];
                        String[] info = str.split("\\=");
                        if (info.length == 2) {
                            bundle.putString(info[0], info[1]);
                        } else {
                            bundle.putString(info[0], "");
                        }
                    }
                    Intent intent_comments = new Intent();
                    intent_comments.putExtra("bundle", bundle);
                    intent_comments.setClass(Activity_Web.this, Activity_Comments.class);
                    startActivity(intent_comments);
                } else if (url.startsWith("collection://?res=1")) {
                    refresh_last_page = true;
                    if (null != appl.getCollect()) {
                        appl.getCollect().result();
                    }
                } else if (url.startsWith("locationmap")) {
                    // Debounces map links: the last accepted time is updated only on acceptance,
                    // so links at 5000 and 5600 ms open the map once. The piece after the first
                    // '=' is passed as line_user_id; a link with no '=' shows a toast saying there
                    // is no data.
                    onclick_map_time = System.currentTimeMillis();
                    if (onclick_map_time - onclick_last_map_time > 1000) {
                        onclick_last_map_time = onclick_map_time;
                        Intent intent_map = new Intent();
                        bundle = new Bundle();
                        String[] str = url.split("=");
                        if (str.length > 1) {
                            String shareUrl = str[1];
                            bundle.putString("tag", "map");
                            bundle.putString("title", city_name);
                            bundle.putString("line_user_id", shareUrl);
                            intent_map.putExtra("bundle", bundle);
                            intent_map.setClass(ctx, Activity_Map.class);
                            startActivity(intent_map);
                            ActivityTransition.play(ctx);
                        } else {
                            Toast.makeText(ctx, "没有分享数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (url.startsWith("navigation")) {
                    // Navigation runs only while the application's country name equals the fixed
                    // country string; otherwise a toast explains the restriction.
                    if (!appl.getCountry_name().equals("德国")) {
                        Toast.makeText(ctx, "在德国才能使用", Toast.LENGTH_SHORT).show();
                    } else {
                        // Coordinates default to "0" and are read from the longitude and latitude
                        // query keys. The navigation screen opens only when neither value is still
                        // "0", so a coordinate given as exactly "0" counts as missing.
                        String longitude = "0", latitude = "0";
                        String[] info0 = url.split("\\?");

                        if (info0.length > 1) {
                            String[] info1 = info0[1].split("\\&");
                            for (int i = 0; i < info1.length; i++) {
                                String str = info1[i];
                                String[] info2 = str.split("=");
                                if (info2[0].equals("longitude")) {
                                    longitude = info1[i].split("=")[1];
                                } else if (info2[0].equals("latitude")) {
                                    latitude = info1[i].split("=")[1];
                                }
                            }
                        }
                        if (!latitude.equals("0") && !longitude.equals("0")) {
                            Intent intent_navigation = new Intent();
                            bundle = new Bundle();
                            bundle.putString("lat_", latitude);
                            bundle.putString("lon_", longitude);
                            intent_navigation.putExtra("data", bundle);
                            intent_navigation.setClass(ctx, Activity_Map_Navigation.class);
                            startActivity(intent_navigation);
                            ActivityTransition.play(ctx);
                        }
                    }

                } else if (url.startsWith(ServerConfig.baseUrl + "/city/detail") || url.startsWith(ServerConfig.baseUrl + "/great_town")) {//
                    // City and town detail links: each ctypeid value is saved in cad_id. If any
                    // query piece lacks '=', the address becomes path +
                    // "?userid=<user>&ctypeid=<cad_id>", and with no query at all "?userid=<user>"
                    // is appended. For example, ".../city/detail/4?ctypeid=2" loads unchanged and
                    // sets cad_id to "2".
                    String[] info = url.split("\\?");
                    if (info.length > 1) {
                        String[] temp = info[1].split("\\&");
                        for (int i = 0; i < temp.length; i++) {
                            String[] temp2 = temp[i].split("=");
                            if (temp2[0].equals("ctypeid")) {
                                cad_id = temp2[1];
                            }
                            if (temp2.length == 1) {// 聚合频道url没有ctypeid情况处理
                                url = info[0] + "?userid=" + appl.getUser_id() + "&ctypeid=" + cad_id;
                            }
                        }
                    } else {
                        url += "?userid=" + appl.getUser_id();
                    }
                    view.loadUrl(url);
                } else {
                    // Other http or https links stay in the WebView only when they start with the
                    // server prefix and otherwise open externally; addresses with any other scheme
                    // are loaded in place.
                    if (url.startsWith("http://") || url.startsWith("https://")) { // 内部链接用webview，外部链接用浏览器
                        if (url.startsWith(http_start_string)) {// 判断是否是内部链接
                            view.loadUrl(url);
                        } else {
                            start_out_link(url);
                        }
                    } else {
                        view.loadUrl(url);
                    }
                }
                // Records the handled address, including a rewritten detail address.
                last_url = url;
                return true;
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                // Runs for every page load, including loads started by loadUrl. It restarts the
                // loading animation, then sets the title, share icon, map button and done button
                // by URL prefix, and finally applies the colour theme.
                super.onPageStarted(view, url, favicon);
                start_time = System.currentTimeMillis();
                showDialog();
                // Repeats the ctypeid parsing so that cad_id also follows loads that bypass
                // shouldOverrideUrlLoading, such as direct loadUrl calls and back navigation; the
                // rewritten url here only affects the checks below.
                if (url.startsWith(ServerConfig.baseUrl + "/city/detail") || url.startsWith(ServerConfig.baseUrl + "/great_town")) {
                    String[] info = url.split("\\?");
                    if (info.length > 1) {
                        String[] temp = info[1].split("\\&");
                        for (int i = 0; i < temp.length; i++) {
                            String[] temp2 = temp[i].split("=");
                            if (temp2[0].equals("ctypeid")) {
                                cad_id = temp2[1];
                            }
                            if (temp2.length == 1) {// 聚合频道url没有ctypeid情况处理
                                url = info[0] + "?userid=" + appl.getUser_id() + "&ctypeid=" + cad_id;
                            }
                        }
                    } else {
                        url += "?userid=" + appl.getUser_id();
                    }
                    // Detail pages show the map button, which opens the map for the current
                    // cad_id.
                    title_text.setText(city_name);
                    share_icon.setVisibility(View.GONE);
                    btn_title_right.setVisibility(View.VISIBLE);
                    complete.setVisibility(View.GONE);
                } else if (url.startsWith(ServerConfig.baseUrl + "/profiles/coupons")) {
                    title_text.setText(city_name);
                    btn_title_right.setVisibility(View.GONE);
                    share_icon.setVisibility(View.GONE);
                    complete.setVisibility(View.GONE);
                } else if (url.startsWith(ServerConfig.baseUrl + "/image_screen")//
                        || url.startsWith(ServerConfig.baseUrl + "/line/detail/sys")//
                        || url.startsWith(ServerConfig.baseUrl + "/coupons")//
                ) {
                    title_text.setText(city_name);
                    btn_title_right.setVisibility(View.GONE);
                    share_icon.setVisibility(View.VISIBLE);
                    complete.setVisibility(View.GONE);
                    // xiugai
                } else if (url.startsWith(ServerConfig.baseUrl + "/profiles/edit")//
                        && !url.startsWith(ServerConfig.baseUrl + "/profiles/desc")//
                        && !url.startsWith(ServerConfig.baseUrl + "/profiles/area/")//
                        && !url.startsWith(ServerConfig.baseUrl + "/profiles/tags/")) {
                    // Catches every /profiles/edit page and hides the done button. Its exclusions
                    // can never match an edit address, so the next branch is reached only by desc,
                    // area and tags pages, which show the done button.
                    btn_title_right.setVisibility(View.GONE);
                    share_icon.setVisibility(View.GONE);
                    title_text.setText("编辑");
                    complete.setVisibility(View.GONE);
                } else if (url.startsWith(ServerConfig.baseUrl + "/profiles/edit")//
                        || url.startsWith(ServerConfig.baseUrl + "/profiles/desc")//
                        || url.startsWith(ServerConfig.baseUrl + "/profiles/area/")//
                        || url.startsWith(ServerConfig.baseUrl + "/profiles/tags/")) {
                    btn_title_right.setVisibility(View.GONE);
                    share_icon.setVisibility(View.GONE);
                    title_text.setText("编辑");
                    complete.setVisibility(View.VISIBLE);
                } else if (url.startsWith(ServerConfig.baseUrl + "/line/detail/user/") //
                        || url.startsWith(ServerConfig.baseUrl + "/profiles/")//
                        && !url.startsWith(ServerConfig.baseUrl + "/profiles/desc")//
                        && !url.startsWith(ServerConfig.baseUrl + "/profiles/area/")//
                        && !url.startsWith(ServerConfig.baseUrl + "/profiles/tags")) {
                    // User line pages and the remaining /profiles/ pages show the share icon;
                    // since && binds tighter than ||, the exclusions only narrow the /profiles/
                    // prefix. The coupons profile page is caught earlier and gets no share icon.
                    btn_title_right.setVisibility(View.GONE);
                    share_icon.setVisibility(View.VISIBLE);
                    title_text.setText(city_name);
                    complete.setVisibility(View.GONE);
                } else {
                    title_text.setText(city_name);
                    btn_title_right.setVisibility(View.GONE);
                    share_icon.setVisibility(View.GONE);
                    complete.setVisibility(View.GONE);
                }
                // Same theme choice as in initView and onBackPressed, but based on the address
                // being loaded.
                if (url.endsWith("lufthansagroup")) {
                    title_text.setTextColor(getResources().getColor(R.color.luf_text_color));
                    title_text.setText("汉莎航空");
                    btn_title_left.setTextColor(getResources().getColor(R.color.luf_text_color));
                    bar.setBackgroundResource(R.drawable.luf_bar_up);
                    findViewById(R.id.title_rl).setBackgroundResource(R.drawable.luf_bar_donw);
                    btn_title_left.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.channel_luf_mg_btn_back), null, null, null);
                } else if (url.startsWith(ServerConfig.baseUrl + "/tools/itinerary_list/" + "14") && city_name.equals("机票预订")) {
                    title_text.setTextColor(getResources().getColor(R.color.luf_text_color));
                    title_text.setText(city_name);
                    btn_title_left.setTextColor(getResources().getColor(R.color.luf_text_color));
                    bar.setBackgroundResource(R.drawable.luf_bar_up);
                    findViewById(R.id.title_rl).setBackgroundResource(R.drawable.luf_bar_donw);
                    btn_title_left.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.channel_luf_mg_btn_back), null, null, null);
                } else if (url.endsWith("germany-travel")) {
                    title_text.setTextColor(Color.parseColor("#ffffff"));
                    title_text.setText("德国旅游局");
                    btn_title_left.setTextColor(Color.parseColor("#ffffff"));
                    bar.setBackgroundColor(Color.parseColor("#cc0001"));
                    findViewById(R.id.title_rl).setBackgroundColor(Color.parseColor("#cc0001"));
                    btn_title_left.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.channel_mg_btn_back), null, null, null);
                } else {
                    title_text.setTextColor(Color.parseColor("#ffffff"));
                    title_text.setText(city_name);
                    btn_title_left.setTextColor(Color.parseColor("#ffffff"));
                    bar.setBackgroundColor(Color.parseColor("#cc0001"));
                    findViewById(R.id.title_rl).setBackgroundColor(Color.parseColor("#cc0001"));
                    btn_title_left.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.channel_mg_btn_back), null, null, null);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clears history when one of the listed pages finishes loading, so Back from it
                // finishes the activity instead of returning to earlier pages; the profile
                // exclusions bind only to the first /profiles prefix.
                if (url.startsWith(ServerConfig.baseUrl + "/profiles") && !url.startsWith(ServerConfig.baseUrl + "/profiles/city/") && !url.startsWith(ServerConfig.baseUrl + "/profiles/edit/")
                        && !url.startsWith(ServerConfig.baseUrl + "/profiles/desc/") && !url.startsWith(ServerConfig.baseUrl + "/profiles/area/") && !url.startsWith(ServerConfig.baseUrl + "/profiles/tags/")
                        && !url.startsWith(ServerConfig.baseUrl + "/image_screen/sys")//
                        || url.startsWith(ServerConfig.baseUrl + "/city/detail") || url.startsWith(ServerConfig.baseUrl + "/great_town") || url.startsWith(ServerConfig.baseUrl + "/line/detail/sys")
                        || url.startsWith(ServerConfig.baseUrl + "/line/detail/user/")//
                        || url.startsWith(ServerConfig.baseUrl + "/collects")) {
                    view.clearHistory();
                }
                // Below KitKat this turns image loading on after the first finished page; on newer
                // versions it is already on.
                if (!webview.getSettings().getLoadsImagesAutomatically()) {
                    webview.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 percent, prints the load time; whenever the loading animation is visible,
                // it stops and hides the animation and the placeholder background and shows the
                // WebView.
                if (newProgress == 100) {
                    System.out.println("加载页面时间：" + (System.currentTimeMillis() - start_time));
                    if (loag_ani.isShown()) {
                        default_bg.setVisibility(View.GONE);
                        loag_ani.clearAnimation();
                        loag_ani.setVisibility(View.GONE);
                        webview.setVisibility(View.VISIBLE);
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

        // Internal, null or empty addresses are loaded in the WebView; any other address is handed
        // to an external app.
        if (url.startsWith(http_start_string) || url == null || url.equals("")) {
            System.out.println("初始化webview时间：" + (System.currentTimeMillis() - start_time));
            webview.loadUrl(url);
        } else {
            start_out_link(url);
        }

        // The share popup and wait_dialog are created only after the first load starts, and the
        // share taps rely on both existing.
        initPopuView();
        wait_dialog = LoadingDialog.create(this);
    }

    /**
     * 通用获取方法的标题，描述，图片地址
     */
    public void initShareInfos() {
        // Reads the values of the page inputs with ids show_title, show_desc and show_pic and
        // passes them to AndroidLocal.getWebPageInfos, which continues the share chain. If any of
        // those inputs is missing, the script stops before the callback and no share is sent.
        webview.loadUrl("javascript:var share_title = document.getElementById('show_title').value;var share_desc = document.getElementById('show_desc').value;var share_pic = document.getElementById('show_pic').value;window.android.getWebPageInfos(share_title,share_desc,share_pic);");

    }

    /**
     * Builds the share popup once. Each of the three items dismisses it, starts the loading
     * animation, records its target in Num and asks the page for share data.
     */
    public void initPopuView() {
        sharePopup = PopupFactory.create(this);
        poopu_root = (RelativeLayout) sharePopup.getContentView().findViewById(R.id.poopu_root);
        poopu_root.setOnClickListener(ocl);
        item1 = (LinearLayout) sharePopup.getContentView().findViewById(R.id.first_item);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                if (!wait_dialog.isShowing()) {
                    showDialog();
                }
                // Num is set before the page is queried because GetWebBitmap.onPostExecute reads
                // it only after the asynchronous page callback and the image fetch.
                Num = Num_weibo;
                initShareInfos();
            }
        });
        item2 = (LinearLayout) sharePopup.getContentView().findViewById(R.id.second_item);
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                if (!wait_dialog.isShowing()) {
                    showDialog();
                }
                Num = Num_weixin;
                initShareInfos();

            }
        });
        item3 = (LinearLayout) sharePopup.getContentView().findViewById(R.id.third_item);
        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
                if (!wait_dialog.isShowing()) {
                    showDialog();
                }
                Num = Num_weixin_friends;
                initShareInfos();
            }
        });
        // The share icon toggles the popup, anchored at the bottom centre of the view with id po.
        share_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sharePopup.isShowing()) {
                    sharePopup.showAtLocation((View) findViewById(R.id.po), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    sharePopup.dismiss();
                }
            }
        });
    }

    /**
     * Normal_Share 微博
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Weibo returns share results to this activity as a new intent; passing the intent on
        // delivers the result to onResponse.
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * to wechat 微信分享
     */
    public void shareToWeChatCirclr(int flag) {
        // Records the share type in the shared ShareState, registers with WeChat and sends a
        // webpage message built from actionUrl, title, description and shareImage.
        ShareState.shareType = 1;
        wxApi.registerApp("YOUR_WX_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = actionUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;// 标题
        msg.description = description;// 描述
        msg.setThumbImage(shareImage);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // flag 0 targets a chat session and any other value targets the timeline; GetWebBitmap
        // passes 1 for Num_weixin and 0 for Num_weixin_friends.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * Bitmap
     */
    public Bitmap getBitmap(String url) {
        // Downloads and decodes a picture over the network, blocking the calling thread; a null or
        // empty address, a failed connection or undecodable data all yield null, which
        // GetWebBitmap replaces with the default share picture.
        Bitmap bitmap = null;
        if (url != null && !url.equals("")) {
            try {
                URL u = new URL(url);
                InputStream inputStream = u.openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private Bitmap compressImage(Bitmap bitmap) {
        // Lowers JPEG quality in steps of 10 from 100 until the size in whole KB is at most 32 or
        // quality reaches 0, so there are at most ten re-encodings. For example, a 90 KB encoding
        // is retried at 90, 80 and so on, stopping at the first result under 33 KB (33792 bytes).
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        while (baos.toByteArray().length / 1024 > 32 && options > 0) { // 循环判断如果压缩后图片是否大于32kb,大于继续压缩,质量最低为0
            baos.reset(); // 重置baos即清空baos
            options -= 10;// 每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos); // 这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    private Bitmap getBitmap(Bitmap src_bitmap) {
        // Re-encodes the bitmap as JPEG, reads only its bounds, picks an integer sample size from
        // the longer side divided by 200, decodes at that size and then quality-compresses it. For
        // example, 800×600 gives 800/200 = 4 and a 200×150 result; 150×300 gives 300/200 truncated
        // to 1, so no downscaling. A square image takes neither branch and keeps a size of 1.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap bitmap;
        src_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 只读边,不读内容
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;

        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 200;// 这里设置高度为200f
        float ww = 200;// 这里设置宽度为200f
        int be = 1; // be=1表示不缩放
        if (w > h && w > ww) {
            // 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            // 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }

        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;// 设置缩放比例
        // A fresh stream is needed because the bounds pass has already consumed the first one.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        try {
            baos.close();
            isBm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
    }

    /**
     * getWebPageInfos 页面信息（分享专用）
     */
    final class AndroidLocal {
        /**
         * Receives the page's share fields from the script injected by initShareInfos and prepares
         * every message field before the picture is fetched.
         */
        @JavascriptInterface
        public void getWebPageInfos(final String title, final String pageDesc, final String picUrl) {
            // 网页在桥接线程调用,WebView只能在UI线程访问
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("====>html=" + title);
                    // Stores the page title, falling back to a fixed title when it is null or
                    // empty, and strips <p> and </p> tags from the description.
                    Activity_Web.this.title = title;
                    if (Activity_Web.this.title == null || Activity_Web.this.title.equals("")) {
                        Activity_Web.this.title = "德国自驾购物";
                    }
                    description = pageDesc;
                    description = description.replace("<p>", "");
                    description = description.replace("</p>", "");
                    String[] split1 = webview.getUrl().split("\\?");// 分享时把userid替换为-1
                    String wx_share_url = split1[0];
                    if (split1.length > 1) {
                        wx_share_url += "?";
                        String[] spli2 = split1[1].split("&");
                        for (int i = 0; i < spli2.length; i++) {
                            String[] temp = spli2[i].split("=");
                            if (i != 0) {
                                wx_share_url += "&";
                            }
                            if (temp[0].equals("userid")) {
                                wx_share_url += "userid=-1";
                            } else {
                                wx_share_url += spli2[i];
                            }
                        }
                    }
                    // The share address becomes actionUrl for both WeChat and Weibo; sending
                    // happens later, in GetWebBitmap.onPostExecute.
                    actionUrl = wx_share_url;
                    defaultText = "";
                    dataUrl = "www.weibo.com";
                    dataHdUrl = "www.weibo.com";
                    new GetWebBitmap(picUrl).execute();
                }
            });
        }

        @JavascriptInterface
        public void editeResult(String form) {
            System.out.println("form:" + form);

        }
    }

    /**
     * show 等待框
     */
    public void showDialog() {
        // Restarts the loading animation on loag_ani, stopping a running one first, and does not
        // show wait_dialog. The animation is hidden again at 100 percent progress or when
        // GetWebBitmap finishes.
        if (loag_ani.isShown()) {
            loag_ani.clearAnimation();
            loag_ani.setVisibility(View.GONE);
        }
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        loag_ani.startAnimation(loadingAnimation);
        loag_ani.setVisibility(View.VISIBLE);
    }

    /**
     * Starts an activity by class and plays the app's transition; the overlay uses it to open the
     * trip recorder.
     */
    public void startActivity(Class c) {
        Intent intent = new Intent(this, c);
        startActivity(intent);
        ActivityTransition.play(this);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Looks for the picture first at the returned URI's path and then in the "data" extra;
            // this branch reads data without a null check.
            case CROP_PICTURE:
                Bitmap bitmap = null;
                Uri uri = data.getData();
                if (uri != null) {
                    bitmap = BitmapFactory.decodeFile(uri.getPath());
                }
                if (bitmap == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap b = (Bitmap) bundle.get("data");
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                    }
                }
                break;
            case SELECT_PIC_KITKAT:
            case SELECT_PIC:
                // A cancelled picker returns null data, which is ignored. The result counts as an
                // image when its URI contains "images" or its MIME type starts with "image/";
                // String.valueOf turns a null type into "null", which fails the check instead of
                // throwing.
                if (data != null) {
                    Uri uri_ = data.getData();
                    if (uri_.toString().contains("images") || String.valueOf(getContentResolver().getType(uri_)).startsWith("image/")) {
                        String url_image = uri_.toString();
                        if (url_image.startsWith("content://")) {
                            startPreviewPicActivity(data, UriUtils.getPath(ctx, uri_));
                        } else {
                            startPreviewPicActivity(data, uri_.getPath());
                        }
                    } else {
                        Toast.makeText(ctx, "请选择图片格式", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the picker's result intent, adding the file path and retargeting it to the preview
     * screen.
     */
    private void startPreviewPicActivity(Intent data, String file_path) {
        data.putExtra("file_path", file_path);
        data.setClass(ctx, Preview_pic_Activity.class);
        startActivity(data);
        ActivityTransition.play(ctx);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Shows a toast for success, cancel, or failure with the SDK's message; any other code is
        // ignored.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(ctx, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(ctx, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(ctx, getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG)
                        .show();
                break;
        }
    }

    private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        // Uses the multi-message request when the installed Weibo app reports API level 10351 or
        // higher and the single-message request otherwise; without API support it only shows a
        // hint. The voice flag is dropped on the single path.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            if (supportApi >= 10351) {
                sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
            } else {
                sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
            }
        } else {
            Toast.makeText(ctx, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Text and image fill their own slots, while webpage, music, video and voice share
        // mediaObject, so when several are set the last one checked wins: voice over video over
        // music over webpage.
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }
        if (hasImage) {
            weiboMessage.imageObject = getImageObj();
        }

        // 用户可以分享其它媒体资源（网页、音乐、视频、声音中的一种）
        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj();
        }
        if (hasMusic) {
            weiboMessage.mediaObject = getMusicObj();
        }
        if (hasVideo) {
            weiboMessage.mediaObject = getVideoObj();
        }
        if (hasVoice) {
            weiboMessage.mediaObject = getVoiceObj();
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }

    private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo) {

        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        // WeiboMessage has a single mediaObject, so each later flag overwrites earlier ones; with
        // the image and webpage flags set, as GetWebBitmap passes them, only the webpage is sent.
        if (hasText) {
            weiboMessage.mediaObject = getTextObj();
        }
        if (hasImage) {
            weiboMessage.mediaObject = getImageObj();
        }
        if (hasWebpage) {
            weiboMessage.mediaObject = getWebpageObj();
        }
        if (hasMusic) {
            weiboMessage.mediaObject = getMusicObj();
        }
        if (hasVideo) {
            weiboMessage.mediaObject = getVideoObj();
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }

    private TextObject getTextObj() {
        // Wraps the share title as the message text.
        TextObject textObject = new TextObject();
        textObject.text = String.format(title);
        return textObject;
    }

    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(shareImage);
        return imageObject;
    }

    private WebpageObject getWebpageObj() {
        // Each media object gets a fresh GUID as its identify value, plus the title, description,
        // thumbnail, action URL and default text from the last getWebPageInfos call.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        mediaObject.setThumbImage(shareImage);
        mediaObject.actionUrl = actionUrl;
        mediaObject.defaultText = defaultText;
        return mediaObject;
    }

    private MusicObject getMusicObj() {
        // Music, video and voice objects also carry dataUrl, dataHdUrl and a fixed duration of 10.
        MusicObject musicObject = new MusicObject();
        musicObject.identify = Utility.generateGUID();
        musicObject.title = title;
        musicObject.description = description;
        musicObject.setThumbImage(shareImage);
        musicObject.actionUrl = actionUrl;
        musicObject.dataUrl = dataUrl;
        musicObject.dataHdUrl = dataHdUrl;
        musicObject.duration = 10;
        musicObject.defaultText = defaultText;
        return musicObject;
    }

    private VideoObject getVideoObj() {
        VideoObject videoObject = new VideoObject();
        videoObject.identify = Utility.generateGUID();
        videoObject.title = title;
        videoObject.description = description;
        videoObject.setThumbImage(shareImage);
        videoObject.actionUrl = actionUrl;
        videoObject.dataUrl = dataUrl;
        videoObject.dataHdUrl = dataHdUrl;
        videoObject.duration = 10;
        videoObject.defaultText = defaultText;
        return videoObject;
    }

    private VoiceObject getVoiceObj() {
        VoiceObject voiceObject = new VoiceObject();
        voiceObject.identify = Utility.generateGUID();
        voiceObject.title = title;
        voiceObject.description = description;
        voiceObject.setThumbImage(shareImage);
        voiceObject.actionUrl = actionUrl;
        voiceObject.dataUrl = dataUrl;
        voiceObject.dataHdUrl = dataHdUrl;
        voiceObject.duration = 10;
        voiceObject.defaultText = defaultText;
        return voiceObject;
    }

    /********************* 网络任务 ********************/
    /**
     * 获得图片的任务
     */
    public class GetWebBitmap extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Picture address passed from getWebPageInfos; an empty or unreachable address ends in the
         * default share picture.
         */
        String img_url = "";

        public GetWebBitmap(String img_url) {
            this.img_url = img_url;
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            // Runs off the UI thread: downloads, scales and compresses the page picture, or
            // decodes the bundled default when the download yields null.
            Bitmap result = getBitmap(img_url);
            if (result != null) {
                result = getBitmap(result);
            } else {
                result = BitmapFactory.decodeResource(getResources(), R.drawable.default_share_pic);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Back on the UI thread: stops the loading animation started by the share item, stores
            // the thumbnail and sends to the target recorded in Num.
            if (loag_ani.isShown()) {
                loag_ani.clearAnimation();
                loag_ani.setVisibility(View.GONE);
            }
            shareImage = result;
            switch (Num) {
                case Num_weixin:
                    shareToWeChatCirclr(1);
                    break;
                case Num_weixin_friends:
                    shareToWeChatCirclr(0);
                    break;
                case Num_weibo:
                    try {
                        // checkEnvironment(true) can throw WeiboShareException, whose message is
                        // shown in a toast; when it returns true, the app registers and sends an
                        // image plus webpage message.
                        if (mWeiboShareAPI.checkEnvironment(true)) {
                            mWeiboShareAPI.registerApp();
                            sendMessage(false, true, true, false, false, false); // 分享图文消息
                        }
                    } catch (WeiboShareException e) {
                        e.printStackTrace();
                        Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 使用手机浏览器打开网页
     *
     * @param url 要打开的网页地址
     */
    void start_out_link(String url) {
        // Hands the address to whichever app handles ACTION_VIEW; null or empty addresses are
        // ignored.
        if (url != null && !url.equals("")) {
            Intent in = new Intent();
            in.setAction(Intent.ACTION_VIEW);
            in.setData(Uri.parse(url));
            startActivity(in);
        }
    }

    void refreshWeb() {
        // Same reload as the Back path: when a collection change is pending, reloads the entry
        // address, clears history and resets the flag.
        if (refresh_last_page) {
            webview.loadUrl(url);
            webview.clearHistory();
            refresh_last_page = false;
        }
    }

    /**
     * Saves a picture from the server on a background thread and announces the start and the
     * outcome with toasts.
     */
    class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        String pic_url = "";
        String pic_end = "";
        String pic_name = "";

        public DownloadTask(String pic_url, String pic_end) {
            this.pic_url = pic_url;
            this.pic_end = pic_end;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(ctx, "开始下载", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The file name is the current millisecond time plus the extension taken from the
            // link, so downloads started in different milliseconds get distinct names.
            pic_name = System.currentTimeMillis() + "";
            return DownloadUtil.download(pic_url, pic_name + "." + pic_end);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // DownloadUtil.download's boolean decides the toast; on success the toast shows the
            // download directory joined with the file name.
            if (result) {
                Toast.makeText(ctx, "下载成功，位置：" + DownloadUtil.getDownloadDir() + pic_name + "." + pic_end, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, "下载失败，请过会再试", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
