package com.belneza.skoopevents.pojo;

/**
 * A group's name, picture and owner.
 */
public class GroupInfo {

	private String name = "";
	/**
	 * File name of the group picture; "" when it has none.
	 */
	private String image = "";
	private String owner_id = "";

	/**
	 * 
	 * @return The name
	 */
	public String getName() {
		return name;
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
	 * @return The owner_id
	 */
	public String getOwner_id() {
		return owner_id;
	}

}
