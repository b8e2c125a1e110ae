package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.sendMessageGroup: the sent messages as stored by the server, in the order they
 * were sent, with their ids and creation times.
 */
public class SendMessageGroupPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	private List<UserMessage> messages = new ArrayList<UserMessage>();

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The messages
	 */
	public List<UserMessage> getMessages() {
		return messages;
	}

}
