/*
 * Keeps a single app-private SQLite file holding a cache table and a count table, and appends
 * usage count rows to the count table. getInstance must be called first. It opens the file once
 * for the whole process, deleting and recreating it when opening throws, builds both tables inside
 * a transaction when the stored version is zero or below, and binds an insert helper to the cache
 * table. recordCount then writes one timestamped row per call, serialised on lock, and returns
 * silently when no database could be opened.
 */
package com.cmcc.wificity.wegpay.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.cmcc.wificity.wegpay.request2.TimeUtil;

import java.util.Date;

/**
 * 统计数据库，记录统计信息，同时建立cache表
 */
public final class CountCacheDatabase {
	/**
	 * Only element 0 is used: its table is dropped and recreated during schema setup and receives
	 * every recordCount row.
	 */
	public static final String[] countTableNames = { "count_tab" };
	private static final String DATABASE_FILENAME = "wicityCountCQCache.db";

	/**
	 * Column indexes in the cache table, read from inserter at the end of getInstance; they stay 0
	 * until then, or for good when database is null.
	 */
	private static int urlColumn; // TEXT
	private static int filenameColumn; // TEXT
	private static int lastModifyColumn; // TEXT
	private static int etagColumn; // TEXT
	private static int expiresColumn; // INTEGER
	private static int expiresStringColumn; // TEXT
	private static int mimeTypeColumn; // TEXT
	private static int contentLengthColumn; // INTEGER
	private static int lastVisitColumn;
	private static int cacheLevelColumn;
	private static int contentBlobColumn; // BLOB

	/**
	 * instance is assigned before the file is opened, so later calls return it even when database
	 * stayed null.
	 */
	private static CountCacheDatabase instance = null;
	private static SQLiteDatabase database = null;
	private static DatabaseUtils.InsertHelper inserter = null;

	/**
	 * Only one instance exists, so this per-instance lock serialises every recordCount insert.
	 */
	private final Object lock = new Object();

	/** Projection for query. */
	private static final String[] idProjection = { "_id" };

	private static final int DATABASE_VERSION = 1;

	private CountCacheDatabase() {
	}

	/**
	 * get一个CountCacheDatabase的实例
	 * 
	 * @param context
	 * @return 当前cache数据库
	 */
	public static synchronized CountCacheDatabase getInstance(Context context) {
		// Only the first call uses its context; later calls return the existing instance
		// unchanged.
		if (null == instance) {
			instance = new CountCacheDatabase();
			try {
				database = context.openOrCreateDatabase(DATABASE_FILENAME, Context.MODE_PRIVATE,
						null);
			} catch (SQLiteException ex) {
				// try again by deleting the old db and create a new one
				if (context.deleteDatabase(DATABASE_FILENAME)) {
					database = context.openOrCreateDatabase(DATABASE_FILENAME,
							Context.MODE_PRIVATE, null);
				}
			}
			// A new file reports version 0, so with DATABASE_VERSION 1 the schema is built once
			// and a file already at 1 skips this block.
			if (database != null && DATABASE_VERSION != database.getVersion()) {
				// 升级数据库
				database.beginTransaction();
				try {
					int curVersion = database.getVersion();
					// Only a stored version of 0 or below rebuilds tables; a higher version is
					// just set to DATABASE_VERSION by the setVersion call after this branch.
					if (curVersion <= 0) {
						if (curVersion != 0) {
							Log.i("webviewdatabase",
									"Upgrading cache database from version "
											+ curVersion
											+ " to "
											+ DATABASE_VERSION
											+ ", which will destroy all old data");
						}
						database.setVersion(DATABASE_VERSION);
						int n = countTableNames.length;
						for (int i = 0; i < n; i++) {
							database.execSQL("DROP TABLE IF EXISTS "
									+ countTableNames[i]);
						}
						database.setVersion(DATABASE_VERSION);
						if (database != null) {
							// UNIQUE (url) ON CONFLICT REPLACE makes an insert with an existing
							// url replace that row instead of failing.
							database.execSQL("CREATE TABLE "
									+ "cache"
									+ " ("
									+ "_id INTEGER PRIMARY KEY, "
									+ "url TEXT, "
									+ "filename TEXT, "
									+ "lastmodify TEXT, "
									+ "etag TEXT, "
									+ "expires INTEGER, "
									+ "expiresstring TEXT, "
									+ "mimetype TEXT, "
									+ "contentlength INTEGER, "
									+ "lastvisit INTEGER, "
									+ "cachelevel INTEGER, "
									+ "contentblog BLOB DEFAULT NULL, "
									+ "UNIQUE (url) ON CONFLICT REPLACE"
									+ ");");
							database
									.execSQL("CREATE INDEX cacheUrlIndex ON cache (url)");
						}
						database.execSQL("CREATE TABLE "
								+ countTableNames[0]
								+ " ("
								+ "_id INTEGER PRIMARY KEY, "
								+ "count_areacode TEXT,"
								+ "count_intotime TEXT,"
								+ "count_userid TEXT,"
								+ "count_userphone TEXT,"
								+ "count_appid TEXT,"
								+ "count_appname TEXT,"
								+ "count_type TEXT, "
								+ "count_adindex TEXT, " // 广告栏位下标
								+ "count_des TEXT, "    // 广告描述
		                        + "count_data TEXT, "
								+ "count_remark TEXT  " + ");");
					}
					database.setVersion(DATABASE_VERSION);
					// Marking success before endTransaction commits the schema; an exception skips
					// this line, so endTransaction rolls every change back.
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			}

			if (null != database) {
				// SQLiteDatabase's own locking is turned off here, and recordCount serialises its
				// inserts through lock.
				database.execSQL("PRAGMA read_uncommitted = true;");
				database.setLockingEnabled(false);

				inserter = new DatabaseUtils.InsertHelper(database, "cache");
				urlColumn = inserter.getColumnIndex("url");
				filenameColumn = inserter.getColumnIndex("filename");
				lastModifyColumn = inserter.getColumnIndex("lastmodify");
				etagColumn = inserter.getColumnIndex("etag");
				expiresColumn = inserter.getColumnIndex("expires");
				expiresStringColumn = inserter.getColumnIndex("expiresstring");
				mimeTypeColumn = inserter.getColumnIndex("mimetype");
				contentLengthColumn = inserter.getColumnIndex("contentlength");
				lastVisitColumn = inserter.getColumnIndex("lastvisit");
				cacheLevelColumn = inserter.getColumnIndex("cachelevel");
				contentBlobColumn = inserter.getColumnIndex("contentblog");
			}
		}
		return instance;
	}

	/**
	 * 记录统计信息
	 * 
	 * @param entryName
	 *            应用名称
	 * @param eventType
	 *            统计类型
	 */
	public final void recordCount(String entryName, String eventType) {

		if (null == database) {
			return;
		}

		synchronized (lock) {
			ContentValues values = new ContentValues();
			// The id fields are stored as empty strings, while count_adindex, count_des,
			// count_data and count_remark are never set and stay NULL.
			values.put("count_areacode", "");
			values.put("count_userid", "");
			values.put("count_userphone", "");
			values.put("count_appid", "");
			values.put("count_intotime", TimeUtil.format(
					new Date(), 4));
			values.put("count_appname", entryName);
			values.put("count_type", eventType);
			// count_intotime is the null-column hack; insert returns -1 on failure and that result
			// is ignored.
			database.insert(countTableNames[0],
					"count_intotime", values);
		}
		return;
	}

}
