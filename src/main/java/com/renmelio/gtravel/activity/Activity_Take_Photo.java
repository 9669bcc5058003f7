package com.renmelio.gtravel.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.baseactivity.BaseActivity;
import com.renmelio.gtravel.util.ActivityTransition;
import com.renmelio.gtravel.util.DownloadUtil;

import java.io.File;

/**
 * Camera hand-off: asks the camera app for a photo written under DownloadUtil's folder, then
 * opens Preview_pic_Activity with its "file_path" and closes. A cancelled shot just closes.
 */
public class Activity_Take_Photo extends BaseActivity {

	static final int TAKE_PHOTO = 1;

	/** Where the camera app writes the photo; kept across a re-create while the camera is open. */
	String file_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo_layout);
		if (savedInstanceState != null) {
			// Re-created while the camera app was open: its answer still comes to onActivityResult.
			file_path = savedInstanceState.getString("file_path");
			return;
		}
		// Not ImageStore's folder: Activity_Guide shows every picture there as a launch page.
		File dir = new File(DownloadUtil.getDownloadDir());
		// mkdirs also returns false when the folder already exists, so its result is not checked.
		dir.mkdirs();
		// A millisecond timestamp gives each shot its own file name.
		File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
		file_path = file.getAbsolutePath();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		// When no app answers ACTION_IMAGE_CAPTURE, the screen closes with a toast instead of
		// throwing.
		if (intent.resolveActivity(getPackageManager()) == null) {
			noCamera();
			return;
		}
		try {
			startActivityForResult(intent, TAKE_PHOTO);
		} catch (ActivityNotFoundException e) {
			noCamera();
		} catch (RuntimeException e) {
			// e.g. the file:// URI refused by the system (targetSdk 24 and later)
			noCamera();
		}
	}

	void noCamera() {
		Toast.makeText(this, R.string.no_camera, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("file_path", file_path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, a cancel included, just closes. So does a missing path after a
		// re-create.
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && file_path != null) {
			Intent intent = new Intent(this, Preview_pic_Activity.class);
			intent.putExtra("file_path", file_path);
			startActivity(intent);
			ActivityTransition.play(this);
		}
		// Finishes in every case, so this screen never stays behind the preview.
		finish();
	}
}
