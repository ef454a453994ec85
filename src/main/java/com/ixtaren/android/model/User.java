/*
 * A plain mutable holder for a first name, last name and two photo URL parts. Every field starts
 * as null and is read and written only through its getter and setter.
 */
package com.ixtaren.android.model;

public class User {

	private String firsname;
	private String lastName;
	/**
	 * The prefix and suffix are stored as separate strings; nothing in this class joins them into
	 * one URL.
	 */
	private String prefixPhotoUrl;
	private String suffixPhotoUrl;

	public String getFirsname() {
		return firsname;
	}
	public void setFirsname(String firsname) {
		this.firsname = firsname;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getPrefixPhotoUrl() {
		return prefixPhotoUrl;
	}
	public void setPrefixPhotoUrl(String prefixPhotoUrl) {
		this.prefixPhotoUrl = prefixPhotoUrl;
	}
	public String getSuffixPhotoUrl() {
		return suffixPhotoUrl;
	}
	public void setSuffixPhotoUrl(String suffixPhotoUrl) {
		this.suffixPhotoUrl = suffixPhotoUrl;
	}

}
