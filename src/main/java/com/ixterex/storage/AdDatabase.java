/*
 * SQLite cache for ads, with one database file per app id and slot id, each holding a single
 * table. Every public method opens the database, runs one query or statement and closes it again
 * in finally. Exceptions are logged, never thrown. insertAd skips an ad whose ad_id is already
 * stored, and getBestAds returns the least-clicked, lowest-state rows past the age cutoff whose
 * apps are not installed. incrementState, deleteAd and clearAds change rows in place.
 */
package com.ixterex.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.ixterex.adcache.AdConfig;
import com.ixterex.ads.AdData;
import com.ixterex.util.AdUtils;
import com.ixterex.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class AdDatabase extends SQLiteOpenHelper {
	private String tableName;
	private Context context;

	public AdDatabase(Context context, String appId, String slotId) {
		// The file name joins a fixed prefix with appId and slotId, so each slot gets its own
		// file, and the version number 6 drives onUpgrade.
		super(context, "acmedb" + appId + slotId, null, 6);
		this.tableName = "acmedata";
		this.context = context;
		this.tableName = "acmedata";
	}

	/**
	 * The column indexes must match the select list in getBestAds, from 0 for ad_id to 7 for
	 * click_track_url. preload is not restored, so it stays false.
	 */
	private static AdData cursorToAd(Cursor cursor) {
		AdData ad = new AdData();
		ad.setAdId(cursor.getString(0));
		ad.setPackageName(cursor.getString(1));
		ad.setClickRecordUrl(cursor.getString(2));
		ad.setTitle(cursor.getString(3));
		ad.setIconUrl(cursor.getString(4));
		ad.setImageUrl(cursor.getString(5));
		ad.setContent(cursor.getString(6));
		ad.setClickTrackUrl(cursor.getString(7));
		return ad;
	}

	private void createTable(SQLiteDatabase db) {
		// id is the integer primary key given on insert and is the last sort key in getBestAds.
		// state defaults to 0 and only incrementState raises it.
		db.execSQL("create table if not exists "
				+ this.tableName
				+ "(id integer primary key,ad_id varchar(30),ad_title varchar(100),icon_url text,ad_des text,image_url text,pkpath text,click_record_url text,click_track_url text,click_count integer,create_time long,state integer default 0)");
	}

	/**
	 * Returns the first row with this ad_id, or null when there is none or on error. It closes the
	 * database in finally, so insertAd has to open it again afterwards.
	 */
	private AdData queryAdById(String adId) {
		AdData result = null;
		Cursor cursor = null;

		try {
			String sql = "select ad_id,pkpath,click_record_url,ad_title,icon_url,image_url,ad_des,click_track_url from "
					+ this.tableName + " where ad_id=?";
			SQLiteDatabase db = this.getWritableDatabase();
			cursor = db.rawQuery(sql, new String[] { adId });
			if (cursor != null && cursor.moveToNext()) {
				result = new AdData();
				result.setAdId(cursor.getString(0));
				result.setPackageName(cursor.getString(1));
				result.setClickRecordUrl(cursor.getString(2));
				result.setTitle(cursor.getString(3));
				result.setIconUrl(cursor.getString(4));
				result.setImageUrl(cursor.getString(5));
				result.setContent(cursor.getString(6));
				result.setClickTrackUrl(cursor.getString(7));
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDatabase();
		}

		return result;
	}

	/**
	 * Gets the database through getWritableDatabase, which opens it if needed, and then closes it.
	 * A failure is only debug-logged.
	 */
	private void closeDatabase() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.close();
		} catch (Exception e) {
			Logger.debug(e);
		}

	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		this.createTable(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Any version change drops the table and creates it again, which throws away every cached
		// ad.
		if (oldVersion != newVersion) {

			db.execSQL("drop table if exists " + this.tableName);
			this.createTable(db);

		}

	}

	public final List getBestAds() {
		ArrayList bestAds = new ArrayList();
		Cursor cursor = null;

		try {
			// only ads created at least 12 hours ago
			String oldEnough = " where create_time <= "
					+ Math.abs(System.currentTimeMillis()
							- 43200000L);
			StringBuffer querySql = new StringBuffer(
					"select ad_id,pkpath,click_record_url,ad_title,icon_url,image_url,ad_des,click_track_url from ");
			querySql.append(this.tableName);
			querySql.append(oldEnough);
			// Sorts by fewest clicks, then lowest state, then lowest id. The limit uses integer
			// division, so a maxAdCount of 5 gives 2 rows and a maxAdCount of 1 gives limit 0.
			querySql.append(" order by click_count,state,id asc limit "
					+ AdConfig.maxAdCount / 2);
			Logger.debug("AdYmDB getBestAdData sql = " + querySql.toString());
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(querySql.toString(), null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					AdData ad = cursorToAd(cursor);
					// Installed apps are removed after the limit is applied, so fewer rows than
					// the limit can come back.
					if (!AdUtils.isInstalled(context, ad.getPackageName())) {
						bestAds.add(ad);
					}
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			this.closeDatabase();
		}

		return bestAds;
	}

	public final void insertAd(AdData ad) {
		try {
			// Duplicates are found by ad_id, and an existing row is left as it is. The early
			// return still runs finally.
			AdData existing = queryAdById(ad.getAdId());
			if (existing != null) {
				return;
			}

			ContentValues values = new ContentValues();
			values.put("ad_id", ad.getAdId());
			values.put("pkpath", ad.getPackageName());
			values.put("click_record_url", ad.getClickRecordUrl());
			values.put("click_track_url", ad.getClickTrackUrl());
			// click_count and create_time both start at 0, and state takes its column default of
			// 0.
			values.put("click_count", Integer.valueOf(0));
			values.put("create_time", Integer.valueOf(0));
			values.put("ad_title", ad.getTitle());
			values.put("icon_url", ad.getIconUrl());
			values.put("image_url", ad.getImageUrl());
			values.put("ad_des", ad.getContent());
			SQLiteDatabase db = getWritableDatabase();

			db.insert(this.tableName, null, values);
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			this.closeDatabase();
		}

	}

	/**
	 * Adds one to state for every row with this adId, and an unknown id changes nothing. A higher
	 * state sorts later in getBestAds.
	 */
	public final void incrementState(String adId) {
		StringBuffer updateSql = null;

		try {
			updateSql = new StringBuffer("update ").append(this.tableName)
					.append(" set state = state + 1 where ad_id=?");
			SQLiteDatabase db = getWritableDatabase();
			SQLiteStatement stat = db.compileStatement(updateSql.toString());
			stat.bindString(1, adId);
			stat.execute();
			stat.close();
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			this.closeDatabase();
		}

	}

	/**
	 * Deletes every row but keeps the table. Unlike the other methods, it reports its errors only
	 * at debug level.
	 */
	public final void clearAds() {
		try {
			String sql = "delete from " + this.tableName;
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(sql);
			Logger.debug("Dex AdYmDB: clearDB() ok ");
		} catch (Exception e) {
			Logger.debug("Dex AdYmDB: clearDB() error = " + e.toString());
			Logger.debug(e);
		} finally {
			this.closeDatabase();
		}

	}

	/**
	 * Removes the rows that match adId, which is bound as a parameter and not joined into the SQL
	 * text.
	 */
	public final void deleteAd(String adId) {
		StringBuffer deleteSql = null;

		try {
			deleteSql = new StringBuffer("delete from ").append(this.tableName)
					.append(" where ad_id=?");
			SQLiteDatabase db = getWritableDatabase();
			SQLiteStatement stat = db.compileStatement(deleteSql.toString());
			stat.bindString(1, adId);
			stat.execute();
			stat.close();
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			this.closeDatabase();
		}
	}
}
