/*
 * Lets the user pick one filter and one tag from lists cached on the application object, then
 * returns the choice to the caller. Each group is built as a row of text items; a tap clears every
 * background in that group, highlights the tapped item and stores its id. The first filter and an
 * added leading "all" tag start out selected because their click handlers are invoked directly.
 * The confirm view packs both ids into one string, sets it as the result and finishes.
 */
package com.renmelio.gtravel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.util.WebNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity_Around_Filter extends BaseActivity {

	TextView bar;
	LinearLayout tags_content;
	LinearLayout filter_content;
	TextView around_filter_to_back;
	View item_view;
	LayoutInflater inflater_adapter;
	LayoutInflater inflater;
	ListView tags_list;
	MyApplication app;

	TextView around_;
	List<Map<String, String>> list_filters;
	List<Map<String, String>> list_tags;
	Context ctx;

	/**
	 * Empty until a tag is picked; the "all" tag sets it to -10001.
	 */
	String cat_id="";
	/**
	 * Stays "0" until a filter item is picked.
	 */
	String filter_id = "0";

	Intent intent;
	Bundle bundle;

		/**
		 * The text views of each group in display order; walked to reset backgrounds, and index 0
		 * is the default selection.
		 */
		List<View> tags = new ArrayList<View>();
		List<View> filters = new ArrayList<View>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_around_filter_layout);
			initBar();
			ctx = this;
			initView();

		}
		
		void initBar(){
			
			bar = (TextView) findViewById(R.id.bar);
			 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				 bar.setVisibility(View.GONE);
		        }
		}

		int p = 0;

		@SuppressLint("CutPasteId")
		public void initView() {
			app = (MyApplication) getApplication();
			// Assumes the cached filter list holds at least one entry, since the first one is
			// selected below.
			list_filters = app.getList_filter();

			inflater = LayoutInflater.from(this);

			around_filter_to_back = (TextView) findViewById(R.id.around_filter_to_back);
			around_filter_to_back.setOnClickListener(ocl);

			filter_content = (LinearLayout) findViewById(R.id.filter_content);
			tags_content = (LinearLayout) findViewById(R.id.tags_content);
			around_ = (TextView) findViewById(R.id.around_);
			around_.setOnClickListener(ocl);
			for (int i = 0; i < list_filters.size(); i++) {
				item_view = inflater.inflate(
						R.layout.activity_aroud_filter_list_item, null);
				final TextView view = (TextView) item_view
						.findViewById(R.id.item_title);
				view.setText(list_filters.get(i).get("title"));
				// Captured per item, so each listener keeps its own id.
				final String filterId = list_filters.get(i).get("filter_id");
				

				filters.add(view);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The reset also clears the tapped item, so the highlight has to come
						// after it.
						initFilterContent();
						view.setBackground(getResources().getDrawable(
								R.drawable.around_tags_filters_item_click));
						filter_id = filterId;
					}
				});
				filter_content.addView(item_view);
			}
			
			 // Runs the first item's listener, so filter_id starts as that entry's id and the item
			 // is highlighted.
			 filters.get(0).callOnClick();

			list_tags = app.getList_tags();
			// A missing tag list leaves only the "all" item.
			if (list_tags == null) {
				list_tags = new ArrayList<Map<String, String>>();
			}

			item_view = inflater.inflate(
					R.layout.activity_aroud_filter_list_item, null);
			final TextView view = (TextView) item_view
					.findViewById(R.id.item_title);
			// This item is always added first, so tags.get(0) exists even when there are no tags.
			view.setText("全部");

			tags.add(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cat_id = "-10001";

					initTagsContent();
					view.setBackground(getResources().getDrawable(
							R.drawable.around_tags_filters_item_click));
				}
			});

			tags_content.addView(item_view);
			for (int i = 0; i < list_tags.size(); i++) {
				item_view = inflater.inflate(
						R.layout.activity_aroud_filter_list_item, null);
				final TextView view1 = (TextView) item_view
						.findViewById(R.id.item_title);
				view1.setText(list_tags.get(i).get("title"));

				final String catId = list_tags.get(i).get("cat_id");
				tags.add(view1);
				view1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						initTagsContent();
						view1.setBackground(getResources().getDrawable(
								R.drawable.around_tags_filters_item_click));
						cat_id = catId;
					}
				});

				tags_content.addView(item_view);
			}
			// Selects "all", so cat_id starts as -10001.
			tags.get(0).callOnClick();
		}

		View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.around_filter_to_back:
					onBackPressed();
					break;
				case R.id.around_:
					intent = new Intent();
					// With cat_id "-10001" and filter_id "3" this gives
					// "cat_id=-10001:filter_id=3"; an empty or null cat_id is sent as -1000.
					String ss = "cat_id="+((cat_id == null || cat_id.equals("")) ? "-1000" : cat_id) + ":filter_id=" + filter_id;
					intent.putExtra("result", ss);
					// Result code 0 is set along with the extra, before the screen finishes.
					setResult(0, intent);
					onBackPressed();
					break;
				}
			}

		};

		void initFilterContent() {

			for (int i = 0; i < filters.size(); i++) {
				filters.get(i).setBackground(getResources().getDrawable(
						R.drawable.tag_nomal_bg));
			}

		}

		void initTagsContent() {

			for (int i = 0; i < tags.size(); i++) {
				tags.get(i).setBackground(getResources().getDrawable(
						R.drawable.tag_nomal_bg));
			}

		}

		@Override
		public void onBackPressed() {
			this.finish();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
		
		/**
		 * Opens the luf partner page, just as the footer link on the routes list does.
		 */
		public void Btn_luf_OnClicl(View v) {
			WebNavigator.open(7, ctx, getResources().getString(R.string.luf), ServerConfig.lufUrl);
		}
		
		public void Btn_ger_OnClicl(View v) {
			WebNavigator.open(7, ctx, getResources().getString(R.string.ger), ServerConfig.gerUrl);
		}
}
