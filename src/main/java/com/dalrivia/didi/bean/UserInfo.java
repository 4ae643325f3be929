/*
 * Holds the logged-in user's profile as plain strings, with one field per stored login key. It
 * does no validation or conversion: whatever string was stored is returned as is.
 * Common.getUserInfo fills every field, using an empty string for a key that is absent.
 */
package com.dalrivia.didi.bean;

/*
 * 用户资料实体类
 */
public class UserInfo {
	/**
	 * Field names match the preference keys one to one. LoginActivity writes those keys from its
	 * KEYS list, and Common.getUserInfo maps each key back to its setter.
	 */
	private String userid;
	private String username;
	private String groupid;
	private String groupname;
	private String truename;
	private String phone;
	private String address;
	private String brand;
	private String email;
	private String cardno1;
	private String cardno2;
	private String cardno3;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCardno1() {
		return cardno1;
	}

	public void setCardno1(String cardno1) {
		this.cardno1 = cardno1;
	}

	public String getCardno2() {
		return cardno2;
	}

	public void setCardno2(String cardno2) {
		this.cardno2 = cardno2;
	}

	public String getCardno3() {
		return cardno3;
	}

	public void setCardno3(String cardno3) {
		this.cardno3 = cardno3;
	}
}
