package com.belneza.skoopevents.pojo;

/**
 * Reply of liking or disliking a bazaar item: the item as it now stands.
 */
public class LikeDislikeBazaarPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	/**
	 * The whole item after the change; callers put it in place of the row they showed.
	 */
	private BazaarItems post;

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The post
	 */
	public BazaarItems getPost() {
		return post;
	}

}
