/*
 * Static query helpers over one shared SpatialDb that points at the app's "water" database file.
 * Each helper opens the database, runs a single query and closes it again, so no handle stays open
 * between calls, and a failed open makes the helper return null or false. distWithin finds primary
 * keys near a point through the table's spatial index, and isExistsTable looks a table name up in
 * sqlite_master.
 */
package com.dalrolix.common.base;

import com.dalrolix.common.util.MathUtil;
import com.dalrolix.water.WaterApp;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * 
 * @包名: com.dalrolix.common.base
 * @描述: 查询数据库
 */
public final class SpatialDbHelper {

	private static SpatialDb db;
	private static DecimalFormat df;

	static {
		// Six decimal places fix the coordinate text put into the distWithin SQL, so 120.5 is
		// written as 120.500000.
		df = new DecimalFormat("0.000000");
		db = new SpatialDb(WaterApp.getInstance().getDatabasePath("water"));
	}

	private SpatialDbHelper() {
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * @param tableName
	 * @param longitude
	 * @param latitude
	 * @param distance
	 * @return
	 * @功能描述 返回指定表内，正负distance米间缓冲区数据得主键数据
	 */
	private static String[] distWithin(String tableName, double longitude,
			double latitude, double distance) {
		if (!db.openDatabase())
			return null;
		String[] pkids = null;
		// The radius passed to RTreeDistWithin is distance divided by 1000000000.0, so a distance
		// of 500 becomes 5.0E-7.
		String sql = "SELECT PKID FROM IDX_" + tableName
				+ "_GEOMETRY WHERE PKID MATCH RTreeDistWithin("
				+ df.format(longitude) + "," + df.format(latitude) + ","
				+ (distance / 1000000000.0) + ")";
		Vector<String[]> rows = db.execVector(sql);
		int size = rows.size();
		// No matching rows gives null, not an empty array.
		if (size > 0) {
			pkids = new String[size];
			for (int i = 0; i < size; i++) {
				pkids[i] = rows.get(i)[0];
			}
		}
		db.closeDatabase();
		return pkids;
	}

	/**
	 * 
	 * @param tableName
	 * @功能描述 判断表名是否存在
	 */
	public static boolean isExistsTable(String tableName) {
		boolean isExist = false;
		if (!db.openDatabase())
			return isExist;
		// Names compare case-insensitively, and single quotes are doubled so a name like o'k stays
		// inside the SQL literal; String.valueOf turns a null name into the text null.
		String sql = "SELECT count(*) FROM sqlite_master where type='table' and UPPER(name)=UPPER('"
				+ String.valueOf(tableName).replace("'", "''") + "')";
		Object value = db.execScalar(sql);
		// Only a count of exactly 1 means the table exists; toInteger gives 0 for text it cannot
		// parse.
		if (value != null && MathUtil.toInteger(value) == 1) {
			isExist = true;
		}
		db.closeDatabase();
		return isExist;
	}
}
