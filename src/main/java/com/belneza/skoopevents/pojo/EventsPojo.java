package com.belneza.skoopevents.pojo;

/**
 * Reply of API.getEvents: featured and all events. Also cached whole in preferences as Gson
 * JSON.
 */
public class EventsPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	/**
	 * Read through getEventsData(); the JSON key is events, as in the reply of the next page
	 * (EventsPagingPojo) and as Alerts.getAlertsData() reads alerts.
	 */
	private EventsData events = new EventsData();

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
	public EventsData getEventsData() {
		return events;
	}

}
