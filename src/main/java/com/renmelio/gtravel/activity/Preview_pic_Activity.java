package com.renmelio.gtravel.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.baseactivity.BaseActivity;

import java.io.File;

/**
 * Shows the picture at the extra "file_path" (the camera screen and the pickers of
 * Activity_In_Germany, Activity_Web and Activity_Photo_Choose_Type put it).
 */
public class Preview_pic_Activity extends BaseActivity {

	/** Longest side the picture is decoded at, so large photos do not run out of memory. */
	static final int MAX_SIDE = 1280;

	ImageView image;
	TextView msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_pic_layout);
		((TextView) findViewById(R.id.title_bar_title)).setText(R.string.preview_title);
		Button back = (Button) findViewById(R.id.title_bar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image = (ImageView) findViewById(R.id.preview_image);
		msg = (TextView) findViewById(R.id.preview_msg);

		// A null result shows the message view and a toast in place of the image.
		Bitmap bitmap = decode(getIntent().getStringExtra("file_path"));
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
			Toast.makeText(this, R.string.preview_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/** The picture scaled down by a power of two to fit MAX_SIDE, or null if it cannot be read. */
	static Bitmap decode(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass reads only the size; no pixels are allocated and decodeFile returns null
		// here.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A file that is not a decodable image leaves non-positive sizes, so it is treated as
		// unreadable.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Example: a 4000x3000 photo gives 2000 at sample 2, then 1000 at sample 4, so it decodes
		// at 1000x750.
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		// A fresh Options turns inJustDecodeBounds off so the second pass decodes real pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
