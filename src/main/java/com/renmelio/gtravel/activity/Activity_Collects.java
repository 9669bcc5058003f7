/*
 * Sets up a screen that only inflates its layout; it loads no data and registers no listeners.
 */
package com.renmelio.gtravel.activity;

import android.os.Bundle;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.baseactivity.BaseActivity;

/*
 * 我的收藏 */

public class Activity_Collects extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collects_layout);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
