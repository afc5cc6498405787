/*
 * Holds four version-information strings, each set to "" by the constructor so getters return no
 * null until a setter stores one. It is Serializable with a fixed serialVersionUID, and setters
 * store values as given.
 */
package com.ht.weidiaocha.model;

import java.io.Serializable;

public class VersionInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String version;
	private String chn;
	private String url;
	private String whatsnew;

	public VersionInfoModel() {
		super();

		version = "";
		chn = "";
		url = "";
		whatsnew = "";
	}

	public String getChn() {
		return chn;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public String getWhatsnew() {
		return whatsnew;
	}

	public void setChn(String chn) {
		this.chn = chn;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setWhatsnew(String whatsnew) {
		this.whatsnew = whatsnew;
	}
}
