package com.belneza.skoopevents.pojo;

/**
 * One alert. Alerts are cached in preferences as Gson JSON.
 */
public class AlertsData {

	/**
	 * The post the alert is about.
	 */
	private String id = "";
	/**
	 * Type of that post: "1" status, "2" bazaar item, "3" event, "4" poll.
	 */
	private String type = "";
	/**
	 * "1" for an alert about a post, "2" for one about a group.
	 */
	private String alert_type = "";
	/**
	 * Kind of alert, e.g. "like" or "group".
	 */
	private String alert = "";
	/**
	 * The group, for group alerts.
	 */
	private String gid = "";
	/**
	 * The group's name, for group alerts.
	 */
	private String name = "";
	private String text = "";
	private String image = "";
	private String time_since = "";
	/**
	 * "n" (any case) while unread.
	 */
	private String read = "";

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
	 * @return The alert_type
	 */
	public String getAlert_type() {
		return alert_type;
	}

	/**
	 * 
	 * @return The alert
	 */
	public String getAlert() {
		return alert;
	}

	/**
	 * 
	 * @return The gid
	 */
	public String getGid() {
		return gid;
	}

	/**
	 * 
	 * @return The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @return The text
	 */
	public String getText() {
		return text;
	}

	/**
	 * 
	 * @return The image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * 
	 * @return The time_since
	 */
	public String getTime_since() {
		return time_since;
	}

	/**
	 * 
	 * @return The read
	 */
	public String getRead() {
		return read;
	}

}
