/*
 * An activity whose content is a single blank View made in code, adding nothing else to
 * BaseActivity.
 */
package com.renmelio.gtravel.activity;

import android.os.Bundle;
import android.view.View;

import com.renmelio.gtravel.baseactivity.BaseActivity;

public class FormeActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new View(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
