package com.belneza.skoopevents.pojo;

/**
 * Reply of API.sendMessage.
 */
public class SendMessageUserPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	/**
	 * The server's time of the sent messages, stored with the rows it marks sent.
	 */
	private String timestamp = "";

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

}
