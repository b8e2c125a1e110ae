package com.belneza.skoopevents.pojo;

/**
 * Reply of liking, disliking or voting on a feed post: the post as it now stands.
 */
public class LikeDislikePojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	/**
	 * The whole post after the change; callers put it in place of the row they showed.
	 */
	private HeartBeatData post;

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
	public HeartBeatData getPost() {
		return post;
	}

}
