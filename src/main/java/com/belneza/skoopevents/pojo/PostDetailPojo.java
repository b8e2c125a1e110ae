package com.belneza.skoopevents.pojo;

/**
 * Reply of API.viewPost and API.votePollDetail: one post with its comments.
 */
public class PostDetailPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	private PostWithCommentsData post;

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The post
	 */
	public PostWithCommentsData getPost() {
		return post;
	}

}
