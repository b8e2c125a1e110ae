package com.belneza.skoopevents.pojo;

/**
 * The logged-in user's profile, saved in preferences as Gson JSON.
 */
public class UserProfile {

	private String id = "";
	private String username = "";
	private String image = "";
	/**
	 * Date of birth, "yyyy-MM-dd"; "" or "0000-00-00" when not given.
	 */
	private String dob = "";
	private String gender = "";
	private String college_id = "";
	/**
	 * Name of the user's college (city).
	 */
	private String c_name = "";
	/**
	 * The user's college e-mail address.
	 */
	private String c_email = "";
	/**
	 * Push settings: "1" when on.
	 */
	private String push_likes = "";
	private String push_comments = "";
	private String push_messages = "";
	private String push_events = "";
	private String admin_push = "";
	private String poll_push = "";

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
	 * @return The dob
	 */
	public String getDob() {
		return dob;
	}

	/**
	 * 
	 * @return The gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * 
	 * @return The college_id
	 */
	public String getCollege_id() {
		return college_id;
	}

	/**
	 * 
	 * @return The c_name
	 */
	public String getC_name() {
		return c_name;
	}

	/**
	 * 
	 * @return The c_email
	 */
	public String getC_email() {
		return c_email;
	}

	/**
	 * 
	 * @return The push_likes
	 */
	public String getPush_likes() {
		return push_likes;
	}

	/**
	 * 
	 * @return The push_comments
	 */
	public String getPush_comments() {
		return push_comments;
	}

	/**
	 * 
	 * @return The push_messages
	 */
	public String getPush_messages() {
		return push_messages;
	}

	/**
	 * 
	 * @return The push_events
	 */
	public String getPush_events() {
		return push_events;
	}

	/**
	 * 
	 * @return The admin_push
	 */
	public String getAdmin_push() {
		return admin_push;
	}

	/**
	 * 
	 * @return The poll_push
	 */
	public String getPoll_push() {
		return poll_push;
	}

}
