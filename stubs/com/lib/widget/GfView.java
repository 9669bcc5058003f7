// Stand-in for com.lib.widget.GfView from an outside widget library: the app only declares a
// field of this type, so a plain View is enough.
package com.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GfView extends View {

	public GfView(Context context) {
		super(context);
	}

	public GfView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
