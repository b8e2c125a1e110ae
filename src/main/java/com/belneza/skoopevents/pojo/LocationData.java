package com.belneza.skoopevents.pojo;

/**
 * A place to check in at.
 */
public class LocationData {

	/**
	 * The place's id at the place service, sent as the check-in's fsid.
	 */
	private String id = "";
	private String name = "";

	/**
	 * 
	 * @return The id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 
	 * @return The name
	 */
	public String getName() {
		return name;
	}

}
