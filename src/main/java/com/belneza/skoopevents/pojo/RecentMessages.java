package com.belneza.skoopevents.pojo;

/**
 * One recent chat, personal or group. Cached in preferences as Gson JSON.
 */
public class RecentMessages {

	/**
	 * "1" for a personal chat, "2" for a group chat.
	 */
	private String who = "";
	/**
	 * The other user, for a personal chat.
	 */
	private String uid = "";
	/**
	 * The other user's name, for a personal chat.
	 */
	private String username = "";
	/**
	 * The group, for a group chat.
	 */
	private String id = "";
	/**
	 * The group's name, for a group chat.
	 */
	private String name = "";
	private String image = "";
	private String time_since = "";
	/**
	 * Count of unread messages as text; "" or "0" when none.
	 */
	private String unread = "";
	/**
	 * "1" when muted.
	 */
	private String is_muted = "";
	/**
	 * "1" when the user is an admin of the group.
	 */
	private String is_admin = "";

	/**
	 * 
	 * @return The who
	 */
	public String getWho() {
		return who;
	}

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
	 * @return The id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 
	 * @return The name
	 */
	public String getName() {
		return name;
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
	 * @return The time_since
	 */
	public String getTime_since() {
		return time_since;
	}

	/**
	 * 
	 * @return The unread
	 */
	public String getUnread() {
		return unread;
	}

	/**
	 * 
	 * @return The is_muted
	 */
	public String getIs_muted() {
		return is_muted;
	}

	/**
	 * 
	 * @param is_muted
	 *            The is_muted
	 */
	public void setIs_muted(String is_muted) {
		this.is_muted = is_muted;
	}

	/**
	 * 
	 * @return The is_admin
	 */
	public String getIs_admin() {
		return is_admin;
	}

}
