/*
 * Combines two groups of server data in one Serializable object. The first group is app-level
 * values: result, version parts, display flags and three string lists. The second is the user's
 * profile plus a list of AuthModel entries. The constructor sets every String to "" and the three
 * lists to empty ArrayLists, so a fresh instance yields no null from those getters; authList stays
 * null until setAuthList. Setters and getters pass references through unchanged, so callers that
 * modify a returned list change this model.
 */
package com.ht.weidiaocha.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserModel implements Serializable {
	/**
	 * Fixed at 1L so previously serialized instances still load after fields change. Java
	 * deserialization does not run this constructor, so any field absent from the stream is null
	 * rather than "".
	 */
	private static final long serialVersionUID = 1L;
	// 应用信息
	private String result;
	private String major;
	private String minor;
	private String revision;
	private String showzpk;
	private String show400;
	/**
	 * These three lists start empty rather than null so callers can iterate or call contains right
	 * after construction.
	 */
	private List<String> insiteurl;
	private List<String> forbiddenurl;
	private List<String> loctag;
	// 用户资料
	private String id;
	private String uid;
	private String name;
	private String dobyear;
	private String dobmonth;
	private String gender;
	private String countrycode;
	private String provinceid;
	private String cityid;
	private String intro;
	private String shenfen;
	private String income;
	private String education;
	private String industry;
	private String paypal_id;
	private String completeness;
	private String zhongchuankeyword2triggerwebview;
	private String zhongchuanwhichserver2getsharelink;
	/**
	 * authList is the one field the constructor leaves unset, so getAuthList returns null until
	 * setAuthList runs; check for null before iterating.
	 */
	private List<AuthModel> authList;

	public UserModel() {
		super();

		result = "";
		major = "";
		minor = "";
		revision = "";
		showzpk = "";
		show400 = "";
		insiteurl = new ArrayList<>();
		forbiddenurl = new ArrayList<>();
		loctag = new ArrayList<>();

		id = "";
		uid = "";
		name = "";
		dobyear = "";
		dobmonth = "";
		gender = "";
		countrycode = "";
		provinceid = "";
		cityid = "";
		intro = "";
		shenfen = "";
		income = "";
		education = "";
		industry = "";
		paypal_id = "";
		completeness = "";
		zhongchuankeyword2triggerwebview = "";
		zhongchuanwhichserver2getsharelink = "";
	}

	public List<AuthModel> getAuthList() {
		return authList;
	}

	public String getCityid() {
		return cityid;
	}

	public String getCompleteness() {
		return completeness;
	}

	public String getCountrycode() {
		return countrycode;
	}

	public String getDobmonth() {
		return dobmonth;
	}

	public String getDobyear() {
		return dobyear;
	}

	public String getEducation() {
		return education;
	}

	public List<String> getForbiddenurl() {
		return forbiddenurl;
	}

	public String getGender() {
		return gender;
	}

	public String getId() {
		return id;
	}

	public String getIncome() {
		return income;
	}

	public String getIndustry() {
		return industry;
	}

	public List<String> getInsiteurl() {
		return insiteurl;
	}

	public String getIntro() {
		return intro;
	}

	public List<String> getLoctag() {
		return loctag;
	}

	public String getMajor() {
		return major;
	}

	public String getMinor() {
		return minor;
	}

	public String getName() {
		return name;
	}

	public String getPaypal_id() {
		return paypal_id;
	}

	public String getProvinceid() {
		return provinceid;
	}

	public String getResult() {
		return result;
	}

	public String getRevision() {
		return revision;
	}

	public String getShenfen() {
		return shenfen;
	}

	public String getShow400() {
		return show400;
	}

	public String getShowzpk() {
		return showzpk;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * Null guard applied on read: if a setter or deserialization left the field null, it is reset
	 * to "" and "" is returned. A caller can therefore call equals or isEmpty on the result
	 * without a null check.
	 */
	public String getZhongchuankeyword2triggerwebview() {
		zhongchuankeyword2triggerwebview = zhongchuankeyword2triggerwebview == null ? "" : zhongchuankeyword2triggerwebview;

		return zhongchuankeyword2triggerwebview;
	}

	/**
	 * Same read-time guard as the field above: null becomes "" and stays "" afterwards.
	 */
	public String getZhongchuanwhichserver2getsharelink() {
		zhongchuanwhichserver2getsharelink = zhongchuanwhichserver2getsharelink == null ? "" : zhongchuanwhichserver2getsharelink;

		return zhongchuanwhichserver2getsharelink;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show through
	 * getAuthList.
	 */
	public void setAuthList(List<AuthModel> authList) {
		this.authList = authList;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public void setCompleteness(String completeness) {
		this.completeness = completeness;
	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	public void setDobmonth(String dobmonth) {
		this.dobmonth = dobmonth;
	}

	public void setDobyear(String dobyear) {
		this.dobyear = dobyear;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	/**
	 * Passing null here undoes the constructor's empty-list default, and getForbiddenurl then
	 * returns null. The setters for insiteurl and loctag behave the same way.
	 */
	public void setForbiddenurl(List<String> forbiddenurl) {
		this.forbiddenurl = forbiddenurl;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public void setInsiteurl(List<String> insiteurl) {
		this.insiteurl = insiteurl;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setLoctag(List<String> loctag) {
		this.loctag = loctag;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPaypal_id(String paypal_id) {
		this.paypal_id = paypal_id;
	}

	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public void setShenfen(String shenfen) {
		this.shenfen = shenfen;
	}

	public void setShow400(String show400) {
		this.show400 = show400;
	}

	public void setShowzpk(String showzpk) {
		this.showzpk = showzpk;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setZhongchuankeyword2triggerwebview(String zhongchuankeyword2triggerwebview) {
		this.zhongchuankeyword2triggerwebview = zhongchuankeyword2triggerwebview;
	}

	public void setZhongchuanwhichserver2getsharelink(String zhongchuanwhichserver2getsharelink) {
		this.zhongchuanwhichserver2getsharelink = zhongchuanwhichserver2getsharelink;
	}

	/**
	 * Lists print through their own toString, so authList entries appear in AuthModel's "Auth
	 * [...]" form and a never-set authList prints as null.
	 */
	@Override
	public String toString() {
		return "UserModel{" +
				"result='" + result + '\'' +
				", major='" + major + '\'' +
				", minor='" + minor + '\'' +
				", revision='" + revision + '\'' +
				", showzpk='" + showzpk + '\'' +
				", show400='" + show400 + '\'' +
				", insiteurl=" + insiteurl +
				", forbiddenurl=" + forbiddenurl +
				", loctag=" + loctag +
				", id='" + id + '\'' +
				", uid='" + uid + '\'' +
				", name='" + name + '\'' +
				", dobyear='" + dobyear + '\'' +
				", dobmonth='" + dobmonth + '\'' +
				", gender='" + gender + '\'' +
				", countrycode='" + countrycode + '\'' +
				", provinceid='" + provinceid + '\'' +
				", cityid='" + cityid + '\'' +
				", intro='" + intro + '\'' +
				", shenfen='" + shenfen + '\'' +
				", income='" + income + '\'' +
				", education='" + education + '\'' +
				", industry='" + industry + '\'' +
				", paypal_id='" + paypal_id + '\'' +
				", completeness='" + completeness + '\'' +
				", zhongchuankeyword2triggerwebview='" + zhongchuankeyword2triggerwebview + '\'' +
				", zhongchuanwhichserver2getsharelink='" + zhongchuanwhichserver2getsharelink + '\'' +
				", authList=" + authList +
				'}';
	}
}
