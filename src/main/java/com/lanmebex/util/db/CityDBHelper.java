/*
 * Stores city rows in a local SQLite table. getCities reads every row back as CityBean objects,
 * and insertOrUpdate writes a list in one transaction, keyed by city id. The table is created when
 * the database is first opened, so either method can be called first.
 */
package com.lanmebex.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanmebex.weizhang.city.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 洗车指数城市列表的本地缓存
 */
public class CityDBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "cities.db";
	/**
	 * The version passed to SQLiteOpenHelper. onUpgrade runs when this is higher than the version
	 * stored on the device.
	 */
	public static final int VERSION = 1;
	public static final String CITY_TAB = "CITY_TAB";

	public CityDBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ID is the primary key, so each city id occupies at most one row. This is what lets
		// replace in insertOrUpdate overwrite rather than duplicate.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + CITY_TAB
				+ " (ID VARCHAR(10) PRIMARY KEY, NAME VARCHAR(50), PY VARCHAR(50), A_C VARCHAR(10));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 本地缓存的全部城市，第一次运行时为空
	public List<CityBean> getCities() {
		List<CityBean> list = new ArrayList<CityBean>();
		// No selection and no ordering, so rows come back in whatever order SQLite returns them.
		// The column indexes 0 to 3 read below follow this projection's order.
		Cursor cursor = getReadableDatabase().query(CITY_TAB,
				new String[] { "ID", "NAME", "PY", "A_C" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			CityBean bean = new CityBean();
			bean.setId(cursor.getString(0));
			bean.setName(cursor.getString(1));
			bean.setPy(cursor.getString(2));
			bean.setA_c(cursor.getString(3));
			list.add(bean);
		}
		// Closed only after the loop completes, so an exception while reading a row leaves the
		// cursor open.
		cursor.close();
		return list;
	}

	// 以城市id为主键，已有的城市被替换
	public void insertOrUpdate(List<CityBean> list) {
		SQLiteDatabase db = getWritableDatabase();
		// One transaction for the whole list, so either every row is committed or, if a write
		// throws, none is.
		db.beginTransaction();
		try {
			for (CityBean bean : list) {
				ContentValues values = new ContentValues();
				values.put("ID", bean.getId());
				values.put("NAME", bean.getName());
				values.put("PY", bean.getPy());
				values.put("A_C", bean.getA_c());
				// replace removes any row with the same ID and inserts the new values. For
				// example, a second list containing id "101" overwrites the earlier "101" row.
				db.replace(CITY_TAB, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			// Without setTransactionSuccessful having run, endTransaction rolls back the writes
			// made in the loop.
			db.endTransaction();
		}
	}
}
