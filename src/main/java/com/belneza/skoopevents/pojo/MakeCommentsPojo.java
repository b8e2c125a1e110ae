package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.makeComment: the comments posted since the timestamp sent, the new one
 * included. Callers append them to the list they show.
 */
public class MakeCommentsPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	private List<CommentsData> comments = new ArrayList<CommentsData>();

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The comments
	 */
	public List<CommentsData> getComments() {
		return comments;
	}

}
