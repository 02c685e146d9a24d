/*
 * Wraps one jsqlite database file, given by path, for spatial queries. createDatabase builds a
 * fresh spatial database at the path, replacing any existing file, and then closes it again.
 * openDatabase stores an open handle in the db field, which execNonQuery, execVector and
 * execScalar all use, so those calls belong after a successful openDatabase, and closeDatabase
 * ends the session. Failures are printed and turned into false, zero, empty or null results rather
 * than thrown.
 */
package com.dalrolix.common.base;

import java.io.File;
import java.util.Vector;

import jsqlite.Database;
import jsqlite.Stmt;
import jsqlite.TableResult;

/**
 * @包名: com.dalrolix.common.base
 * @描述: 空间数据库操作
 */

public class SpatialDb {

	private Database db;
	private String path;

	public SpatialDb(String path) {
		this.path = path;
	}

	/**
	 * A null argument leaves path null.
	 */
	public SpatialDb(File filePath) {
		if (filePath == null)
			return;
		this.path = filePath.toString();
	}

	public int find(String sql) {
		return 0;
	}

	/**
	 * True only when the path names an existing regular file, not a directory.
	 */
	public boolean isExist() {
		File file = new File(path);
		return file.exists() && file.isFile();
	}

	/**
	 * @方法描述 建立空间数据库
	 */
	public boolean createDatabase() {
		// An existing regular file is deleted first so spatialite_create starts from an empty
		// database; if deletion fails the method returns false and the old file stays as it was.
		File file = new File(path);
		boolean flag = file.exists();
		if (flag && file.isFile()) {
			if (!file.delete()) {
				return false;
			}
		}
		Database dbTemp = null;
		try {
			dbTemp = new Database();
			dbTemp.open(path, 268435478);
			dbTemp.spatialite_create();
			return true;
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		} finally {
			// The temporary handle is closed whether creation succeeded or not, and the db field
			// is never touched here.
			try {
				if (dbTemp != null) dbTemp.close();
			} catch (jsqlite.Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * @方法描述 打开数据库
	 */
	public boolean openDatabase() {
		// A missing file returns false before any handle is made, leaving db unchanged.
		if (!new File(path).exists())
			return false;
		try {
			db = new Database();
			db.open(path, 2);
			return true;
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @方法描述 更新记录条数
	 */
	public long execNonQuery(String sql) {
		return execNonQuery(sql, null);
	}

	/**
	 * @方法描述 更新记录条数
	 */
	public long execNonQuery(String sql, String[] paramsArgs) {
		// count stays 0 when exec throws, so a failure and a statement that changed no rows look
		// the same to callers; otherwise it is the number db.changes reports.
		long count = 0;
		try {
			db.exec(sql, null, paramsArgs);
			count = db.changes();
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * @方法描述 查询表
	 */
	public Vector<String[]> execVector(String sql) {
		Vector<String[]> rows = null;
		try {
			// A null table or any exception leaves rows null, which becomes an empty Vector, so
			// callers can read size() without a null check.
			TableResult tr = db.get_table(sql);
			if (tr != null)
				rows = tr.rows;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (rows == null)
			return new Vector<String[]>();
		return rows;
	}

	/**
	 * @方法描述 查询字段
	 */
	public Object execScalar(String sql) {
		Object value = null;
		try {
			// Only the first column of the first row is returned; null means no row, a null column
			// or an error.
			Stmt stmt = db.prepare(sql);
			if (stmt.step()) {
				value = stmt.column(0);
				stmt.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * @方法描述 关闭空间数据库
	 */
	public void closeDatabase() {
		// Does nothing when no handle was ever created.
		if (db != null) {
			try {
				db.close();
			} catch (jsqlite.Exception e) {
				e.printStackTrace();
			}
		}
	}
}
