package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.getLocations: places near a point, for check-ins.
 */
public class LocationsPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	private List<LocationData> locations = new ArrayList<LocationData>();

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The locations
	 */
	public List<LocationData> getLocations() {
		return locations;
	}

}
