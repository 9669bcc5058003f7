/*
 * Lets the user take a photo or pick an existing image, then hands the chosen file on to
 * Preview_pic_Activity. PhotoTypeClickListener starts the camera screen or a system picker with
 * request code SELECT_PIC or SELECT_PIC_KITKAT; onActivityResult turns the returned URI into a
 * file path and forwards the picker's own Intent with it. Images are accepted by URI text or
 * reported MIME type. The private helpers shrink a bitmap to about 480x800 and under 1 MB of JPEG,
 * and rotateBitmap turns one by an angle.
 */
package com.renmelio.gtravel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.util.UriUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Activity_Photo_Choose_Type extends BaseActivity {
	ImageView take_pic,choose_pic;
	private Context context;
	/**
	 * These request codes must match the values PhotoTypeClickListener passes to
	 * startActivityForResult.
	 */
	final int SELECT_PIC_KITKAT = 1;
	final int SELECT_PIC = 0;
	private final int CROP_PICTURE = 3;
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
		setContentView(R.layout.activity_choose_photo_type_layout);
		initBar();
		context = this;
		initView();
	}

	public void initView() {
		take_pic = (ImageView) findViewById(R.id.take_pic);
		take_pic.setOnClickListener(ocl);
		choose_pic = (ImageView) findViewById(R.id.choose_pic);
		choose_pic.setOnClickListener(ocl);
	}

	View.OnClickListener ocl =new PhotoTypeClickListener(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_PIC:
		case SELECT_PIC_KITKAT:
			// A null Intent, as when the picker is dismissed, leaves the screen unchanged.
			if (data != null) {
				Uri photoUri  = data.getData();
				String photoPath = null;
				// URIs whose text contains "images" or whose provider reports an image type are
				// accepted; other content gets a toast.
				if(photoUri.toString().contains("images") || String.valueOf(context.getContentResolver().getType(photoUri)).startsWith("image/")){
					// Content URIs are resolved to a file path through UriUtils; any other scheme
					// uses the URI's own path.
					if (photoUri.toString().startsWith("content://")) {
						photoPath = UriUtils.getPath(context, photoUri);
					}else {
						photoPath = photoUri.getPath();
					}
					startPreviewPicActivity(data,photoPath);	
				}else{
					Toast.makeText(context, "请选择图片格式", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case CROP_PICTURE:
			Bitmap photo = null;
			Uri photo_uri = data.getData();
			if(photo_uri!=null){
				photo = BitmapFactory.decodeFile(photo_uri.getPath()); 
			}
			// Falls back to the bitmap in the "data" extra when there is no URI or the file at its
			// path could not be decoded.
			if(photo==null){
				Bundle extra = data.getExtras();
				if (extra != null) {
					photo = (Bitmap) extra.get("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				}
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * The picker's Intent is reused, so its data URI travels with the added "file_path" to the
	 * preview screen.
	 */
	private void startPreviewPicActivity(Intent data,String photoPath){
		data.putExtra("file_path", photoPath);
		data.setClass(Activity_Photo_Choose_Type.this, Preview_pic_Activity.class);
		startActivity(data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Example: a 1920x1080 landscape image has w > h and w > 480, so be = (int)(1920 / 480) = 4
	 * and it decodes at 480x270; a 1080x1920 portrait one gives be = (int)(1920 / 800) = 2,
	 * decoding at 540x960; a square image matches neither branch and keeps be = 1.
	 */
	private Bitmap getBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		// With bounds-only decoding bm is null here; only outWidth and outHeight are filled.
		Bitmap bm = BitmapFactory.decodeStream(isBm, null, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 宽高:
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bm = BitmapFactory.decodeStream(isBm, null, newOpts);
		try {
			baos.close();
			isBm.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 压缩好比例大小后再进行质量压缩
		return compressImage(bm);
	}
	
	/**
	 * The size test uses whole kilobytes, so up to 1024 KB plus 1023 bytes already stops the loop;
	 * at quality 0 it stops whatever the size, for at most ten re-encodes.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// Steps quality down by 10 until the JPEG is at most 1 MB, or down to quality 0.
		while (baos.toByteArray().length / 1024 > 1024 && options > 0) { // 循环判断如果压缩后图片是否大于1M,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}
	
	/**
	 * Rotates by angle degrees into a new filtered bitmap; for 90 or 270 the result's width and
	 * height swap.
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
