package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.getRecentMessages: the user's recent chats.
 */
public class RecentMessagesPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	private List<RecentMessages> recentMessages = new ArrayList<RecentMessages>();

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The recentMessages
	 */
	public List<RecentMessages> getRecentMessages() {
		return recentMessages;
	}

}
