package com.renmelio.gtravel.activity;

import android.os.Bundle;

import com.renmelio.gtravel.baseactivity.BaseActivity;

public class FormeActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
