package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of API.getHeartBeatData: one page of the heartbeat feed.
 */
public class HeartBeatPojo {

	/**
	 * Kept as text; callers compare it with "1" for a call that worked.
	 */
	private String success = "";
	private List<HeartBeatData> hb_data = new ArrayList<HeartBeatData>();

	/**
	 * 
	 * @return The success
	 */
	public String getSuccess() {
		return success;
	}

	/**
	 * 
	 * @return The hb_data
	 */
	public List<HeartBeatData> getHb_data() {
		return hb_data;
	}

}
