package com.renmelio.gtravel.util;

import android.content.Context;

import com.renmelio.gtravel.activity.Activity_Guide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Directory of the guide (launch) images: <files dir>/guide_images/. The directory is learnt
 * from the first Context given to init (BitmapHelper.create calls it, and every screen calls
 * that in onCreate); before that it is gtravel_images/ under the temp directory.
 */
public class ImageStore {
	private static File dir = new File(System.getProperty("java.io.tmpdir"), "gtravel_images");

	public static synchronized void init(Context context) {
		if (context == null) {
			return;
		}
		File files = context.getFilesDir();
		if (files != null) {
			dir = new File(files, "guide_images");
		}
	}

	/** The directory path ending in "/"; the directory exists when this returns. */
	public static synchronized String getDir() {
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * Downloads url into getDir() + name on a background thread, then calls dowloadok() on that
	 * thread. Nothing is called when the download fails.
	 */
	public static void download(final Activity_Guide.DownloadOK ok, final String url,
			final String name) {
		final String path = getDir() + name;
		new Thread(new Runnable() {
			public void run() {
				if (save(url, path) && ok != null) {
					ok.dowloadok();
				}
			}
		}).start();
	}

	/**
	 * Blocking download of url into the file at path (written to path + ".tmp" first, so a failed
	 * download leaves no partial file). Returns true on success.
	 */
	static boolean save(String url, String path) {
		File target = new File(path);
		File tmp = new File(path + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() >= 400) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (target.exists()) {
				target.delete();
			}
			return tmp.renameTo(target);
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
