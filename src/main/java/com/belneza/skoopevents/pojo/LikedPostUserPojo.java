package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.getLikedPostUsersList: the users who liked a post.
 */
public class LikedPostUserPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	private List<User> users = new ArrayList<User>();

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The users
	 */
	public List<User> getUsers() {
		return users;
	}

}
