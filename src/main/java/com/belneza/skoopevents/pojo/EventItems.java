package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One event of the events tab. Every scalar is text starting at "".
 */
public class EventItems {

	private String id = "";
	private String type = "";
	private String title = "";
	/**
	 * The day heading the event is grouped under; the list starts a new heading when it changes.
	 */
	private String event_d = "";
	private String event_date = "";
	private String event_t = "";
	/**
	 * Empty when the event has no end time.
	 */
	private String event_end_t = "";
	/**
	 * Empty when no zone is to be shown.
	 */
	private String post_time_zone = "";
	private String event_location = "";
	private String total_attending = "";
	/**
	 * Picture URLs.
	 */
	private List<String> images = new ArrayList<String>();
	/**
	 * Sent back as the id of API.getNextEvents to fetch the page after this event.
	 */
	private String paging = "";

	/**
	 * 
	 * @return The id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 
	 * @return The type
	 */
	public String getType() {
		return type;
	}

	/**
	 * 
	 * @return The title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 
	 * @return The event_d
	 */
	public String getEvent_d() {
		return event_d;
	}

	/**
	 * 
	 * @return The event_date
	 */
	public String getEvent_date() {
		return event_date;
	}

	/**
	 * 
	 * @return The event_t
	 */
	public String getEvent_t() {
		return event_t;
	}

	/**
	 * 
	 * @return The event_end_t
	 */
	public String getEvent_end_t() {
		return event_end_t;
	}

	/**
	 * 
	 * @return The post_time_zone
	 */
	public String getPost_time_zone() {
		return post_time_zone;
	}

	/**
	 * 
	 * @return The event_location
	 */
	public String getEvent_location() {
		return event_location;
	}

	/**
	 * 
	 * @return The total_attending
	 */
	public String getTotal_attending() {
		return total_attending;
	}

	/**
	 * 
	 * @return The images
	 */
	public List<String> getImages() {
		return images;
	}

	/**
	 * 
	 * @return The paging
	 */
	public String getPaging() {
		return paging;
	}

}
