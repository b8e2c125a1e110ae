package com.belneza.skoopevents.pojo;

/**
 * Reply of the calls that create or update a post (status, bazaar item, event, poll). The
 * share text and URL are what the new post is published with on Facebook, Twitter and Tumblr.
 */
public class PostItemPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	/**
	 * Message from the server, shown to the user as it is.
	 */
	private String msg = "";
	private String share_text = "";
	private String share_url = "";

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
	 * @return The share_text
	 */
	public String getShare_text() {
		return share_text;
	}

	/**
	 * 
	 * @return The share_url
	 */
	public String getShare_url() {
		return share_url;
	}

}
