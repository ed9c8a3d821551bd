/*
 * Holds the string fields of one cached app-list entry, with plain getters and setters. Every
 * field starts as an empty string, so a field never set reads as "" rather than null.
 */
package com.lanmebex.weizhang.applist.bean;

/**
 * 应用列表缓存的一项
 */
public class App {
	/**
	 * Default "", as for every field of this class.
	 */
	private String id = "";
	private String image = "";
	private String name = "";
	private String type = "";
	private String uid = "";
	private String class_name = "";
	private String permission = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}
