/*
 * Shows the user's nickname, line title and avatar held in MyApplication and turns taps on the
 * four rows into pages opened through WebNavigator or into the recorder screen. All taps go to
 * PersonalCenterClickListener, which reads app and context from this activity. initView runs in
 * onResume, so the shown values and bindings are read again each time the screen comes back to the
 * front.
 */
package com.renmelio.gtravel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.app.MyApplication;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.util.ActivityTransition;
import com.renmelio.gtravel.util.BitmapHelper;
import com.renmelio.gtravel.util.WebNavigator;
import com.renmelio.gtravel.view.RoundCornerImageView;

import net.tsz.afinal.FinalBitmap;

public class Activity_Personal_Center extends BaseActivity {
	MyApplication app;
	TextView title_back;
	TextView line_name;
	RelativeLayout personal_center_00;
	RelativeLayout personal_center_01;
	RelativeLayout personal_center_02;
	RelativeLayout personal_center_03;
	RoundCornerImageView p_c_item_header;
	Context context;
	FinalBitmap fb;
	TextView bar;
	void initBar(){
		bar=(TextView)findViewById(R.id.bar);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			bar.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center_layout);
		initBar();
		context=this;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-running initView on each resume picks up nickname, line title or avatar changes made
		// on other screens, at the cost of re-finding views and re-creating fb each time.
		initView();
	}

	TextView nick_name;
	void initView(){
		fb=BitmapHelper.create(this);
		app=(MyApplication) this.getApplication();
		title_back=(TextView)findViewById(R.id.title_back);
		title_back.setOnClickListener(ocl);
		
		personal_center_00=(RelativeLayout)findViewById(R.id.personal_center_00);
		personal_center_00.setOnClickListener(ocl);
		
		nick_name=(TextView)findViewById(R.id.nick_name);
		nick_name.setText(app.getNick_name());
		
		line_name=(TextView)findViewById(R.id.line_name);
		line_name.setText(app.getLine_title());

		
		personal_center_01=(RelativeLayout)findViewById(R.id.personal_center_01);
		personal_center_01.setOnClickListener(ocl);
		
		personal_center_02=(RelativeLayout)findViewById(R.id.personal_center_02);
		personal_center_02.setOnClickListener(ocl);
		
		personal_center_03=(RelativeLayout)findViewById(R.id.personal_center_03);
		personal_center_03.setOnClickListener(ocl);
		
		p_c_item_header=(RoundCornerImageView)findViewById(R.id.p_c_item_header);
		
		// The avatar is loaded from the head URL stored in app into the round image view.
		fb.display(p_c_item_header, app.getHead_url());
	}
	
	/**
	 * Created at construction, before onResume binds it to the views.
	 */
	View.OnClickListener ocl=new PersonalCenterClickListener(this);
	
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public void startWebActivity(String title,String url){
		// 6 and 61 are the page types WebNavigator hands to Activity_Web; their meaning lies there.
		WebNavigator.open(6, context, title, url);
	}
	public void startPersonalCenterWebActivity(String title,String url){
		WebNavigator.open(61, context, title, url);
	}
	/**
	 * Opens the page type 7 with the title from the luf string resource and the fixed luf URL;
	 * Btn_ger_OnClicl does the same with the ger values.
	 */
	public void Btn_luf_OnClicl(View v){
		WebNavigator.open(7, context, getResources().getString(R.string.luf), ServerConfig.lufUrl);
	}
	public void Btn_ger_OnClicl(View v){
		WebNavigator.open(7, context, getResources().getString(R.string.ger), ServerConfig.gerUrl);
	}

	/**
	 * Wraps the class in an explicit Intent and plays the enter transition right after starting
	 * it.
	 */
	public void startActivity(Class<?> cls){
		startActivity(new Intent(this,cls));
		ActivityTransition.play(this);
	}
}
