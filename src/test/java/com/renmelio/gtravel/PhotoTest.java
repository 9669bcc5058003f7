/*
 * Checks the photo chooser, camera, gallery and preview screens, and the partner logo fragment.
 * Pictures are written as real PNG files so Preview_pic_Activity can decode them. Camera and
 * gallery replies go through receiveResult against the Intent the screen started, and each test
 * then inspects the next started Intent. galleryPick installs one fake content provider under two
 * authorities, so content URIs resolve to a file path and a MIME type.
 */
package com.renmelio.gtravel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.renmelio.gtravel.activity.Activity_Photo_Choose_Type;
import com.renmelio.gtravel.activity.Activity_Take_Photo;
import com.renmelio.gtravel.activity.Preview_pic_Activity;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.fragments.PartnerView;
import com.renmelio.gtravel.util.ImageStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The photo screens, the partner logos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** A 40x30 picture written at path, as the camera or the gallery has it. */
	static void picture(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// The 40 px width lets previewShows check the decoded bitmap. PNG is lossless, so the
			// quality value 100 has no effect.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Opens the preview the screen started and checks that it shows the picture at path. */
	static void previewShows(Intent preview, String path) {
		// The path arrives as the "file_path" extra, and the preview built from this Intent must
		// show the image decoded from that file.
		assertEquals(Preview_pic_Activity.class.getName(), preview.getComponent().getClassName());
		assertEquals(path, preview.getStringExtra("file_path"));
		Preview_pic_Activity p = Robolectric.buildActivity(Preview_pic_Activity.class, preview).setup().get();
		ImageView image = (ImageView) p.findViewById(R.id.preview_image);
		assertTrue(image.isShown());
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * The user picks the picture at path in a gallery app whose URI does not say "images"; its
	 * provider, and the media store's, report each item's type (a video or a picture) and path.
	 * Returns what the screen started then.
	 */
	static Intent galleryPick(Activity a, Intent pick, final String path) {
		// One provider answers every query. getType reports video only for paths containing
		// "/video/", otherwise image/jpeg. query always returns one row whose DATA column is the
		// given path.
		ContentProvider provider = new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public String getType(Uri uri) {
				return uri.getPath().contains("/video/") ? "video/mp4" : "image/jpeg";
			}

			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
				c.addRow(new Object[] { path });
				return c;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		};
		// Also registered for the media authority, so a later media URI in the same test is
		// answered by this provider.
		ShadowContentResolver.registerProviderInternal("media", provider);
		ShadowContentResolver.registerProviderInternal("com.example.gallery", provider);
		// The gallery URI path /photo/5 holds no "images", so the screen must ask the provider for
		// the type and the path.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/photo/5")));
		return TestSupport.started(a);
	}

	@Test
	public void cameraShotIsPreviewed() throws Exception {
		Activity_Photo_Choose_Type choose = Robolectric.buildActivity(Activity_Photo_Choose_Type.class).setup().get();
		choose.findViewById(R.id.take_pic).performClick();
		Intent take = TestSupport.started(choose);
		assertEquals(Activity_Take_Photo.class.getName(), take.getComponent().getClassName());

		// With no image-capture activity installed, the screen shows the no-camera toast and
		// finishes.
		Activity_Take_Photo none = Robolectric.buildActivity(Activity_Take_Photo.class, take).setup().get();
		assertEquals(none.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());

		// A camera activity with an image-capture filter and the default category, which implicit
		// intents need in order to resolve.
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
		Activity_Take_Photo t = Robolectric.buildActivity(Activity_Take_Photo.class, take).setup().get();
		Intent shot = TestSupport.started(t);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The screen chooses where the camera writes. The test writes the picture there itself
		// before returning the result.
		String path = ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// the launch screen shows every picture in ImageStore's folder: a photo does not go there
		assertFalse(path, path.startsWith(ImageStore.getDir()));
		picture(path);
		// The camera result carries no data, so the screen must preview the file it chose for
		// output.
		shadowOf(t).receiveResult(shot, Activity.RESULT_OK, null);
		previewShows(TestSupport.started(t), path);
		assertTrue(t.isFinishing());
	}

	@Test
	public void pickedImageIsPreviewedAndANonImageRefused() throws Exception {
		Activity_Photo_Choose_Type choose = Robolectric.buildActivity(Activity_Photo_Choose_Type.class).setup().get();
		choose.findViewById(R.id.choose_pic).performClick();
		Intent pick = TestSupport.started(choose);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/jpeg", pick.getType());

		// A file under the cache dir, returned as a file URI, is previewed directly. The same file
		// then comes back through the content provider route.
		File dir = new File(choose.getCacheDir(), "images");
		dir.mkdirs();
		File f = new File(dir, "a.png");
		picture(f.getPath());
		shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		previewShows(TestSupport.started(choose), f.getPath());
		previewShows(galleryPick(choose, pick, f.getPath()), f.getPath());

		// This media URI path contains "/video/", and the provider from galleryPick reports
		// video/mp4, so the screen refuses it with a toast. The cancel after it must not start any
		// screen either.
		shadowOf(choose).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/3")));
		assertEquals("请选择图片格式", ShadowToast.getTextOfLatestToast());
		shadowOf(choose).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(choose).getNextStartedActivity());
	}

	@Test
	public void partnerLogosOpenThePartnerPages() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The pending transaction is run at once so the fragment's logo views exist for
		// findViewById.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PartnerView()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		int[] logos = { R.id.luf, R.id.ger };
		String[] urls = { ServerConfig.lufUrl, ServerConfig.gerUrl };
		String[] titles = { host.getString(R.string.luf), host.getString(R.string.ger) };
		// Each logo opens Activity_Web with type "7", its title string and the partner URL from
		// ServerConfig.
		for (int i = 0; i < 2; i++) {
			host.findViewById(logos[i]).performClick();
			android.os.Bundle b = RecorderTest.web(TestSupport.started(host));
			assertEquals("7", b.getString("type"));
			assertEquals(titles[i], b.getString("title"));
			assertEquals(urls[i], b.getString("url"));
		}
	}
}
