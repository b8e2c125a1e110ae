package com.belneza.skoopevents.pojo;

/**
 * Reply of the calls that only report an outcome (logout, contact us, leave group, mute,
 * delete, attend, report, like a group message and others): a success flag and a message.
 */
public class CommonPojo {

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
