package com.renmelio.gtravel.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local cache of server lists, in one database shared with TipsDao: banners (vp_img_tb:
 * vp_img_url, vp_link_url), tips and tools (tb_tips, one row per tip, with its tool's fields
 * when it came from /api/tools in the tools form) and cities (tb_city: city_id, name_zh,
 * wel_msg). Rows come back in the order they were saved.
 */
public class CacheDao {
	static final String DB_NAME = "gtravel_cache.db";
	/**
	 * Raising this drops every cache table through onUpgrade, so all cached rows are lost.
	 */
	static final int DB_VERSION = 1;

	static final String TB_BANNERS = "vp_img_tb";
	static final String TB_TIPS = "tb_tips";
	static final String TB_CITIES = "tb_city";

	/**
	 * Column names go straight into the CREATE TABLE text and also become the keys of the row
	 * maps.
	 */
	static final String[] BANNER_COLUMNS = { "vp_img_url", "vp_link_url" };
	static final String[] TIPS_COLUMNS = { "tools_id", "tools_title", "tools_image",
			"tools_thumbnail", "thumbnail", "title", "vp_link_url", "vp_img_url", "page" };
	static final String[] CITY_COLUMNS = { "city_id", "name_zh", "wel_msg" };

	/** The one database of both DAOs. */
	static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createSql(TB_BANNERS, BANNER_COLUMNS));
			db.execSQL(createSql(TB_TIPS, TIPS_COLUMNS));
			db.execSQL(createSql(TB_CITIES, CITY_COLUMNS));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// only a cache: start again
			db.execSQL("DROP TABLE IF EXISTS " + TB_BANNERS);
			db.execSQL("DROP TABLE IF EXISTS " + TB_TIPS);
			db.execSQL("DROP TABLE IF EXISTS " + TB_CITIES);
			onCreate(db);
		}

		/**
		 * Example: tb_city with city_id, name_zh, wel_msg gives "CREATE TABLE IF NOT EXISTS
		 * tb_city (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id TEXT, name_zh TEXT, wel_msg
		 * TEXT)".
		 */
		static String createSql(String table, String[] columns) {
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
					.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (String c : columns) {
				sb.append(", ").append(c).append(" TEXT");
			}
			return sb.append(")").toString();
		}
	}

	private static DbHelper sharedHelper;
	private static Context helperContext;
	private static CacheDao instance;

	/**
	 * The helper for the application of this context (a new one when the application changed).
	 */
	static synchronized DbHelper helper(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		// Compared by identity. A different application object gets a new helper, and getInstance
		// then builds a new DAO around it.
		if (sharedHelper == null || helperContext != app) {
			sharedHelper = new DbHelper(app);
			helperContext = app;
		}
		return sharedHelper;
	}

	/** Reads every column but _id of each row into a map, in row order. */
	static List<Map<String, String>> readRows(Cursor cursor) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			String[] names = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < names.length; i++) {
					// _id only orders the rows and never appears in the maps.
					if (!names[i].equals("_id")) {
						map.put(names[i], cursor.getString(i));
					}
				}
				list.add(map);
			}
		} finally {
			// The cursor is closed even when reading fails.
			cursor.close();
		}
		return list;
	}

	private final DbHelper helper;

	private CacheDao(DbHelper helper) {
		this.helper = helper;
	}

	public static synchronized CacheDao getInstance(Context context) {
		DbHelper h = helper(context);
		if (instance == null || instance.helper != h) {
			instance = new CacheDao(h);
		}
		return instance;
	}

	/** Deletes every row of one of the cache tables; other names are ignored. */
	public synchronized void clearTable(String table) {
		// Only these three names ever reach the DELETE, so no other table can be emptied through
		// this method.
		if (TB_BANNERS.equals(table) || TB_TIPS.equals(table) || TB_CITIES.equals(table)) {
			helper.getWritableDatabase().delete(table, null, null);
		}
	}

	public synchronized List<Map<String, String>> getBanners() {
		return query(TB_BANNERS, BANNER_COLUMNS);
	}

	public synchronized void saveBanners(List<Map<String, String>> list) {
		insert(TB_BANNERS, BANNER_COLUMNS, list);
	}

	/** Adds the tips after the rows already there (callers clear tb_tips first). */
	public synchronized void insertTips(List<Map<String, String>> list) {
		insert(TB_TIPS, TIPS_COLUMNS, list);
	}

	public synchronized List<Map<String, String>> queryTips() {
		return query(TB_TIPS, TIPS_COLUMNS);
	}

	/** Replaces the stored cities with the list. */
	public synchronized void saveCities(List<Map<String, String>> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the insert commit together, so readers see either the old cities or
			// the new ones. A null or empty list leaves the table empty.
			db.delete(TB_CITIES, null, null);
			insertRows(db, TB_CITIES, CITY_COLUMNS, list);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	List<Map<String, String>> query(String table, String[] columns) {
		// Ordered by _id, which AUTOINCREMENT makes follow insertion, so rows come back in saved
		// order.
		Cursor cursor = helper.getReadableDatabase().query(table, columns, null, null, null,
				null, "_id");
		return readRows(cursor);
	}

	void insert(String table, String[] columns, List<Map<String, String>> list) {
		// With nothing to write, no transaction is opened.
		if (list == null || list.isEmpty()) {
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// One transaction covers the whole batch instead of a commit per row.
		db.beginTransaction();
		try {
			insertRows(db, table, columns, list);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	static void insertRows(SQLiteDatabase db, String table, String[] columns,
			List<Map<String, String>> list) {
		if (list == null) {
			return;
		}
		for (Map<String, String> map : list) {
			ContentValues values = new ContentValues();
			for (String c : columns) {
				// A key missing from the map is stored as NULL.
				values.put(c, map.get(c));
			}
			db.insert(table, null, values);
		}
	}
}
