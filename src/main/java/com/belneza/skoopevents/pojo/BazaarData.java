package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bazaar items split into five lists. Each starts as an empty list so getters return a list until
 * a setter stores null. Nothing here keeps all consistent with the other four.
 */
public class BazaarData {

	private List<BazaarItems> all = new ArrayList<BazaarItems>();
	private List<BazaarItems> sale = new ArrayList<BazaarItems>();
	private List<BazaarItems> rent = new ArrayList<BazaarItems>();
	private List<BazaarItems> trade = new ArrayList<BazaarItems>();
	private List<BazaarItems> free = new ArrayList<BazaarItems>();
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	/**
	 * 
	 * @return The all
	 */
	public List<BazaarItems> getAll() {
		return all;
	}

	/**
	 * 
	 * @param all
	 *            The all
	 */
	public void setAll(List<BazaarItems> all) {
		// Stores the reference as given, so later changes by the caller show up here.
		this.all = all;
	}

	/**
	 * 
	 * @return The sale
	 */
	public List<BazaarItems> getSale() {
		return sale;
	}

	/**
	 * 
	 * @param sale
	 *            The sale
	 */
	public void setSale(List<BazaarItems> sale) {
		this.sale = sale;
	}

	/**
	 * 
	 * @return The rent
	 */
	public List<BazaarItems> getRent() {
		return rent;
	}

	/**
	 * 
	 * @param rent
	 *            The rent
	 */
	public void setRent(List<BazaarItems> rent) {
		this.rent = rent;
	}

	/**
	 * 
	 * @return The trade
	 */
	public List<BazaarItems> getTrade() {
		return trade;
	}

	/**
	 * 
	 * @param trade
	 *            The trade
	 */
	public void setTrade(List<BazaarItems> trade) {
		this.trade = trade;
	}

	/**
	 * 
	 * @return The free
	 */
	public List<BazaarItems> getFree() {
		return free;
	}

	/**
	 * 
	 * @param free
	 *            The free
	 */
	public void setFree(List<BazaarItems> free) {
		this.free = free;
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
