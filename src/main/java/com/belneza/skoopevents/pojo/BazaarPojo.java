package com.belneza.skoopevents.pojo;

/**
 * Reply of API.getBazaar: the bazaar lists.
 */
public class BazaarPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	private BazaarData bazaar = new BazaarData();

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The bazaar
	 */
	public BazaarData getBazaar() {
		return bazaar;
	}

}
