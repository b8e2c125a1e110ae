package com.belneza.skoopevents.pojo;

/**
 * Reply of API.getUserDetails: another user's profile.
 */
public class UserProfilePojo {

	/**
	 * Read through getSucces() (one s), the name the callers use; the JSON key is success.
	 * Kept as text; callers compare it with "1".
	 */
	private String success = "";
	private Profile profile;

	/**
	 * 
	 * @return The success
	 */
	public String getSucces() {
		return success;
	}

	/**
	 * 
	 * @return The profile
	 */
	public Profile getProfile() {
		return profile;
	}

}
