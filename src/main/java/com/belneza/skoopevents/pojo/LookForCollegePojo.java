package com.belneza.skoopevents.pojo;

/**
 * Reply of API.lookForCollege (the college found for an e-mail address at sign-up). Until the
 * sign-up screen reads more of it, only the outcome and the message are mapped.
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

}
