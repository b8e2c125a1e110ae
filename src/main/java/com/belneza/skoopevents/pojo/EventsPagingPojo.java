package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.getNextEvents: the next page of events.
 */
public class EventsPagingPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	private List<EventItems> events = new ArrayList<EventItems>();

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The events
	 */
	public List<EventItems> getEvents() {
		return events;
	}

}
