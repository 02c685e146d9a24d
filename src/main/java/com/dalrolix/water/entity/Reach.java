/*
 * Serializable river-reach bean that the xUtils database layer maps to the "Reach" table. The id
 * is the primary key and is not generated, so each row's key is whatever id was set before saving.
 */
package com.dalrolix.water.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * 河道（收藏时存入本地数据库）
 */
@Table(name = "Reach")
public class Reach implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set the id before saving. NoAutoIncrement means the database assigns none, so two reaches
	 * with the same id map to one key.
	 */
	@Id @NoAutoIncrement
	private String id;
	private String name;
	private int level;
	private String waterLevel;
	private String region;
	private boolean hasChild;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getWaterLevel() {
		return waterLevel;
	}

	public void setWaterLevel(String waterLevel) {
		this.waterLevel = waterLevel;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
}
