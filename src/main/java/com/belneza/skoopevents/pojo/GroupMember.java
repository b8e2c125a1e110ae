package com.belneza.skoopevents.pojo;

/**
 * A member of a group.
 */
public class GroupMember {

	private String id = "";
	private String username = "";
	private String image = "";
	/**
	 * "1" for an admin of the group.
	 */
	private String is_admin = "";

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

	/**
	 * 
	 * @return The is_admin
	 */
	public String getIs_admin() {
		return is_admin;
	}

}
