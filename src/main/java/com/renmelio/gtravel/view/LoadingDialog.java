/*
 * Builds a dialog without a title from the loading_dialog layout, over a transparent window
 * background; the back key closes it, but a touch outside does not.
 */
package com.renmelio.gtravel.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.renmelio.gtravel.R;

/**
 * Small "加载中..." dialog with a spinner; callers show, dismiss and check isShowing.
 */
public class LoadingDialog {

	public static Dialog create(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.loading_dialog);
		Window window = dialog.getWindow();
		// The null check keeps creation from failing when the dialog has no window.
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
