package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.getMyProfile: one page of the user's own posts.
 */
public class MyProfilePojo {

	/**
	 * Read through getSucces() (one s), the name the callers use; the JSON key is success.
	 * Kept as text; callers compare it with "1".
	 */
	private String success = "";
	private List<HeartBeatData> posts = new ArrayList<HeartBeatData>();

	/**
	 * 
	 * @return The success
	 */
	public String getSucces() {
		return success;
	}

	/**
	 * 
	 * @return The posts
	 */
	public List<HeartBeatData> getPosts() {
		return posts;
	}

}
