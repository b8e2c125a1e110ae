/*
 * Holds an alert count as text and a list of AlertsData, plus a map for any extra properties that
 * have no field. Defaults are an empty string and empty collections. The setter stores the given
 * list itself rather than a copy, so the caller and this object then share it.
 */
package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Alerts {

	private String alert_count = "";
	private List<AlertsData> alerts = new ArrayList<AlertsData>();
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	/**
	 * 
	 * @return The alertcount
	 */
	public String getAlert_count() {
		return alert_count;
	}

	/**
	 * 
	 * @param alertcount
	 *            The alertcount
	 */
	public void setAlert_count(String alertcount) {
		this.alert_count = alertcount;
	}

	/**
	 * 
	 * @return The alerts
	 */
	public List<AlertsData> getAlertsData() {
		return alerts;
	}

	/**
	 * 
	 * @param alerts
	 *            The alerts
	 */
	public void setAlertsData(List<AlertsData> alerts) {
		this.alerts = alerts;
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
