/*
 * Groups event items into a featured list and an all list, plus a map for any extra keys that have
 * no field. Both lists start empty, so the getters return non-null until a setter is given null.
 * The setters store the given list itself, so the caller and this object then share it.
 */
package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventsData {

	private List<EventItems> featured = new ArrayList<EventItems>();
	private List<EventItems> all = new ArrayList<EventItems>();
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	/**
	 * 
	 * @return The featured
	 */
	public List<EventItems> getFeatured() {
		return featured;
	}

	/**
	 * 
	 * @param featured
	 *            The featured
	 */
	public void setFeatured(List<EventItems> featured) {
		this.featured = featured;
	}

	/**
	 * 
	 * @return The all
	 */
	public List<EventItems> getAll() {
		return all;
	}

	/**
	 * 
	 * @param all
	 *            The all
	 */
	public void setAll(List<EventItems> all) {
		this.all = all;
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
