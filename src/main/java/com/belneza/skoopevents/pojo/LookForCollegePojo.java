package com.belneza.skoopevents.pojo;

/**
 * Reply of API.lookForCollege (the college found for an e-mail address at sign-up): the outcome,
 * the message and the id of the college, which the sign-up sends on.
 */
public class LookForCollegePojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	/**
	 * Message from the server, shown to the user as it is.
	 */
	private String msg = "";
	/**
	 * Id of the college whose domain the e-mail address has; "" when none was found.
	 */
	private String college_id = "";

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
	 * @return The college_id
	 */
	public String getCollege_id() {
		return college_id;
	}

}
