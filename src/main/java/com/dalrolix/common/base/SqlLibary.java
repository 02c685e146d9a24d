package com.dalrolix.common.base;

/**
 * Each %q is filled in order: table name, then SRID, then geometry type.
 */
public final class SqlLibary {

	/**
	 * @description 添加空间几何字段
	 * @param tableName
	 * @param epgs
	 */
	public static final String SQL_ADD_GEOMETRY_COLUMN = "select AddGeometryColumn('%q','geometry',%q,'%q','xy');";

	/**
	 * @description 创建空间索引
	 * @param tableName
	 */
	public static final String SQL_CREATE_INDEX = "select CreateSpatialIndex('%q','geometry');";
}
