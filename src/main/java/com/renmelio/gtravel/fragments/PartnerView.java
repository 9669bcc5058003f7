/*
 * Fragment that inflates the partner layout and makes two of its LinearLayouts clickable, both
 * handing clicks to one shared listener.
 */
package com.renmelio.gtravel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renmelio.gtravel.R;

public class PartnerView extends Fragment {
	/**
	 * Created once per fragment with a reference to it, then attached to both layouts in
	 * bindViews.
	 */
	View.OnClickListener clickListener = new PartnerClickListener(this);
	LinearLayout firstLayout;
	LinearLayout secondLayout;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.partner_view_layout, null);
		// Must run after inflation, since it finds both layouts inside this view.
		bindViews(view);
		return view;
	}
	
	public void bindViews(View view){
		firstLayout = (LinearLayout) view.findViewById(R.id.luf);
		firstLayout.setOnClickListener(clickListener);
		
		secondLayout = (LinearLayout) view.findViewById(R.id.ger);
		secondLayout.setOnClickListener(clickListener);
	}

}
