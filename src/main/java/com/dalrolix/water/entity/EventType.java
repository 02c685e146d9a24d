/*
 * Node of an event type tree with an id, a name and children of the same class; children is null
 * unless set, and nothing here limits the depth.
 */
package com.dalrolix.water.entity;

import java.util.List;

/**
 * 事件类型（两级）
 */
public class EventType {

	private String id;
	private String name;
	private List<EventType> children;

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

	public List<EventType> getChildren() {
		return children;
	}

	public void setChildren(List<EventType> children) {
		this.children = children;
	}
}
