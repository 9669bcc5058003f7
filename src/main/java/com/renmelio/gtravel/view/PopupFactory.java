package com.renmelio.gtravel.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renmelio.gtravel.R;

/**
 * The share popup of the web pages: its content (share_popup_layout) has poopu_root and the
 * items first_item (Weibo), second_item (WeChat moments), third_item (WeChat friends).
 */
public class PopupFactory {

	public static PopupWindow create(Activity activity) {
		View content = LayoutInflater.from(activity).inflate(R.layout.share_popup_layout, null);
		PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// a background lets a touch outside or the back key close it
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		return popup;
	}
}
