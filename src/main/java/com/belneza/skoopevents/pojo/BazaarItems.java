package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One bazaar item of the bazaar tab. Every scalar is text starting at "". Items are cached in
 * preferences as Gson JSON.
 */
public class BazaarItems {

	private String id = "";
	private String type = "";
	/**
	 * "1" sale, "2" rent, "3" trade, "4" free.
	 */
	private String sub_type = "";
	private String user_id = "";
	private String username = "";
	/**
	 * Poster's picture URL.
	 */
	private String uimage = "";
	private String title = "";
	/**
	 * Shown as it comes; callers add "$" when it holds no currency sign.
	 */
	private String price = "";
	private String rent_type = "";
	private String trade_for = "";
	private String video = "";
	/**
	 * Thumbnail URL of the video.
	 */
	private String thumb = "";
	/**
	 * Picture URLs.
	 */
	private List<String> images = new ArrayList<String>();
	/**
	 * "1" when the user likes the item.
	 */
	private String liked = "";
	private String like_count = "";
	private String comments = "";
	private String time_since = "";

	/**
	 * 
	 * @return The id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 
	 * @return The type
	 */
	public String getType() {
		return type;
	}

	/**
	 * 
	 * @return The sub_type
	 */
	public String getSub_type() {
		return sub_type;
	}

	/**
	 * 
	 * @return The user_id
	 */
	public String getUser_id() {
		return user_id;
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
	 * @return The uimage
	 */
	public String getUimage() {
		return uimage;
	}

	/**
	 * 
	 * @return The title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 
	 * @return The price
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * 
	 * @return The rent_type
	 */
	public String getRent_type() {
		return rent_type;
	}

	/**
	 * 
	 * @return The trade_for
	 */
	public String getTrade_for() {
		return trade_for;
	}

	/**
	 * 
	 * @return The video
	 */
	public String getVideo() {
		return video;
	}

	/**
	 * 
	 * @return The thumb
	 */
	public String getThumb() {
		return thumb;
	}

	/**
	 * 
	 * @return The images
	 */
	public List<String> getImages() {
		return images;
	}

	/**
	 * 
	 * @return The liked
	 */
	public String getLiked() {
		return liked;
	}

	/**
	 * 
	 * @return The like_count
	 */
	public String getLike_count() {
		return like_count;
	}

	/**
	 * 
	 * @return The comments
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * 
	 * @return The time_since
	 */
	public String getTime_since() {
		return time_since;
	}

}
