package com.renmelio.gtravel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * String values in SharedPreferences files; the file name is used as given (e.g. "ID.xml"),
 * the same name the screens pass to getSharedPreferences.
 */
public class PreferenceStore {
	private static PreferenceStore instance;

	private PreferenceStore() {
	}

	public static synchronized PreferenceStore getInstance() {
		if (instance == null) {
			instance = new PreferenceStore();
		}
		return instance;
	}

	/** The stored value, or "" when there is none. */
	public String getString(Context context, String file, String key) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public void putString(Context context, String file, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file,
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/** Stores every entry of the map in one commit. */
	public void saveValues(Context context, String file, Map<String, String> values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file,
				Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> e : values.entrySet()) {
			editor.putString(e.getKey(), e.getValue());
		}
		editor.commit();
	}
}
