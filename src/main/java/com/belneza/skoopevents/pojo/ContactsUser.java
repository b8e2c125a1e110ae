package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A person that can be put in a group: a user of the app, a phone contact, or both.
 */
public class ContactsUser {

	private String id = "";
	private String name = "";
	/**
	 * "" when the person does not use the app.
	 */
	private String username = "";
	/**
	 * File name of the picture.
	 */
	private String image = "";
	/**
	 * The person's phone numbers.
	 */
	private List<String> number = new ArrayList<String>();
	/**
	 * 1 when the person uses the app and so can be selected.
	 */
	private Integer match = 0;
	/**
	 * 1 when selected for the group, 0 otherwise.
	 */
	private int is_selected;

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
	 * @return The username
	 */
	public String getUsername() {
		return username;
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
	 * @return The number
	 */
	public List<String> getNumber() {
		return number;
	}

	/**
	 * 
	 * @return The match
	 */
	public Integer getMatch() {
		return match;
	}

	/**
	 * 
	 * @return The is_selected
	 */
	public int getIs_selected() {
		return is_selected;
	}

	/**
	 * 
	 * @param is_selected
	 *            The is_selected
	 */
	public void setIs_selected(int is_selected) {
		this.is_selected = is_selected;
	}

}
