package com.renmelio.gtravel.db.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the tools (tip classes) and their tips from the tb_tips rows that CacheDao.insertTips
 * writes (same database). Rows without a tools_id belong to no class.
 */
public class TipsDao {
	private static TipsDao instance;
	private final CacheDao.DbHelper helper;

	private TipsDao(CacheDao.DbHelper helper) {
		this.helper = helper;
	}

	public static synchronized TipsDao getInstance(Context context) {
		CacheDao.DbHelper h = CacheDao.helper(context);
		if (instance == null || instance.helper != h) {
			instance = new TipsDao(h);
		}
		return instance;
	}

	/**
	 * One map per tools_id (tools_id, tools_title, tools_thumbnail), in the order the classes
	 * were saved.
	 */
	public synchronized List<Map<String, String>> getTipsClasses() {
		// Rows with a null or empty tools_id hold tips of no class and are skipped.
		Cursor cursor = helper.getReadableDatabase().query(CacheDao.TB_TIPS,
				new String[] { "tools_id", "tools_title", "tools_thumbnail" },
				"tools_id IS NOT NULL AND tools_id != ''", null, null, null, "_id");
		// LinkedHashMap keeps the classes in the order they are first seen.
		Map<String, Map<String, String>> classes = new LinkedHashMap<String, Map<String, String>>();
		try {
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				// The first row of a class supplies its title and thumbnail. Later rows with the
				// same id are ignored.
				if (!classes.containsKey(id)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("tools_id", id);
					map.put("tools_title", cursor.getString(1));
					map.put("tools_thumbnail", cursor.getString(2));
					classes.put(id, map);
				}
			}
		} finally {
			cursor.close();
		}
		return new ArrayList<Map<String, String>>(classes.values());
	}

	/**
	 * The tips of one class, in saved order, each with every tb_tips field (title, thumbnail,
	 * vp_link_url, vp_img_url, page, tools_*). A class without tips gives one row whose title
	 * is "".
	 */
	public synchronized List<Map<String, String>> getTipsByClassId(String id) {
		// A null id is queried as "", which matches only rows whose tools_id is the empty string.
		Cursor cursor = helper.getReadableDatabase().query(CacheDao.TB_TIPS,
				CacheDao.TIPS_COLUMNS, "tools_id = ?",
				new String[] { id == null ? "" : id }, null, null, "_id");
		return CacheDao.readRows(cursor);
	}
}
