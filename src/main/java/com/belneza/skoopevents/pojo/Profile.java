package com.belneza.skoopevents.pojo;

/**
 * Another user's profile.
 */
public class Profile {

	private String username = "";
	private String image = "";
	/**
	 * Date of birth, "yyyy-MM-dd"; "" or "0000-00-00" when not given.
	 */
	private String dob = "";
	private String gender = "";
	private String email = "";
	/**
	 * Name of the user's college (city).
	 */
	private String c_name = "";
	private String phone = "";
	private String bio = "";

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
	 * @return The email
	 */
	public String getEmail() {
		return email;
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
	 * @return The phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * 
	 * @return The bio
	 */
	public String getBio() {
		return bio;
	}

}
