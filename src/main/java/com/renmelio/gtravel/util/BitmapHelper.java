package com.renmelio.gtravel.util;

import android.content.Context;

import net.tsz.afinal.FinalBitmap;

/**
 * Gives the image loader. Every screen calls this in onCreate, so it also tells ImageStore
 * where the app's files directory is.
 */
public class BitmapHelper {

	public static FinalBitmap create(Context context) {
		// This runs on every call, so ImageStore.init is repeated for each screen.
		ImageStore.init(context);
		return FinalBitmap.create(context);
	}
}
