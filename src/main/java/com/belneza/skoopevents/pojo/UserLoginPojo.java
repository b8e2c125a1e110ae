package com.belneza.skoopevents.pojo;

/**
 * Reply of signing up, logging in, editing the profile, changing push settings and switching
 * city: the user's profile as it now stands.
 */
public class UserLoginPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	/**
	 * Message from the server, shown to the user as it is.
	 */
	private String msg = "";
	private UserProfile profile;

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * 
	 * @return The profile
	 */
	public UserProfile getProfile() {
		return profile;
	}

}
