package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.getGroupDetailWithMembers: a group and the people that can be in it, with those
 * in it selected.
 */
public class EditGroupDetailPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	private GroupInfo group;
	private List<ContactsUser> members = new ArrayList<ContactsUser>();

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The group
	 */
	public GroupInfo getGroup() {
		return group;
	}

	/**
	 * 
	 * @return The members
	 */
	public List<ContactsUser> getMembers() {
		return members;
	}

}
