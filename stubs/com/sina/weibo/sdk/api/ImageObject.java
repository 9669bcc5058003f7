// Stand-in for the Weibo SDK (com.sina.weibo.sdk, outside library): no Weibo app is here.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

	public byte[] imageData;

	/** Keeps the bitmap as JPEG bytes in imageData (null clears it). */
	public final void setImageObject(Bitmap bitmap) {
		imageData = toJpeg(bitmap);
	}
}
