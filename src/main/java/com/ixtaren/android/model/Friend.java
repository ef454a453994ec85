/*
 * Extends User with a friendsOnFriend flag and a checkinedDate, which stay false and null until
 * their setters are called.
 */
package com.ixtaren.android.model;

import java.util.Date;

public class Friend extends User{

	private boolean friendsOnFriend;
	private Date checkinedDate;

	public boolean isFriendsOnFriend() {
		return friendsOnFriend;
	}
	public void setFriendsOnFriend(boolean friendsOnFriend) {
		this.friendsOnFriend = friendsOnFriend;
	}
	public Date getCheckinedDate() {
		return checkinedDate;
	}
	public void setCheckinedDate(Date checkinedDate) {
		this.checkinedDate = checkinedDate;
	}

}
