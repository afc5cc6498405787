/*
 * Holds one app task: id, name, address, package name, type, icon url, download and size. Every
 * string starts empty and type starts at -1, so a field no setter has touched reads as empty
 * instead of null. Icon url, download and size have only getters.
 */
package com.ht.weidiaocha.model;

/**
 * 问卷页面交给客户端的App任务信息，以及下载记录所需的字段
 */
public class AppModel {
	private String id;
	private String name;
	private String address;
	private String pkg_name;
	private int type;
	private String icon_url;
	private String download;
	private String size;

	public AppModel() {
		super();

		id = "";
		name = "";
		address = "";
		pkg_name = "";
		type = -1;
		icon_url = "";
		download = "";
		size = "";
	}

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPkg_name() {
		return pkg_name;
	}

	public void setPkg_name(String pkg_name) {
		this.pkg_name = pkg_name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getDownload() {
		return download;
	}

	public String getSize() {
		return size;
	}
}
