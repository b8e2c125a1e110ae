package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.getUserMessagesListing and API.getGroupMessagesListing: the messages after the
 * timestamp sent. success "2" means the chat is gone for the user (msg says why).
 */
public class PersonalChatPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	/**
	 * Message from the server, shown to the user as it is.
	 */
	private String msg = "";
	/**
	 * Sent back with the next request to get the messages after these.
	 */
	private String timestamp = "";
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
	 * @return The msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * 
	 * @return The timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * 
	 * @return The messages
	 */
	public List<UserMessage> getMessages() {
		return messages;
	}

}
