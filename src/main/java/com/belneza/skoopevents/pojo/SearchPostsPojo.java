package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.serachPosts: one page of posts matching the keyword.
 */
public class SearchPostsPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	private List<HeartBeatData> posts = new ArrayList<HeartBeatData>();

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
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
