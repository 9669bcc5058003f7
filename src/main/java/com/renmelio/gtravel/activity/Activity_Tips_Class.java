/*
 * Shows the tip categories from TipsDao.getTipsClasses as one inflated row per category, each with
 * a thumbnail and a title, and opens Activity_Tips_Class_Item for the tapped row. onCreate must
 * call getList before initView, because initView walks the list field that getList fills. The
 * tapped row's id and name are passed in a Bundle stored under the intent extra "bundle". Those
 * keys must match the ones that Activity_Tips_Class_Item.getList reads.
 */
package com.renmelio.gtravel.activity;

import android.content.Context;
import android.content.Intent;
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

public class Activity_Tips_Class extends BaseActivity {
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
	Bundle bundle;
	Intent intent;
	Context ctx;
	FinalBitmap fb;
	TextView bar;

	/**
	 * Must run after setContentView so that findViewById can find the bar view. Before KITKAT the
	 * bar is removed from layout with GONE. From KITKAT on, it keeps whatever visibility the
	 * layout gives it.
	 */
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
		setContentView(R.layout.activity_tips_class_layout);
		initBar();
		ctx = this;
		inflater = LayoutInflater.from(this);
		fb = BitmapHelper.create(this);
		// getList has to come first: initView calls list.size(), so list must already hold the DAO
		// result.
		getList();
		initView();
	}

	public void initView() {
		fragment_title = (TextView) findViewById(R.id.fragment_title);
		// The title bar is left blank on this screen, while the item screen shows the category
		// name there.
		fragment_title.setText("");

		title_back = (TextView) findViewById(R.id.title_back);
		title_back.setOnClickListener(oListener);
		ll_tips = (LinearLayout) findViewById(R.id.ll_tips);

		for (int i = 0; i < list.size(); i++) {

			// A fresh row view is inflated on every pass and added to ll_tips at the end of the
			// loop. After the loop, the item_view, blank_item, blank_space and item_first_line
			// fields hold only the last row's views.
			item_view = inflater.inflate(R.layout.activity_tips_class_item,
					null);
			RelativeLayout tips_01 = (RelativeLayout) item_view
					.findViewById(R.id.tips_01);
			ImageView tips_item_01_left = (ImageView) item_view
					.findViewById(R.id.tips_item_01_left);
			TextView tips_item_title_01 = (TextView) item_view
					.findViewById(R.id.tips_item_title_01);
			ImageView tipsitem_01_right = (ImageView) item_view
					.findViewById(R.id.tipsitem_01_right);

			blank_item = (TextView) item_view.findViewById(R.id.blank_item);
			blank_space = (TextView) item_view.findViewById(R.id.blank_space);
			/**
			 * 下划线
			 */
			item_first_line = (TextView) item_view
					.findViewById(R.id.item_first_line);

			if (i == 0) {
				/**
				 * 仅第一项显示顶部留白和下划线
				 */
				blank_item.setVisibility(View.VISIBLE);
				item_first_line.setVisibility(View.VISIBLE);

			}

			// Loads the image named by the row's "tools_thumbnail" value into the left ImageView
			// through the FinalBitmap instance created in onCreate.
			fb.display(tips_item_01_left, list.get(i).get("tools_thumbnail"));

			// These values are copied into final locals so the anonymous click listener below
			// captures this row's id and title. Without that, every row could not open its own
			// category.
			final String toolsId = list.get(i).get("tools_id");
			final String toolsTitle = list.get(i).get("tools_title");

			tips_item_title_01.setText(toolsTitle);
			tips_01.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startTipsActivity(toolsTitle, toolsId);

				}
			});

			ll_tips.addView(item_view);
		}
	}

	public void getList() {

		// The empty ArrayList is replaced at once by the DAO result, so list holds exactly what
		// getTipsClasses returns.
		list = new ArrayList<Map<String, String>>();

		list = TipsDao.getInstance(this).getTipsClasses();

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
	 * Shared click handler. It only acts on the title_back id, and any other view id falls through
	 * with no effect.
	 */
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

	/**
	 * Builds a Bundle with "tools_class_id" and "tools_class_name", wraps it under the "bundle"
	 * extra, starts the item screen and then plays the transition. The intent and bundle fields
	 * are overwritten on each call.
	 */
	void startTipsActivity(String name, String id) {
		intent = new Intent();
		bundle = new Bundle();
		bundle.putString("tools_class_id", id);
		bundle.putString("tools_class_name", name);
		intent.putExtra("bundle", bundle);
		intent.setClass(ctx, Activity_Tips_Class_Item.class);
		startActivity(intent);
		ActivityTransition.play(ctx);
	}

	/**
	 * Opens ServerConfig.lufUrl through WebNavigator, passing 7 as the first argument and the luf
	 * string resource as the title. Btn_ger_OnClicl below does the same with the ger string and
	 * URL.
	 */
	public void Btn_luf_OnClicl(View v) {
		WebNavigator.open(7, ctx, getResources().getString(R.string.luf),
				ServerConfig.lufUrl);
	}

	public void Btn_ger_OnClicl(View v) {
		WebNavigator.open(7, ctx, getResources().getString(R.string.ger),
				ServerConfig.gerUrl);
	}
}
