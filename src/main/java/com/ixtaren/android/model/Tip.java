package com.ixtaren.android.model;

import java.util.Date;

/**
 * A User with the tip's text and creation date. Both stay null until set.
 */
public class Tip extends User{

	private String text;
	private Date createdAt;

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public Date getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

}
