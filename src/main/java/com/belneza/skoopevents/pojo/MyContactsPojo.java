package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.getMyContacts: the phone contacts sent, each matched by number to a user of
 * the app where one has it.
 */
public class MyContactsPojo {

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
