package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.getAllUsersForCollege: the other users of the college, each named as the
 * phone's contacts name them where a number matches.
 */
public class ListAllUsersForCollegePojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	/**
	 * Message from the server, shown to the user as it is.
	 */
	private String msg = "";
	/**
	 * The people listed, by name; match 1 for a user of the app.
	 */
	private List<ContactsUser> users = new ArrayList<ContactsUser>();

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * 
	 * @return The users
	 */
	public List<ContactsUser> getUsers() {
		return users;
	}

}
