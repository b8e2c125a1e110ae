package com.belneza.skoopevents.pojo;

/**
 * Reply of API.createGroup: the id of the new group.
 */
public class CreateGroupPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	/**
	 * Message from the server, shown to the user as it is.
	 */
	private String msg = "";
	/**
	 * Id of the group made, to open its chat.
	 */
	private String group_id = "";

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
	 * @return The group_id
	 */
	public String getGroup_id() {
		return group_id;
	}

}
