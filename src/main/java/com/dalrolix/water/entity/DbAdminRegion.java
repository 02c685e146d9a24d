/*
 * Row of the T_ADMINREGION table that also serves as a region tree node. Its id, parent id, name
 * and level carry tree annotations with runtime retention, so reflection can find them. It is
 * Parcelable, and writeToParcel and the private Parcel constructor must keep the same field order
 * and types, or values land in the wrong fields.
 */
package com.dalrolix.water.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.dalrolix.common.zhy.tree.bean.TreeNodeId;
import com.dalrolix.common.zhy.tree.bean.TreeNodeLabel;
import com.dalrolix.common.zhy.tree.bean.TreeNodeLevel;
import com.dalrolix.common.zhy.tree.bean.TreeNodePid;

/**
 * 区域数据
 */
@Table(name = "T_ADMINREGION")
public class DbAdminRegion implements Parcelable {

	/**
	 * Text primary key that is never generated, so it must be set before saving.
	 */
	@Id
	@TreeNodeId  //树形节点id
	@NoAutoIncrement
	@Column(column = "id")
	private String id;               //节点id(编码)

	/**
	 * Boxed Long, so it can hold null.
	 */
	@Column(column = "recVer")
	private Long recVer;

	@Column(column = "code")
	private String code;               //编码

	@TreeNodeLabel
	@Column(column = "name")
	private String name;              //名称

	@TreeNodePid
	@Column(column = "parentId")
	private String parentId;          //父id(编码)

	@Column(column = "parents")
	private String parents;           //父名称

	@TreeNodeLevel
	@Column(column = "regionLevel")
	private int regionLevel;          //区域级别

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getRecVer() {
		return recVer;
	}

	public void setRecVer(Long recVer) {
		this.recVer = recVer;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParents() {
		return parents;
	}

	public void setParents(String parents) {
		this.parents = parents;
	}

	public int getRegionLevel() {
		return regionLevel;
	}

	public void setRegionLevel(int regionLevel) {
		this.regionLevel = regionLevel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		// writeValue stores a type tag, so a null recVer comes back as null rather than 0.
		dest.writeValue(recVer);
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(parentId);
		dest.writeString(parents);
		dest.writeInt(regionLevel);
	}

	/**
	 * Android finds this public static CREATOR field by name when rebuilding instances from a
	 * parcel.
	 */
	public static final Parcelable.Creator<DbAdminRegion> CREATOR = new Parcelable.Creator<DbAdminRegion>() {
		@Override
		public DbAdminRegion createFromParcel(Parcel source) {
			return new DbAdminRegion(source);
		}

		@Override
		public DbAdminRegion[] newArray(int size) {
			return new DbAdminRegion[size];
		}
	};

	/**
	 * Needed because declaring the Parcel constructor removes the default one, and rows are also
	 * built through setters.
	 */
	public DbAdminRegion(){

	}

	private DbAdminRegion(Parcel in) {
		id = in.readString();
		// Long's class loader is enough to read back the boxed value written above.
		recVer = (Long) in.readValue(Long.class.getClassLoader());
		code = in.readString();
		name = in.readString();
		parentId = in.readString();
		parents = in.readString();
		regionLevel = in.readInt();
	}

}
