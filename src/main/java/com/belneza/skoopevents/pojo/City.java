package com.belneza.skoopevents.pojo;

/**
 * A city (a "college" to the server) the user can switch to.
 */
public class City {

	private String id = "";
	private String name = "";
	/**
	 * E-mail domain of the college.
	 */
	private String domain = "";
	private String image = "";
	/**
	 * Not sent by the server: set by the app for the city the user is in.
	 */
	private boolean currentCity;

	/**
	 * For Gson.
	 */
	public City() {
	}

	/**
	 * 
	 * @param id
	 *            The id
	 * @param name
	 *            The name
	 * @param domain
	 *            The domain
	 * @param image
	 *            The image
	 * @param currentCity
	 *            Whether it is the user's current city
	 */
	public City(String id, String name, String domain, String image, boolean currentCity) {
		this.id = id;
		this.name = name;
		this.domain = domain;
		this.image = image;
		this.currentCity = currentCity;
	}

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

	/**
	 * 
	 * @return The domain
	 */
	public String getDomain() {
		return domain;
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
	 * @return The currentCity
	 */
	public boolean isCurrentCity() {
		return currentCity;
	}

	/**
	 * 
	 * @param currentCity
	 *            The currentCity
	 */
	public void setCurrentCity(boolean currentCity) {
		this.currentCity = currentCity;
	}

}
