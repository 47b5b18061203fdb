/*
 * Creates and seeds the SQLite database that lists supported Wi-Fi SSIDs by type and by location,
 * plus a table of blacklisted BSSIDs. SQLiteOpenHelper calls onCreate on first open and onUpgrade
 * when the stored version is older than the one passed to the constructor. Both build the same
 * four tables and then call insertDefaultData, so the seed rows are defined in one place. Table
 * creation goes through execSql, which logs errors and carries on, while the seed inserts call
 * db.execSQL directly and let an SQLException escape.
 */
package com.pelsabex.android.sdk.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsabex.android.sdk.config.RegionCodes;
import com.pelsabex.android.sdk.net.Logger;

import java.util.Set;

public final class SupportDbHelper extends SQLiteOpenHelper {

	/**
	 * Opens pelsabex.db with the default cursor factory at schema version 1; raising this number
	 * is what makes SQLiteOpenHelper run onUpgrade on existing installs.
	 */
	public SupportDbHelper(Context context) {
		super(context, "pelsabex.db", null, 1);
	}

	// Insert seed data
	private static void insertDefaultData(SQLiteDatabase db) {
		// WLAN types
		db.execSQL("insert into t_wlan_type(_id,type_name) values(1,'运营商')");
		db.execSQL("insert into t_wlan_type(_id,type_name) values(2,'高校')");
		db.execSQL("insert into t_wlan_type(_id,type_name) values(3,'商家')");
		db.execSQL("insert into t_wlan_type(_id,type_name) values(4,'其他')");

		// 移动
		db.execSQL("insert into t_wlan_support_by_ssid(ssid,description,auth_type,wlan_type,login_needed,enabled) values('CMCC','中国移动WLAN',1,1,0,1)");
		// Every SSID row here uses auth_type 1 and wlan_type 1, which is the _id of the first
		// t_wlan_type row; login_needed is 0 for these SSIDs and 1 for the ChinaNet ones below.
		db.execSQL("insert into t_wlan_support_by_ssid(ssid,description,auth_type,wlan_type,login_needed,enabled) values('CMCC-WEB','中国移动WLAN',1,1,0,1)");
		db.execSQL("insert into t_wlan_support_by_ssid(ssid,description,auth_type,wlan_type,login_needed,enabled) values('CMCC-Web','中国移动WLAN',1,1,0,1)");

		// Each loop below writes one location row per key of RegionCodes.provinceCodeToName. With
		// N keys the six loops add 6N rows and the CMCC-EDU and ChinaNet-SPIA lines add 11 more,
		// so t_wlan_support_by_location ends with 6N + 11 rows.
		Set<String> provinceCodes = RegionCodes.provinceCodeToName.keySet();
		for (String provinceCode : provinceCodes) {
			// The key is pasted into the SQL text inside quotes, so a key containing a quote would
			// break the statement.
			db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC','"
					+ provinceCode + "',1)");
		}
		for (String provinceCode : provinceCodes) {
			db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-WEB','"
					+ provinceCode + "',1)");
		}
		for (String provinceCode : provinceCodes) {
			db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-Web','"
					+ provinceCode + "',1)");
		}

		// 教育网
		db.execSQL("insert into t_wlan_support_by_ssid(ssid,description,auth_type,wlan_type,login_needed,enabled) "
				+ "values('CMCC-EDU','中国移动校园WLAN',1,1,0,1)");
		// CMCC-EDU gets only the ten location codes listed here, not every province key.
		db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-EDU','sh',1)");
		db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-EDU','zj',1)");
		db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-EDU','he',1)");
		db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-EDU','ha',1)");
		db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-EDU','fj',1)");
		db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-EDU','sd',1)");
		db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-EDU','hn',1)");
		db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-EDU','hb',1)");
		db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-EDU','hl',1)");
		db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('CMCC-EDU','sn',1)");
		// 电信
		db.execSQL("insert into t_wlan_support_by_ssid(ssid,description,auth_type,wlan_type,login_needed,enabled) values('ChinaNet','中国电信WLAN',1,1,1,1)");
		for (String provinceCode : provinceCodes) {
			db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('ChinaNet','"
					+ provinceCode + "',1)");
		}
		db.execSQL("insert into t_wlan_support_by_ssid(ssid,description,auth_type,wlan_type,login_needed,enabled) values('ChinaNet-4G','中国电信WLAN',1,1,1,1)");
		for (String provinceCode : provinceCodes) {
			db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('ChinaNet-4G','"
					+ provinceCode + "',1)");
		}
		db.execSQL("insert into t_wlan_support_by_ssid(ssid,description,auth_type,wlan_type,login_needed,enabled) values('ChinaNet-TianYi','中国电信WLAN',1,1,1,1)");
		for (String provinceCode : provinceCodes) {
			db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('ChinaNet-TianYi','"
					+ provinceCode + "',1)");
		}
		db.execSQL("insert into t_wlan_support_by_ssid(ssid,description,auth_type,wlan_type,login_needed,enabled) values('ChinaNet-SPIA','上海浦东国际机场电信WLAN',1,1,1,1)");
		db.execSQL("insert into t_wlan_support_by_location(ssid,location,enabled) values('ChinaNet-SPIA','sh',1)");
	}

	/**
	 * Runs one statement and, on SQLException, prints and logs it and returns, so a failed CREATE
	 * does not stop the later ones; an insert into that missing table would then throw from
	 * insertDefaultData.
	 */
	private static void execSql(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			Logger.logException(e);
		}
	}

	/**
	 * IF EXISTS stops a drop of a never-created table from raising an error; the name is appended
	 * unquoted, and the callers here pass fixed table names.
	 */
	private static void dropTable(SQLiteDatabase db, String table) {
		StringBuilder sb = new StringBuilder();
		// TODO Should check table param legitimate?
		sb.append("drop table IF EXISTS ").append(table);
		String sql = sb.toString();
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create tables
		execSql(
				db,
				"CREATE TABLE t_wlan_support_by_ssid (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "  ssid TEXT, description TEXT, auth_type INTEGER, wlan_type INTEGER,"
						+ " login_needed INTEGER, enabled INTEGER)");

		execSql(
				db,
				"CREATE TABLE t_wlan_support_by_location (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "  ssid TEXT, location TEXT, enabled INTEGER)");
		// _id has no AUTOINCREMENT because the seed rows supply ids 1 to 4 explicitly.
		execSql(db,
				"CREATE TABLE t_wlan_type (_id INTEGER PRIMARY KEY,  type_name TEXT)");
		// bssid is the primary key, so inserting the same BSSID twice fails; no seed rows go into
		// this table.
		execSql(db,
				"CREATE TABLE IF NOT EXISTS t_bssid_blacklist (bssid TEXT PRIMARY KEY)");

		insertDefaultData(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Whatever oldVersion and newVersion are, all four tables are dropped, blacklisted BSSIDs
		// included, and rebuilt with fresh seed data.
		dropTable(db, "t_wlan_support_by_ssid");
		dropTable(db, "t_wlan_support_by_location");
		dropTable(db, "t_wlan_type");
		dropTable(db, "t_bssid_blacklist");
		String sql;
		// These CREATE statements must match those in onCreate, or upgraded and fresh installs end
		// up with different schemas.
		sql = "CREATE TABLE t_wlan_support_by_ssid (_id INTEGER PRIMARY KEY AUTOINCREMENT,  ssid TEXT, description TEXT, auth_type INTEGER, wlan_type INTEGER, login_needed INTEGER, enabled INTEGER)";
		execSql(db, sql);
		sql = "CREATE TABLE t_wlan_type (_id INTEGER PRIMARY KEY,  type_name TEXT)";
		execSql(db, sql);
		sql = "CREATE TABLE t_wlan_support_by_location (_id INTEGER PRIMARY KEY AUTOINCREMENT,  ssid TEXT, location TEXT, enabled INTEGER)";
		execSql(db, sql);

		sql = "CREATE TABLE IF NOT EXISTS t_bssid_blacklist (bssid TEXT PRIMARY KEY)";
		execSql(db, sql);

		// Refill the seed data
		insertDefaultData(db);
	}

}
