/*
 * Holds one entry of a user's authList as six string fields. The constructor sets every field to
 * "", so getters return "" rather than null until a setter stores something else. Setters store
 * values as given, null included.
 */
package com.ht.weidiaocha.model;

import java.io.Serializable;

public class AuthModel implements Serializable {
	/**
	 * A fixed UID keeps older serialized entries readable after fields are added or removed.
	 * Fields missing from the stream come back null, not "", because deserialization skips this
	 * constructor.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String pvd;
	private String pvdtitle;
	private String pvdid;
	private String pvduid;
	private String pvdname;

	public AuthModel() {
		super();

		id = "";
		pvd = "";
		pvdtitle = "";
		pvdid = "";
		pvduid = "";
		pvdname = "";
	}

	public String getId() {
		return id;
	}

	public String getPvd() {
		return pvd;
	}

	public String getPvdid() {
		return pvdid;
	}

	public String getPvdname() {
		return pvdname;
	}

	public String getPvdtitle() {
		return pvdtitle;
	}

	public String getPvduid() {
		return pvduid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPvd(String pvd) {
		this.pvd = pvd;
	}

	public void setPvdid(String pvdid) {
		this.pvdid = pvdid;
	}

	public void setPvdname(String pvdname) {
		this.pvdname = pvdname;
	}

	public void setPvdtitle(String pvdtitle) {
		this.pvdtitle = pvdtitle;
	}

	public void setPvduid(String pvduid) {
		this.pvduid = pvduid;
	}

	@Override
	public String toString() {
		// The label reads "Auth" rather than the class name, so log searches must use that prefix.
		return "Auth [id=" + id + ", pvd=" + pvd + ", pvdtitle=" + pvdtitle + ", pvdid=" + pvdid + ", pvduid=" + pvduid + ", pvdname=" + pvdname + "]";
	}
}
