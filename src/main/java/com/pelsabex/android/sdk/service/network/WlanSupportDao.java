/*
 * Decides whether an SSID is supported by looking it up in one of two SQLite tables opened through
 * SupportDbHelper: one keyed by location and SSID, the other by SSID alone. isSupported picks the
 * table from getCurrentLocation. Each query first reopens the database if it has been closed, for
 * example by closeDatabase.
 */
package com.pelsabex.android.sdk.service.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsabex.android.sdk.database.SupportDbHelper;
import com.pelsabex.android.sdk.model.WlanSupport;
import com.pelsabex.android.sdk.model.WlanSupportSsid;
import com.pelsabex.android.sdk.net.Logger;

/**
 * 支持的网络SSID
 */
public final class WlanSupportDao extends BaseWlanService {

	private SupportDbHelper helper;
	private SQLiteDatabase database;

	/**
	 * 实例化
	 * 
	 * @param context
	 */
	public WlanSupportDao(Context context) {
		super(context);
		helper = new SupportDbHelper(context);
		openDatabase();
	}

	/**
	 * 按位置查询
	 * 
	 * @param location 位置
	 * @param ssid
	 * @return 支持SSID
	 */
	private WlanSupport queryByLocation(String location, String ssid) {
		WlanSupport support = null;
		try {
			if (!database.isOpen()) {
				openDatabase();
			}
			Cursor cursor = null;
			try {
				cursor = database.query("t_wlan_support_by_location", null, "enabled = 1 and location = ? and ssid = ?",
						new String[] { location, ssid }, null, null, null);
				// Only enabled rows match and only the first row is read; an empty result or any
				// query error gives null.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					support = new WlanSupport();
					support.entryId = cursor.getInt(cursor.getColumnIndex("_id"));
					support.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
					support.location = cursor.getString(cursor.getColumnIndex("location"));
				}
			} catch (Exception ex) {
				Logger.logException(ex);
				return support;
			} finally {
				// The cursor is closed in finally, so it is also released on the error return.
				if ((cursor != null) && (!cursor.isClosed())) {
					cursor.close();
				}
			}
			return support;
		} finally {
		}
	}

	/**
	 * 按SSID查询
	 * 
	 * @param ssid
	 * @return 支持SSID
	 */
	private WlanSupportSsid queryBySsid(String ssid) {
		WlanSupportSsid support = null;
		try {
			// 验证连接状态，更新连接
			if (!database.isOpen()) {
				openDatabase();
			}
			Cursor c = null;
			try {
				// 查询支持
				c = database.query("t_wlan_support_by_ssid", null, "enabled = 1 and ssid = ?", new String[] { ssid },
						null, null, null);
				// Same pattern as queryByLocation, and it also reads description, auth_type and
				// wlan_type.
				if (c.getCount() > 0) {
					c.moveToFirst();
					support = new WlanSupportSsid();
					support.rowId = c.getInt(c.getColumnIndex("_id"));
					support.ssid = c.getString(c.getColumnIndex("ssid"));
					support.description = c.getString(c.getColumnIndex("description"));
					support.authType = c.getInt(c.getColumnIndex("auth_type"));
					support.wlanType = c.getString(c.getColumnIndex("wlan_type"));
				}
			} catch (Exception ex) {
				Logger.logException(ex);
				return support;
			} finally {
				if ((c != null) && (!c.isClosed())) {
					c.close();
				}
			}
			return support;
		} finally {
		}
	}

	public final void openDatabase() {
		// As with any SQLiteOpenHelper, getWritableDatabase may create or upgrade the schema on
		// first open.
		database = helper.getWritableDatabase();
	}

	/**
	 * 指示SSID是否被支持
	 * 
	 * @param ssid
	 * @return 支持返回true，否则返回false
	 */
	public final boolean isSupported(String ssid) {
		String currentLocation = getCurrentLocation();
		// "qg", also getCurrentLocation's fallback when nothing is cached, selects the SSID-only
		// table; any other location code must match a row for that location.
		if ("qg".equals(currentLocation)) {
			return queryBySsid(ssid) != null;
		}
		return queryByLocation(currentLocation, ssid) != null;
	}

	public final void closeDatabase() {
		// Errors on close are logged rather than thrown; the field keeps the closed handle, which
		// the isOpen checks in the queries detect.
		if (database != null) {
			try {
				database.close();
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
	}
}
