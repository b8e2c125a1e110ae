package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.getGroupDetail: a group and its members.
 */
public class GroupDetailPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	private GroupInfo group;
	private List<GroupMember> members = new ArrayList<GroupMember>();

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
	public List<GroupMember> getMembers() {
		return members;
	}

}
