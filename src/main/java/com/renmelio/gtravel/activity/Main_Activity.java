/*
 * Builds the home screen of a travel app: a looping banner carousel, a row of tips, six hot-city
 * buttons and a paged list of hot routes, all inside a scroll view wrapped by a pull-to-refresh
 * view. On start, banners and tips are first drawn from the local cache in CacheDao. AsyncTasks
 * then fetch banners, tips, cities and routes from the server, and their onPostExecute callbacks
 * parse the JSON on the UI thread and redraw the matching section. Banners and tips are rewritten
 * to the cache only when the server version differs from the one in PreferenceStore or the cache
 * is empty. A shared listview_Scrol_tag, set by the scroll listener and read by the list's touch
 * listener, decides whether the route list or its scrolling parents get the drag gestures. A
 * handler timer advances the carousel every Interval_time milliseconds until onDestroy.
 */
package com.renmelio.gtravel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.adapter.HotLineAdapter;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.config.HotLineUrlConfig;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.db.dao.CacheDao;
import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.util.ActivityTransition;
import com.renmelio.gtravel.util.BitmapHelper;
import com.renmelio.gtravel.util.HttpGetClient;
import com.renmelio.gtravel.util.ListViewHeightHelper;
import com.renmelio.gtravel.util.PreferenceStore;
import com.renmelio.gtravel.util.WebNavigator;
import com.renmelio.gtravel.view.ChildViewPager;
import com.renmelio.gtravel.view.MyScrollView;
import com.renmelio.gtravel.view.PullToRefreshView;
import com.renmelio.gtravel.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to both ends of the PullToRefreshView. The header pulls everything again, and the footer
 * pages in more routes.
 */
public class Main_Activity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	Context ctx;
	public MyApplication app; // 应用程序

	Intent intent;
	Bundle bundle;

	WindowManager wm;
	MyScrollView myScrollView;
	LinearLayout TargetLayout;
	FinalBitmap fb;

	// viewpage 接口地址
	String url = ServerConfig.baseUrl + "/api/banners";
	// 热门城市接口地址
	String hotcities_url = ServerConfig.baseUrl + "/api/cities";
	String hotline_url = HotLineUrlConfig.url; // 热门路线接口地址

	/**
	 * The carousel's current adapter position, used by the timer. initViewpage sets it by banner
	 * count, and onPageSelected syncs it after a manual swipe.
	 */
	int AD_num = 100; // viewpage 开始位置
	/**
	 * Page count reported by the PagerAdapter. Pages map onto banners modulo the banner count, so
	 * a large value lets the carousel seem endless.
	 */
	int AD_MAX = Integer.MAX_VALUE;
	/**
	 * 10 * 1000 ms: the carousel moves one page every ten seconds.
	 */
	int Interval_time = 10 * 1000; // viewpage 图片播放间隔
	// vp_item 的集合
	List<Map<String, Object>> list_i = null;
	Map<String, Object> vp_item_map = null;

	LayoutInflater inflater;

	// xlistview 加载更多的标志
	boolean hotlines_tag = false;
	/**
	 * Written by the scroll listener osl and read by oTouchListener, which decides from it who
	 * handles drags on the route list.
	 */
	public int listview_Scrol_tag = 0; // 热门路线列表滚动的标志 0表示滚动正常，1表示不能滚动
	public int sc_last_y = 0; // 滚动的位置

	Handler mHandler;
	PullToRefreshView pullToRefreshView;

	/**
	 * Start out as the cached banners and tips. getResultList and getTipsResultList check them for
	 * emptiness to decide whether server data must be stored again.
	 */
	public List<Map<String, String>> find_list_vp;
	public List<Map<String, String>> find_list_tip;
	// 记录布局的高度
	int LayoutHeight;
	// 目标布局的顶部位置
	int buyLayoutTop;
	int XListLayoutTop;
	ChildViewPager vp;

	ImageView tips_btn_01;
	ImageView tips_btn_02;
	ImageView tips_btn_03;
	ImageView tips_btn_04;
	ImageView tips_iv_btn_01;
	ImageView tips_iv_btn_02;
	ImageView tips_iv_btn_03;
	ImageView tips_iv_btn_04;
	TextView tips_tv_01;
	TextView tips_tv_02;
	TextView tips_tv_03;
	TextView tips_tv_04;
	TextView tips_iv_tv_01;
	TextView tips_iv_tv_02;
	TextView tips_iv_tv_03;
	TextView tips_iv_tv_04;
	private TextView citys_hot_more;
	private TextView line_hot_more;
	ImageView image;
	ImageView imageView;
	TextView title_left;
	public ImageView personal_center;

	LinearLayout head_inv;
	XListView vlist;
	// viewPage 点的容器
	LinearLayout viewGroup;
	// viewPage 点集合
	ImageView[] dots;
	ImageView dot;
	View viewdot;

	// 默认viewpage 图片
	ImageView vp_defalt_pic;

	// 热门路线的内容
	private HotLineAdapter hotLineAdapter;
	private List<Map<String, String>> hot_cities;
	private Map<String, String> hot_city_item;

	TextView city_hot;
	TextView line_hot;

	Button tv_1;
	Button tv_2;
	Button tv_3;
	Button tv_4;
	Button tv_5;
	Button tv_6;
	PreferenceStore uSharedPreferences;
	Map<String, String> map_hotCitie_request;

	// 当前 viewpage 的位置
	int pos = 0;

	// 按钮点击事件
	View.OnClickListener btn_onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Every button handled here, the title and personal-center icon included, does nothing
			// until the hot cities have been loaded into the application object with at least one
			// entry.
			if (app.getHot_cities() != null
					&& app.getHot_cities().size() > 0) {
				Intent intent;
				switch (v.getId()) {
				// 左侧标题
				case R.id.title_left:
					// Opens Activity_In_Germany with a bundle whose "default" value is "1".
					intent = new Intent(ctx, Activity_In_Germany.class);
					bundle = new Bundle();
					bundle.putString("default", "1");
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					// 动画切换动画
					ActivityTransition.play(ctx);
					break;
				case R.id.tv_1:
					showCityDetailInfo(0);
					break;
				case R.id.tv_2:
					showCityDetailInfo(1);
					break;
				case R.id.tv_3:
					showCityDetailInfo(2);
					break;
				case R.id.tv_4:
					showCityDetailInfo(3);
					break;
				case R.id.tv_5:
					showCityDetailInfo(4);
					break;
				case R.id.tv_6:
					showCityDetailInfo(5);
					break;
				case R.id.tips_bt_04:
				case R.id.tips_iv_bt_04:
					intent = new Intent(ctx, Activity_Tips_Class.class);
					startActivity(intent);
					// 动画切换动画
					ActivityTransition.play(ctx);
					break;
				case R.id.iv_add:
					intent = new Intent(ctx, Activity_Personal_Center.class);
					startActivity(intent);
					// 动画切换动画
					ActivityTransition.play(ctx);
					break;
				}
			}
		}
	};
	XListView.IXListViewListener ixListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
		}
	};

	/* viewpage 滚动控制代码 --start */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Reschedules itself before advancing, so the timer keeps firing every Interval_time
			// milliseconds while the activity lives. initViewpage replaces the pending one and
			// onDestroy removes it.
			viewHandler.postDelayed(mRunnable, Interval_time);
			// 定时向前滚动
			AD_num++;
			// AD_num wraps only when it reaches exactly 2. With two banners (start 0) the timer
			// goes 1, 0, 1, 0. With four banners it starts at 40 and counts 41, 42, and so on; the
			// adapter shows banner 41 % 4 = 1, then 2.
			if (AD_num == 2) {
				AD_num = 0;
			}

			// The message's what field carries the target page, and viewHandler moves the pager
			// there on the UI thread.
			viewHandler.sendEmptyMessage(AD_num);
		}
	};
	/* --------------------END-------------------------- */

	/* viewpage 滚动图片点击代码 --start */
	View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Each dot's tag is its banner index, set in initDot.
			int pos = (Integer) v.getTag();
			setCurView(pos);
			setCurDot(pos);
		}
	};
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there too. It is
	 * posted to both by mRunnable and by its own sendEmptyMessage.
	 */
	final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			vp.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}

	};
	/* --------------------END-------------------------- */
	int[] location = new int[2];
	int location2[] = new int[2];
	int m = 0;

	// 滚动事件的侦听器
	MyScrollView.OnScrollListener osl = new MyScrollView.OnScrollListener() {

		@Override
		public void onScroll(int scrollY) {

			// Kept in a public field so code outside this listener can read the last scroll
			// offset.
			sc_last_y = scrollY;
			// 监听LinearLayout的高度,以便计算listview的位置
			LayoutHeight = TargetLayout.getHeight();

			buyLayoutTop = TargetLayout.getTop();

			XListLayoutTop = vlist.getTop();

			// Once the scroll offset reaches the route list's top, tag 0 lets the list own its
			// gestures. Above it, tag 1 leaves drags to the scroll view. Both branches enable the
			// list.
			if (scrollY >= XListLayoutTop) {
				listview_Scrol_tag = 0;
				System.out.println("listview_Scrol_tag: " + listview_Scrol_tag);
				vlist.setEnabled(true);
			} else if (scrollY - LayoutHeight <= XListLayoutTop) {
				vlist.setEnabled(true);
				listview_Scrol_tag = 1;
			}

			System.out.println("listview_Scrol_tag: " + vlist.getTop());
			System.out.println("vlist.getHeight(): " + vlist.getHeight());
			System.out.println("scrollY: " + scrollY);
			// LayoutHeight is never negative, so the inner test always holds when the outer one
			// fails. Any scroll above the tips row hides head_inv.
			if (scrollY >= buyLayoutTop) {
				showSuspend();
			} else {
				if (scrollY <= buyLayoutTop + LayoutHeight) {
					removetitleview();
				}
			}
		}
	};
	// 记录具体内容
	List<Map<String, String>> list_info = null;
	Map<String, String> list_item_map = null;
	String IMAGE = "image";
	String DETAIL = "detail";
	String err = "";
	List<Map<String, String>> list;
	private Map<String, String> map;

	String tips_url = ServerConfig.baseUrl + "/api/tools";
	// 记录具体内容
	List<Map<String, String>> list_tips_info = null;
	Map<String, String> list_tips_item_map = null;
	String tips_thumbnail = "thumbnail";
	String tips_title = "title";
	String tips_detail = "detail";
	String tips_image = "image";
	String tips_err = "";
	String betwenString = "";

	Map<String, String> requestParams;

	/**
	 * Fetches the banners off the UI thread, then parses them and redraws the carousel on the UI
	 * thread. A null response is ignored.
	 */
	class loadVPData extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return new HttpGetClient(url).get();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				getResultList(result);
			}

		}
	}

	/**
	 * Same flow as loadVPData, for the tips endpoint.
	 */
	class loadTipsData extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return new HttpGetClient(tips_url).get();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				getTipsResultList(result);
			}

		}
	}

	// 热门城市异步加载
	class LoadHotCitire extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The request map is built on the UI thread and filled in doInBackground, asking for
			// the first 10 cities from index 0.
			map_hotCitie_request = new HashMap<String, String>();
		}

		@Override
		protected String doInBackground(Void... params) {
			map_hotCitie_request.put("index", "0");
			map_hotCitie_request.put("count", "10");
			return HttpUtil.post(hotcities_url, map_hotCitie_request);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				getHotCitestList(result);
			}
		}
	}

	/**
	 * Loads one page of hot routes. hotlines_tag picks between replacing the list (false) and
	 * appending to it (true). The flag is cleared only after a non-null result.
	 */
	class LoadHotlines extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// requestParams is a field shared by all LoadHotlines tasks, so overlapping loads write
			// into the same map.
			requestParams = new HashMap<String, String>();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Pagination offset is the number of lines already loaded when paging; a first load
			// (opening, header refresh, line deleted) requests page 0.
			int index = 0;
			if (hotlines_tag && list != null && list.size() > 0) {
				index = list.size();
			}

			requestParams.put("index", index + "");
			requestParams.put("count", "10");
			return HttpUtil.post(hotline_url, requestParams);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// When paging, the parsed rows are appended to the existing list. A first load
				// instead rebuilds list and gives the XListView a new adapter over it.
				if (hotlines_tag) {
					getMoreHotLinestList(result);
				} else {
					// a first page re-arms load more, which the last page had ended
					vlist.setFooterState(true, "");
					getHotLinestList(result);

					// getHotLinestList assigns a fresh ArrayList to list, so the adapter is
					// created again on that new list.
					hotLineAdapter = new HotLineAdapter(ctx, list, fb);
					vlist.setAdapter(hotLineAdapter);
					vlist.setFocusable(false);
				}

				// After a page is appended, the scroll view may intercept touches again, the
				// adapter redraws, and the XListView's loading indicators are stopped.
				if (hotlines_tag) {
					myScrollView.requestDisallowInterceptTouchEvent(false);
					hotLineAdapter.notifyDataSetChanged();
					onLoad();
				}
				hotlines_tag = false;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_activity_layout1);

		ctx = this;
		fb = BitmapHelper.create(ctx);
		wm = this.getWindowManager();
		app = ((MyApplication) this.getApplication());
		// 默认viewpage 的图片，没有数据的时候用
		vp_defalt_pic = (ImageView) findViewById(R.id.vp_defalt_pic);
		this.personal_center = (ImageView) findViewById(R.id.iv_add);
		this.personal_center.setOnClickListener(btn_onClick);
		vp = (ChildViewPager) findViewById(R.id.main_pager);
		find_list_vp = new ArrayList<Map<String, String>>();
		find_list_tip = new ArrayList<Map<String, String>>();
		// Cached data is read first so the screen is filled before any network reply arrives. The
		// empty lists above are replaced by whatever the cache returns.
		find_list_vp = CacheDao.getInstance(ctx).getBanners();
		find_list_tip = CacheDao.getInstance(ctx).queryTips();

		// initView must run before initTip, because initTip writes into the tip views it looks up.
		initView();
		initViewpage(find_list_vp);

		new loadVPData().execute();
		initTip(find_list_tip);
		new loadTipsData().execute();

		// 滚动控件
		myScrollView = (MyScrollView) findViewById(R.id.scrollView);
		// 需要监听的地方
		TargetLayout = (LinearLayout) findViewById(R.id.tips);
		// 滚动监听
		myScrollView.setOnScrollListener(osl);
		// An empty list is passed first so the buttons and the "more" link get wired.
		// LoadHotCitire later fills them with names.
		hot_cities = new ArrayList<Map<String, String>>();
		initHotCities(hot_cities);

		// 热门城市异步加载
		new LoadHotCitire().execute();
		// 热门路线的 ListView
		initHotLinesList();
		// After the user's line is deleted, the hot lines are loaded again from the first page.
		app.setDeLine(new DeletePersonLine() {
			@Override
			public void deleteComplate() {
				// Called from the application object after the user's own route is deleted.
				list.clear();
				new LoadHotlines().execute();
			}
		});

	}

	// Viewpage
	public void initViewpage(List<Map<String, String>> list) {
		// Each entry holds the inflated page view under "view" and the banner's image and link
		// under "vp_img_url" and "vp_link_url". The adapter reuses these same views for every
		// position.
		list_i = new ArrayList<Map<String, Object>>();
		list_i.clear();

		inflater = LayoutInflater.from(ctx);
		// With no banners, one placeholder page with the launcher icon and a fixed link is shown.
		// The carousel is pinned to a single page (AD_num 0, AD_MAX 1), and the default picture is
		// made visible.
		if (list == null || list.size() == 0) {
			View view1 = inflater.inflate(R.layout.activity_main_vp_item, null);
			vp_item_map = new HashMap<String, Object>();

			view1.setBackground(getResources()
					.getDrawable(R.drawable.ic_launcher));
			vp_item_map.put("view", view1);
			vp_item_map.put("vp_img_url", "");
			vp_item_map.put("vp_link_url", "http://www.baidu.com");
			list_i.add(vp_item_map);
			vp_defalt_pic.setVisibility(View.VISIBLE);
			AD_num = 0;
			AD_MAX = 1;
		} else {
			vp_defalt_pic.setVisibility(View.GONE);
			// With 2 banners the pager shows exactly 2 pages from 0. With n > 2 it starts at 10n
			// with 100n pages; for n = 4 that is position 40 of 400, and 40 % 4 = 0 opens on the
			// first banner. A single banner matches neither branch, so AD_num and AD_MAX keep
			// their earlier values, 100 and Integer.MAX_VALUE on the first call.
			if (list.size() == 2) {
				AD_num = 0;
				AD_MAX = 2;
			} else if (list.size() > 2) {
				AD_num = 10 * list.size();
				AD_MAX = 10 * list.size() * 10;
			}

			// The image is loaded asynchronously by FinalBitmap into the inflated view, and the
			// URLs are copied so taps can open them later.
			for (int i = 0; i < list.size(); i++) {
				m = i;
				View view = inflater.inflate(R.layout.activity_main_vp_item,
						null);
				vp_item_map = new HashMap<String, Object>();
				fb.display(view, list.get(m).get("vp_img_url"));
				vp_item_map.put("view", view);
				vp_item_map.put("vp_img_url", list.get(m).get("vp_img_url"));
				vp_item_map.put("vp_link_url", list.get(m).get("vp_link_url"));
				list_i.add(vp_item_map);
			}
		}

		// Dots are rebuilt from list_i, so this must follow the loop that fills it.
		initDot();
		// A new adapter is set on each call, so a server refresh replaces the cached pages
		// completely.
		vp.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			public int getCount() {
				return AD_MAX;
			}

			/**
			 * 销毁条目的方法
			 */
			public void destroyItem(View container, int position, Object object) {
			}

			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			/**
			 * 实例化条目的方法
			 */
			@Override
			public Object instantiateItem(View container, int position) {
				pos = position;
				// 防止索引越界
				View inflate = (View) list_i.get(position % list_i.size()).get(
						"view");
				// Exceptions from moving the view, such as a parent that is not a ViewPager, are
				// swallowed and the view is still returned.
				try {
					// ViewPage在初始化条目的时间，先判断一下改View 是否已经添加到窗体上了

					if (inflate.getParent() == null) {
						// 将inflate 添加到container 中去
						((ViewPager) container).addView(inflate, 0);
					} else {
						// 先从当前父控件删除当前View 。
						((ViewPager) inflate.getParent()).removeView(inflate);
						// 将View 添加到container 中去。
						((ViewPager) container).addView(inflate);
					}
				} catch (Exception e) {
				}

				return inflate;
			}
		});
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Storing the selected page makes the timer continue from where the user swiped,
				// not from the old position.
				AD_num = arg0;
				pos = arg0;
				if (list_i.size() != 0) {
					// Highlights the dot for the shown banner and clears all others. For page 41
					// with four banners, dot 1 gets viewpage_dotc and dots 0, 2 and 3 get
					// viewpage_dotn.
					int delit = arg0 % list_i.size();
					for (int i = 0; i < list_i.size(); i++) {
						dots[delit].setBackgroundResource(R.drawable.viewpage_dotc);
						if (delit != i)
							dots[i].setBackgroundResource(R.drawable.viewpage_dotn);
					}
				} else {
					return;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		vp.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

			@Override
			public void onSingleTouch() {
				// A single tap opens the current banner's link in the web screen with an empty
				// title. The page index is reduced modulo the banner count.
				startWebView("",
						(String) list_i.get(vp.getCurrentItem() % list_i.size()).get(
								"vp_link_url"));
			}

		});
		// Jumps to the starting page, then cancels any pending tick before posting a new one.
		// Repeated calls to initViewpage therefore leave one timer chain running.
		vp.setCurrentItem(AD_num);
		viewHandler.removeCallbacks(mRunnable);
		viewHandler.postDelayed(mRunnable, Interval_time);
	}

	// Tips
	public void initTip(List<Map<String, String>> list) {
		// The first 3 tips are bound, or as many as there are. list must be non-null.
		int size = list.size();
		// The screen has three data-bound tip slots. Extra tips are ignored, and a shorter list
		// leaves the remaining slots as they were.
		if (list.size() > 3) {
			size = 3;
		}
		for (int i = 0; i < size; i++) {
			final String title = list.get(i).get("title");
			String img_url_a = list.get(i).get("vp_img_url");
			final String link_url = list.get(i).get("vp_link_url");
			// Each tip is bound twice: to the tips_* views in the page and to the tips_iv_* copies
			// inside head_inv. Both open the same link.
			switch (i) {
			case 0:
				tips_tv_01.setText(title);
				// 加载图片
				fb.display(tips_btn_01, img_url_a);
				tips_btn_01.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						System.out.println(link_url);
						startWebView(title, link_url);
					}
				});
				tips_iv_tv_01.setText(title);
				// 加载图片
				fb.display(tips_iv_btn_01, img_url_a);
				tips_iv_btn_01.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						System.out.println(link_url);
						startWebView(title, link_url);
					}
				});
				break;
			case 1:
				tips_tv_02.setText(title);
				// 加载图片
				fb.display(tips_btn_02, img_url_a);
				tips_btn_02.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						System.out.println(link_url);
						startWebView(title, link_url);
					}
				});
				tips_iv_tv_02.setText(title);
				// 加载图片
				fb.display(tips_iv_btn_02, img_url_a);
				tips_iv_btn_02.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						System.out.println(link_url);
						startWebView(title, link_url);
					}
				});
				break;
			case 2:
				tips_tv_03.setText(title);
				// 加载图片
				fb.display(tips_btn_03, img_url_a);
				tips_btn_03.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						System.out.println(link_url);
						startWebView(title, link_url);
					}
				});
				tips_iv_tv_03.setText(title);
				// 加载图片
				fb.display(tips_iv_btn_03, img_url_a);
				tips_iv_btn_03.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						System.out.println(link_url);
						startWebView(title, link_url);
					}
				});
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Looks up the tip views in both rows and the pull-to-refresh view. The fourth tip slot in
	 * each row is wired to btn_onClick, which opens the full tips screen, not a single tip.
	 */
	public void initView() {
		this.title_left = (TextView) findViewById(R.id.title_left);
		this.title_left.setOnClickListener(btn_onClick);

		tips_tv_01 = (TextView) findViewById(R.id.tips_tv_01);
		tips_btn_01 = (ImageView) findViewById(R.id.tips_bt_01);
		tips_tv_02 = (TextView) findViewById(R.id.tips_tv_02);
		tips_btn_02 = (ImageView) findViewById(R.id.tips_bt_02);
		tips_tv_03 = (TextView) findViewById(R.id.tips_tv_03);
		tips_btn_03 = (ImageView) findViewById(R.id.tips_bt_03);
		tips_tv_04 = (TextView) findViewById(R.id.tips_tv_04);
		tips_btn_04 = (ImageView) findViewById(R.id.tips_bt_04);

		head_inv = (LinearLayout) findViewById(R.id.head_inv);
		tips_iv_tv_01 = (TextView) findViewById(R.id.tips_iv_tv_01);
		tips_iv_btn_01 = (ImageView) findViewById(R.id.tips_iv_bt_01);
		tips_iv_tv_02 = (TextView) findViewById(R.id.tips_iv_tv_02);
		tips_iv_btn_02 = (ImageView) findViewById(R.id.tips_iv_bt_02);
		tips_iv_tv_03 = (TextView) findViewById(R.id.tips_iv_tv_03);
		tips_iv_btn_03 = (ImageView) findViewById(R.id.tips_iv_bt_03);
		tips_iv_tv_04 = (TextView) findViewById(R.id.tips_iv_tv_04);
		tips_iv_btn_04 = (ImageView) findViewById(R.id.tips_iv_bt_04);

		tips_btn_04.setOnClickListener(btn_onClick);
		tips_iv_btn_04.setOnClickListener(btn_onClick);

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Only the header listener is registered here. RefreshActivity registers the footer
		// listener after the first header refresh.
		pullToRefreshView.setOnHeaderRefreshListener(this);

	}

	/**
	 * hot_citesList must be non-null. The "more" link is wired every time, hiding head_inv before
	 * opening the city list with tag "0".
	 */
	public void initHotCities(List<Map<String, String>> hot_citesList) {

		// 热门城市
		citys_hot_more = (TextView) findViewById(R.id.city_hot_more);
		citys_hot_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removetitleview();
				bundle = new Bundle();
				bundle.putString("tag", "0");
				ctx.startActivity(new Intent(ctx, Activity_City_List.class).putExtra("bundle", bundle));
				// 动画切换动画
				ActivityTransition.play(ctx);
			}
		});
		city_hot = (TextView) findViewById(R.id.city_hot);
		tv_1 = (Button) findViewById(R.id.tv_1);
		tv_2 = (Button) findViewById(R.id.tv_2);
		tv_3 = (Button) findViewById(R.id.tv_3);
		tv_4 = (Button) findViewById(R.id.tv_4);
		tv_5 = (Button) findViewById(R.id.tv_5);
		tv_6 = (Button) findViewById(R.id.tv_6);

		// Listeners are attached only when cities exist. Buttons past the list size keep their old
		// text, and a click on them opens nothing.
		if (hot_citesList.size() > 0) {
			// All six buttons share btn_onClick, which maps each button id to a city index from 0
			// to 5.
			tv_1.setOnClickListener(btn_onClick);
			tv_2.setOnClickListener(btn_onClick);
			tv_3.setOnClickListener(btn_onClick);
			tv_4.setOnClickListener(btn_onClick);
			tv_5.setOnClickListener(btn_onClick);
			tv_6.setOnClickListener(btn_onClick);
		}

		// Only the first six cities have buttons. Later entries fall into the default case and are
		// skipped.
		for (int i = 0; i < hot_citesList.size(); i++) {
			String name = hot_citesList.get(i).get("name");
			switch (i) {
			case 0:
				tv_1.setText(name);
				break;
			case 1:
				tv_2.setText(name);
				break;
			case 2:
				tv_3.setText(name);
				break;
			case 3:
				tv_4.setText(name);
				break;
			case 4:
				tv_5.setText(name);
				break;
			case 5:
				tv_6.setText(name);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Enables or disables taps on all six city buttons at once. getHotCitestList calls it with
	 * true after the cities arrive.
	 */
	public void init_city_clickable(boolean flg) {
		tv_1.setClickable(flg);
		tv_2.setClickable(flg);
		tv_3.setClickable(flg);
		tv_4.setClickable(flg);
		tv_5.setClickable(flg);
		tv_6.setClickable(flg);
	}

	/**
	 * Ends both the refresh and the load-more indicators of the XListView and updates its
	 * refresh-time label.
	 */
	private void onLoad() {
		vlist.stopRefresh();
		vlist.stopLoadMore();
		vlist.setRefreshTime("鍒氬垰");
	}

	// 热门路线列表第一项是否可见
	boolean lv_firstItem_show = false;

	// 热门路线列表
	public void initHotLinesList() {
		line_hot = (TextView) findViewById(R.id.line_hot);

		mHandler = new Handler();
		vlist = (XListView) findViewById(R.id.list);

		// 开始不让listview滚动的话让ScrollView 处理
		vlist.setEnabled(false);
		vlist.setPullLoadEnable(true);
		vlist.setPullRefreshEnable(false);
		list = new ArrayList<Map<String, String>>();

		hotLineAdapter = new HotLineAdapter(ctx, list, fb);

		vlist.setAdapter(hotLineAdapter);
		vlist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					System.out.println("静止");
					break;
				// 惯性滚动
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					System.out.println("滚动中。。。");
					break;
				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// lv_firstItem_show records whether the list is scrolled to its top. The touch
				// listener reads it to hand downward drags back to the parents.
				if (firstVisibleItem == 0) {
					lv_firstItem_show = true;
				} else {
					lv_firstItem_show = false;
				}

			}
		});
		vlist.setFocusable(false);
		// 设置触摸事件
		vlist.setOnTouchListener(oTouchListener);

		// XListView 的高度 设置
		int height = wm.getDefaultDisplay().getHeight();
		// The list is given a fixed height of the screen height plus 100 px, because it sits
		// inside a scroll view.
		ListViewHeightHelper.setHeight(vlist, height + 100);

		vlist.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Reaching the list's end starts a paged load. The flag makes LoadHotlines send
				// the current list size as the index.
				hotlines_tag = true;
				// 热门路线异步加载
				new LoadHotlines().execute();
			}
		});

		vlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position minus one indexes list. The tap shows the route's title and
				// opens its "detail" URL.
				Toast.makeText(ctx, list.get(arg2 - 1).get(
						"title"), Toast.LENGTH_SHORT).show();
				startWebView(list.get(arg2 - 1).get("title"), list.get(arg2 - 1).get(
						"detail"));
			}
		});

		line_hot_more = (TextView) findViewById(R.id.line_hot_more);
		line_hot_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removetitleview();
				// Hides head_inv before opening the all-routes screen, which is started without a
				// transition animation.
				ctx.startActivity(new Intent(ctx, Activity_All_Routes.class));

			}
		});
		// The first route page is requested once the list is set up, with hotlines_tag still
		// false.
		vlist.startRefresh();
		new LoadHotlines().execute();
	}

	/**
	 * Clears the dot container and adds one 20x20 dot per carousel page, tagged with its index.
	 * Dot 0 starts selected.
	 */
	private void initDot() {
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		viewGroup.removeAllViews();
		dots = new ImageView[list_i.size()];
		// 每个 viewpage 条目创建一个点
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
		lp.setMargins(4, 3, 4, 3);
		for (int i = 0; i < list_i.size(); i++) {
			dot = new ImageView(this);
			dot.setLayoutParams(lp);
			dots[i] = dot;
			dots[i].setTag(i);
			dots[i].setOnClickListener(onClick);

			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.guide_dot_selected);
			} else {
				dots[i].setBackgroundResource(R.drawable.guide_dot_normal);
			}
			viewGroup.addView(dots[i]);
		}
	}

	// 当前引导页
	final void setCurView(int position) {
		// A dot tap sends the pager to position i % count, which for a dot's own tag is i. The
		// pager may jump back from a high looping position such as 40, and onPageSelected then
		// recolors the dots.
		vp.setCurrentItem(position % list_i.size());
		pos = position;
	}

	// 当前引导小点的选中
	final void setCurDot(int positon) {
		// Only the chosen dot is set to the selected image here. Clearing the others is left to
		// onPageSelected.
		dots[positon % list_i.size()]
				.setBackgroundResource(R.drawable.guide_dot_selected);

	}

	final void showSuspend() {
	}

	final void removetitleview() {

		// Hides head_inv only if it is currently shown. The scroll listener and both "more" links
		// call this.
		if (head_inv.isShown()) {
			head_inv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the banner timer reposts itself: it stops with the screen
		viewHandler.removeCallbacks(mRunnable);
	}

	/**
	 * Parses the banner response. With res 1 and either a new server version or an empty cache, it
	 * stores the banners and redraws the carousel and returns the new list. Any other path returns
	 * null, and a res other than 1 shows the server's msg in a toast. JSON and parse errors are
	 * swallowed.
	 */
	public List<Map<String, String>> getResultList(String result) {

		if (result == null) {
			return null;
		}
		String key = "res";
		String tip = "msg";
		String vsion = "version";
		String tsp = "banners";

		try {
			JSONObject allData = new JSONObject(result);
			if (Integer.parseInt(allData.getString(key)) == 1) {
				// 前台保存版本，如果版本不一样，或者本地存储的数据是空的，则更新数据
				uSharedPreferences = PreferenceStore.getInstance();
				String v = uSharedPreferences.getString(ctx, "version.xml",
						"find_vp_version");
				String server_v = allData.getString(vsion);
				// The locally stored banner version comes from the "version.xml" preference under
				// "find_vp_version". A matching version with cached banners skips all work.
				if (!v.equals(server_v) || find_list_vp.size() == 0
						|| find_list_vp == null) {
					// Clears FinalBitmap's cache before the new banner images are loaded.
					fb.clearCache();
					JSONArray jsonArray = allData.getJSONArray(tsp);
					list_info = new ArrayList<Map<String, String>>();
					list_info.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = (JSONObject) jsonArray.get(i);
						list_item_map = new HashMap<String, String>();

						String img_url = json.getString(IMAGE);
						String detl = json.getString(DETAIL);
						// 记录图片
						list_item_map.put("vp_img_url", img_url);
						list_item_map.put("vp_link_url", detl);
						list_info.add(list_item_map);
					}
					// The cache table is emptied before saving, so it holds only this response's
					// banners. The version is stored only after the save.
					CacheDao.getInstance(ctx).clearTable("vp_img_tb");
					CacheDao.getInstance(ctx).saveBanners(list_info);
					// 存储版本
					uSharedPreferences.putString(ctx, "version.xml",
							"find_vp_version", server_v);
					// The carousel is rebuilt with fresh views, dots and adapter, and the timer is
					// restarted.
					initViewpage(list_info);
					return list_info;
				}
			} else {
				// err is a field because the Runnable below reads it later on the UI thread.
				err = allData.getString(tip);
				// 未获得值
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ctx, "错误提示:" + err, Toast.LENGTH_SHORT)
								.show();
					}
				});

			}
		} catch (Exception e) {
		}
		return null;
	}

	// 处理tips数据
	public List<Map<String, String>> getTipsResultList(String result) {
		String tip = "msg";
		String vsion = "version";
		String tsp = "tools";

		if (result == null) {
			return null;
		}
		try {
			JSONObject alldata = new JSONObject(result);
			// 用于判断版本
			String res_version = alldata.getString(vsion);
			// 版本一致且本地存储的数据不为空时不更新
			uSharedPreferences = PreferenceStore.getInstance();
			String v = uSharedPreferences.getString(ctx, "version.xml",
					"find_tips_version");
			if (res_version.equals(v) && find_list_tip.size() != 0
					&& find_list_tip != null) {
				return null;
			}
			// Unlike the banners, no new tips version is written to the preferences, so each
			// response that reaches this point rewrites the cache.
			if (Integer.parseInt(alldata.getString("res")) == 1) {

				JSONArray jsonArray = alldata.getJSONArray(tsp);
				list_tips_info = new ArrayList<Map<String, String>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// tools is an array of groups, each holding its tips in tools_item. Every tip
					// is tagged with its group index, and the last group is tagged "100".
					JSONObject group = (JSONObject) jsonArray.get(i);
					JSONArray jsonArray_2 = group.getJSONArray("tools_item");
					for (int j = 0; j < jsonArray_2.length(); j++) {
						JSONObject json = (JSONObject) jsonArray_2.get(j);
						list_tips_item_map = new HashMap<String, String>();

						String thum = json.getString(tips_thumbnail);
						String title = json.getString(tips_title);
						String detl = json.getString(tips_detail);
						String img = json.getString(tips_image);
						list_tips_item_map.put("tools_id", group.getString("tools_id"));
						list_tips_item_map.put("tools_title", group.getString("tools_title"));
						list_tips_item_map.put("tools_thumbnail", group.getString("tools_thumbnail"));
						list_tips_item_map.put("thumbnail", thum);
						list_tips_item_map.put("title", title);
						list_tips_item_map.put("vp_link_url", detl);
						list_tips_item_map.put("vp_img_url", img);
						// For three groups of two tips each, the six entries get page values 0, 0,
						// 1, 1, 100, 100. With a single group every entry is "100".
						if (i == jsonArray.length() - 1) {
							// 最后一组的条目
							list_tips_item_map.put("page", "100");
						} else {
							list_tips_item_map.put("page", i + "");
						}

						list_tips_info.add(list_tips_item_map);
					}
				}
				// tb_tips is cleared and refilled with the flattened list. initTip then shows its
				// first three entries, which can all come from the first group.
				CacheDao.getInstance(ctx).clearTable("tb_tips");
				CacheDao.getInstance(ctx).insertTips(list_tips_info);

				initTip(list_tips_info);
				return list_tips_info;

			} else {
				err = alldata.getString(tip);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	// 触摸事件的点击
	double down_y = 0;
	double scroll_y = 0;
	// 接收按下时x、y
	double touch_x = 0;
	double touch_y = 0;
	double last_x = 0;
	double last_y = 0;

	View.OnTouchListener oTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// In state 0 the list keeps the gesture, because both parents are told not to
			// intercept it, except in the cases below that hand it back.
			if (listview_Scrol_tag == 0) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Intercept(true);

					down_y = event.getY();

					// 按下时，保存位置
					touch_x = event.getX();
					touch_y = event.getY();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// 抬起时，比较按下和抬起的触摸位置，如果一致，则为点击事件
					if (touch_x == event.getX() && touch_y == event.getY()) {
						Intercept(false);
					} else {
						pullToRefreshView
								.requestDisallowInterceptTouchEvent(true);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					scroll_y = event.getY();
					System.out.println("ACTION_MOVE");
					// A downward drag while the list shows its first item is released to the
					// parents, so the page can scroll up or pull to refresh. Any other drag stays
					// with the list.
					if (scroll_y - down_y > 0) {
						if (lv_firstItem_show) {
							// 列表第一项已可见，交给外层处理
							Intercept(false);
						} else {
							Intercept(true);

						}
					} else {
						Intercept(true);
					}
					break;
				}
			} else if (listview_Scrol_tag == 1) {
				myScrollView.requestDisallowInterceptTouchEvent(false);
				pullToRefreshView.requestDisallowInterceptTouchEvent(false);
			}

			// Returning false lets the list also process every event itself.
			return false;
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Runs a paged route load on the next pass of the message loop, as the load-more path
		// does.
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 热门路线异步加载
				hotlines_tag = true;
				new LoadHotlines().execute();

			}
		}, 0);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a 3-second delay, tips, cities and the first route page are requested again. The
		// header is marked complete right away without waiting for the replies.
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// tips
				new loadTipsData().execute();

				// 热门城市
				new LoadHotCitire().execute();
				// 热门路线
				new LoadHotlines().execute();

				pullToRefreshView.onHeaderRefreshComplete();
				// 刷新视图
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, 3000);
	}

	/**
	 * Both 1 and 2 lead to RefreshActivity. Only what = 1 is sent in this activity.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case 1:
				RefreshActivity();
				break;

			case 2:
				RefreshActivity();

				break;

			}

		}
	};

	final void RefreshActivity() {
		// Redraws the route list and registers both pull-to-refresh listeners, which turns the
		// footer listener on after the first header refresh.
		hotLineAdapter.notifyDataSetChanged();
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * true stops both scrolling parents from stealing the current gesture from the list; false
	 * lets them intercept it again.
	 */
	public void Intercept(boolean T) {
		myScrollView.requestDisallowInterceptTouchEvent(T);
		pullToRefreshView.requestDisallowInterceptTouchEvent(T);
	}

	// 热门城市
	public void getHotCitestList(String result) {
		String key = "res";
		String tsp = "cities";

		if (result == null) {
			return;
		}
		try {
			JSONObject alldata = new JSONObject(result);
			// Only a res of 1 updates the screen. Other responses and any JSON error leave the
			// cities as they were.
			if (Integer.parseInt(alldata.getString(key)) == 1) {
				String title = alldata.getString("title");
				city_hot.setText(title);
				JSONArray jsonArray = alldata.getJSONArray(tsp);
				// Replaces the field with a fresh list. showCityDetailInfo reads this field, and
				// the application object gets the same list.
				hot_cities = new ArrayList<Map<String, String>>();
				hot_cities.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = (JSONObject) jsonArray.get(i);
					hot_city_item = new HashMap<String, String>();

					String city_id = json.getString("city_id");
					String name = json.getString("name");
					String thumbnail = json.getString("thumbnail");
					String detail = json.getString("detail");
					hot_city_item.put("city_id", city_id);
					hot_city_item.put("name", name);
					hot_city_item.put("thumbnail", thumbnail);
					hot_city_item.put("detail", detail);
					hot_cities.add(hot_city_item);
				}

				// 更新热门城市
				initHotCities(hot_cities);
				// 记录到了application
				app.setHot_cities(hot_cities);
				init_city_clickable(true);
			}
		} catch (Exception e) {

		}

		return;
	}

	/** 用途：处理热门路线 */
	public void getHotLinestList(String result) {
		String key = "res";
		String title_id = "title";
		String tsp = "lines";

		if (result == null) {
			return;
		}
		try {
			JSONObject alldata = new JSONObject(result);
			if (Integer.parseInt(alldata.getString(key)) == 1) {
				String title = alldata.getString(title_id);
				line_hot.setText(title);
				JSONArray jsonArray = alldata.getJSONArray(tsp);
				// list is replaced before the loop. If an item fails to parse, the exception ends
				// the loop, and list keeps the rows parsed before it.
				list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = (JSONObject) jsonArray.get(i);
					map = new HashMap<String, String>();

					String line_type = json.getString("line_type");

					map.put("line_type", line_type);
					map.put("line_id", json.getString("line_id"));
					map.put("title", json.getString("title"));
					map.put("description", json.getString("description"));
					map.put("thumbnail", json.getString("thumbnail"));
					map.put("days", json.getString("days"));
					map.put("detail", json.getString("detail"));
					// line_type "1" rows carry a nested "user" object whose id, nick name and
					// avatar are copied out, plus the photos string. Other types get empty
					// strings, so every row has the same keys.
					if (line_type.equals("1")) {
						// 用户相册路线
						String user = json.getString("user");
						JSONObject user_info = new JSONObject(user);
						map.put("user_id", user_info.getString("user_id"));
						map.put("nick_name", user_info.getString("nick_name"));
						map.put("head_image",
								user_info.getString("head_image"));
						map.put("photos", json.getString("photos"));
					} else {
						map.put("user_id", "");
						map.put("nick_name", "");
						map.put("head_image", "");
						map.put("photos", "");
					}

					list.add(map);
					// 记录到了application中
					app.setHot_line(list);
				}

			}
		} catch (Exception e) {

		}
		return;
	}

	/** 用途：分页加载热门路线 */
	public void getMoreHotLinestList(String result) {
		String key = "res";
		String title_id = "title";
		String tsp = "lines";

		if (result == null) {
			return;
		}
		try {
			JSONObject alldata = new JSONObject(result);
			if (Integer.parseInt(alldata.getString(key)) == 1) {
				String title = alldata.getString(title_id);
				line_hot.setText(title);
				JSONArray jsonArray = alldata.getJSONArray(tsp);
				// Appends to the existing list, so it needs the list created in initHotLinesList
				// or a previous first load. The adapter is notified later, in
				// LoadHotlines.onPostExecute.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = (JSONObject) jsonArray.get(i);
					map = new HashMap<String, String>();

					String line_type = json.getString("line_type");

					map.put("line_type", line_type);
					map.put("line_id", json.getString("line_id"));
					map.put("title", json.getString("title"));
					map.put("description", json.getString("description"));
					map.put("thumbnail", json.getString("thumbnail"));
					map.put("days", json.getString("days"));
					map.put("detail", json.getString("detail"));
					if (line_type.equals("1")) {
						// 用户相册路线
						String user = json.getString("user");
						JSONObject user_info = new JSONObject(user);
						map.put("user_id", user_info.getString("user_id"));
						map.put("nick_name", user_info.getString("nick_name"));
						map.put("head_image",
								user_info.getString("head_image"));
						map.put("photos", json.getString("photos"));
					} else {
						map.put("user_id", "");
						map.put("nick_name", "");
						map.put("head_image", "");
						map.put("photos", "");
					}

					list.add(map);

					// 记录到了application中
					app.setHot_line(list);
				}
				// A page shorter than the requested count of 10 (an empty one too) is the last page.
				if (jsonArray.length() < 10) {
					// Load-more is turned off. A later first-page load in LoadHotlines turns it
					// back on.
					vlist.setFooterState(false, "全部加载完成");
				}

			}
		} catch (Exception e) {

		}
		return;
	}

	void startWebView(String title, String url) {
		// Opens the given URL with its title through WebNavigator, then plays the shared
		// transition animation.
		WebNavigator.open(3, ctx, title, url);
		ActivityTransition.play(ctx);
	}

	// 显示城市详情信息
	public void showCityDetailInfo(int index) {
		// Buttons with no loaded city behind them, such as index 5 with only four cities, open
		// nothing.
		if (index >= hot_cities.size()) {
			return;
		}

		Main_Activity.this.intent = new Intent();
		bundle = new Bundle();
		// Activity_Web receives type "2" with the city's id, name, detail URL and thumbnail in a
		// bundle stored under "bundle".
		bundle.putString("type", "2");
		bundle.putString("city_id",
				hot_cities.get(index).get("city_id"));

		bundle.putString("name",
				hot_cities.get(index).get("name"));
		bundle.putString("detail",
				hot_cities.get(index).get("detail"));
		bundle.putString("thumbnail",
				hot_cities.get(index).get("thumbnail"));
		Main_Activity.this.intent.putExtra("bundle", bundle);
		Main_Activity.this.intent.setClass(Main_Activity.this,
				Activity_Web.class);
		startActivity(Main_Activity.this.intent);
		// 动画切换动画
		ActivityTransition.play(ctx);

	}

	/**
	 * Callback handed to the application object. Its deleteComplate triggers the route reload set
	 * up in onCreate.
	 */
	public interface DeletePersonLine {
		void deleteComplate();
	}
}
