package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.getRegisteredCities.
 */
public class CitiesPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	private List<City> colleges = new ArrayList<City>();

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The colleges
	 */
	public List<City> getColleges() {
		return colleges;
	}

}
