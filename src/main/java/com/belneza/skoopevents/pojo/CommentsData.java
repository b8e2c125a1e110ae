package com.belneza.skoopevents.pojo;

/**
 * One comment on a post.
 */
public class CommentsData {

	/**
	 * The commenter's user id.
	 */
	private String uid = "";
	private String username = "";
	private String image = "";
	private String comment = "";
	private String time_since = "";
	/**
	 * Sent back as the timestamp of API.makeComment to get the comments after it.
	 */
	private String createdOn = "";

	/**
	 * 
	 * @return The uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * 
	 * @return The username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * 
	 * @return The image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * 
	 * @return The comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * 
	 * @return The time_since
	 */
	public String getTime_since() {
		return time_since;
	}

	/**
	 * 
	 * @return The createdOn
	 */
	public String getCreatedOn() {
		return createdOn;
	}

}
