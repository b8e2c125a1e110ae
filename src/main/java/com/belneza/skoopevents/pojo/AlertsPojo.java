package com.belneza.skoopevents.pojo;

/**
 * Reply of API.getAlerts.
 */
public class AlertsPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	private Alerts alerts = new Alerts();

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The alerts
	 */
	public Alerts getAlerts() {
		return alerts;
	}

}
