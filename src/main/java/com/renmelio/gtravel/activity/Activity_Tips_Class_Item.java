/*
 * Lists the tips of one category and opens a tapped tip's link in a web page. getList reads the
 * category id and name from the "bundle" intent extra and queries TipsDao.getTipsByClassId.
 * initView then adds one row for each entry that has a non-empty "title" and shows the category
 * name in the title bar. Both steps run in that order from onCreate, because initView needs
 * tools_class_name and list to be set.
 */
package com.renmelio.gtravel.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.db.dao.TipsDao;
import com.renmelio.gtravel.util.BitmapHelper;
import com.renmelio.gtravel.util.WebNavigator;
import com.renmelio.gtravel.util.ActivityTransition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class Activity_Tips_Class_Item extends BaseActivity {
	Map<String, String> map;
	List<Map<String, String>> list;
	LayoutInflater inflater;
	LinearLayout ll_tips;
	View item_view;

	TextView blank_item;
	TextView item_first_line;
	TextView blank_space;

	TextView fragment_title;
	TextView title_back;
	String tools_class_name = "";
	int list_start = -1;
	FinalBitmap fb;
	Context ctx;
	TextView bar;

	void initBar() {
		bar = (TextView) findViewById(R.id.bar);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			/**
			 * API 19 以下
			 */
			bar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips_class_item_layout);
		initBar();
		ctx = this;
		inflater = LayoutInflater.from(this);
		fb = BitmapHelper.create(this);
		getList();
		initView();
	}

	public void initView() {

		fragment_title = (TextView) findViewById(R.id.fragment_title);
		// tools_class_name was set by getList. Without the call order in onCreate, the title would
		// show the "" default.
		fragment_title.setText(tools_class_name);

		title_back = (TextView) findViewById(R.id.title_back);
		title_back.setOnClickListener(oListener);
		ll_tips = (LinearLayout) findViewById(R.id.tools_class_item);

		for (int i = 0; i < list.size(); i++) {

			final String title = list.get(i).get("title");

			// Entries whose title is null or "" get no row. For example, with three entries where
			// one has an empty title, only two rows appear. Unlike the category screen, the first
			// row's blank_item and item_first_line visibility is not changed here.
			if (null != title && !title.equals("")) {

				item_view = inflater.inflate(R.layout.activity_tips_add_layout,
						null);
				RelativeLayout tips_01 = (RelativeLayout) item_view
						.findViewById(R.id.tips_01);
				ImageView tips_item_01_left = (ImageView) item_view
						.findViewById(R.id.tips_item_01_left);
				final TextView tips_item_title_01 = (TextView) item_view
						.findViewById(R.id.tips_item_title_01);
				ImageView tipsitem_01_right = (ImageView) item_view
						.findViewById(R.id.tipsitem_01_right);

				blank_item = (TextView) item_view.findViewById(R.id.blank_item);
				blank_space = (TextView) item_view
						.findViewById(R.id.blank_space);
				/**
				 * 下划线
				 */
				item_first_line = (TextView) item_view
						.findViewById(R.id.item_first_line);

				tips_item_title_01.setText(title);

				// The link is taken from "vp_link_url" per entry and captured final so each row's
				// listener opens its own URL. A missing key gives null, which is passed on as is.
				final String url = list.get(i).get("vp_link_url");

				tips_01.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The title is read from the row's TextView when it is clicked.
						// Concatenating with "" turns the CharSequence into a String.
						startWebViewNoRight("" + tips_item_title_01.getText(),
								url);
					}
				});

				ll_tips.addView(item_view);

			}
		}
	}

	public void getList() {
		// The activity must be started with the "bundle" extra, as
		// Activity_Tips_Class.startTipsActivity does. getBundleExtra returns null when that extra
		// is absent, and the next line would then throw.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		tools_class_name = bundle.getString("tools_class_name");
		list = new ArrayList<Map<String, String>>();
		// The DAO result replaces the empty ArrayList created on the line before.
		list = TipsDao.getInstance(this).getTipsByClassId(
				bundle.getString("tools_class_id"));

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens the tip's page through WebNavigator, passing 1 as the first argument, then plays the
	 * transition on the same context.
	 */
	void startWebViewNoRight(String title, String url) {

		WebNavigator.open(1, this, title, url);
		ActivityTransition.play(ctx);
	}
	
	public void Btn_luf_OnClicl(View v) {
		WebNavigator.open(7, ctx, getResources().getString(R.string.luf),
				ServerConfig.lufUrl);
	}
	
	public void Btn_ger_OnClicl(View v) {
		WebNavigator.open(7, ctx, getResources().getString(R.string.ger),
				ServerConfig.gerUrl);
	}

	View.OnClickListener oListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				onBackPressed();
				break;

			default:
				break;
			}
		}
	};
}
