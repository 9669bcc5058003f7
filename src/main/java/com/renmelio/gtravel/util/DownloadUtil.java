package com.renmelio.gtravel.util;

import android.os.Environment;

import java.io.File;

/**
 * Saves pictures from the web pages into the public Pictures/gtravel/ directory.
 */
public class DownloadUtil {

	/** The download directory, ending in "/". */
	public static String getDownloadDir() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "gtravel");
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * Blocking download of url into getDownloadDir() + name. Returns true when the file is saved.
	 */
	public static boolean download(String url, String name) {
		File dir = new File(getDownloadDir());
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		return ImageStore.save(url, getDownloadDir() + name);
	}
}
