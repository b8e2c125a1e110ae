package com.belneza.skoopevents.pojo;

/**
 * A user in the lists of people who liked a post or a message.
 */
public class User {

	private String id = "";
	private String username = "";
	/**
	 * Picture URL; callers append "&w=...&h=..." to it, so it already holds a query string.
	 */
	private String image = "";

	/**
	 * 
	 * @return The id
	 */
	public String getId() {
		return id;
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

}
