package com.belneza.skoopevents.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One post of the feed, of the search results or of the user's own posts. Every scalar is text
 * starting at "", like PostWithCommentsData. Posts travel to the edit screens as a Serializable
 * intent extra and are cached in preferences as Gson JSON, so the class holds only Serializable
 * values.
 */
public class HeartBeatData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id = "";
	private String user_id = "";
	private String username = "";
	/**
	 * Poster's picture URL. The post's own pictures are in images, a video's thumbnail in thumb.
	 */
	private String uimage = "";
	/**
	 * "1" status, "2" bazaar item, "3" event, "4" poll.
	 */
	private String type = "";
	/**
	 * For bazaar items: "1" sale, "2" rent, "3" trade, "4" free.
	 */
	private String sub_type = "";
	private String title = "";
	/**
	 * For polls, the options as a JSON array text (option, vote_percent).
	 */
	private String description = "";
	private String category = "";
	private String price = "";
	private String rent_type = "";
	private String trade_for = "";
	private String video = "";
	private String thumb = "";
	/**
	 * Picture URLs; starts empty so callers can test size() without a null check.
	 */
	private List<String> images = new ArrayList<String>();
	private String checkin_loc_name = "";
	private String checkin_fsid = "";
	private String event_type = "";
	private String event_repeat = "";
	/**
	 * Weekly repeat days as a JSON array text.
	 */
	private String event_repeat_days = "";
	private String event_location = "";
	private String event_date = "";
	private String event_end_date = "";
	private String event_t = "";
	private String event_end_t = "";
	private String post_time_zone = "";
	private String is_paid = "";
	private String total_attending = "";
	/**
	 * "1" when the user likes the post.
	 */
	private String liked = "";
	/**
	 * Counts (like_count, comments, total_attending) are text, shown as they come.
	 */
	private String like_count = "";
	private String comments = "";
	/**
	 * For polls, the 1-based number of the option the user voted for.
	 */
	private String i_voted = "";
	/**
	 * "0" for a user post; anything else marks a post by the admins.
	 */
	private String admin_post = "";
	/**
	 * "1" marks a trending post.
	 */
	private String trending = "";
	private String time_since = "";
	/**
	 * Creation time as the server sends it; the feed pages from the last one shown.
	 */
	private String createdOn = "";

	/**
	 * 
	 * @return The id
	 */
	public String getId() {
		return id;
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
	 * @return The title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 
	 * @return The description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 
	 * @return The category
	 */
	public String getCategory() {
		return category;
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
	 * @return The checkin_loc_name
	 */
	public String getCheckin_loc_name() {
		return checkin_loc_name;
	}

	/**
	 * 
	 * @return The checkin_fsid
	 */
	public String getCheckin_fsid() {
		return checkin_fsid;
	}

	/**
	 * 
	 * @return The event_type
	 */
	public String getEvent_type() {
		return event_type;
	}

	/**
	 * 
	 * @return The event_repeat
	 */
	public String getEvent_repeat() {
		return event_repeat;
	}

	/**
	 * 
	 * @return The event_repeat_days
	 */
	public String getEvent_repeat_days() {
		return event_repeat_days;
	}

	/**
	 * 
	 * @return The event_location
	 */
	public String getEvent_location() {
		return event_location;
	}

	/**
	 * 
	 * @return The event_date
	 */
	public String getEvent_date() {
		return event_date;
	}

	/**
	 * 
	 * @return The event_end_date
	 */
	public String getEvent_end_date() {
		return event_end_date;
	}

	/**
	 * 
	 * @return The event_t
	 */
	public String getEvent_t() {
		return event_t;
	}

	/**
	 * 
	 * @return The event_end_t
	 */
	public String getEvent_end_t() {
		return event_end_t;
	}

	/**
	 * 
	 * @return The post_time_zone
	 */
	public String getPost_time_zone() {
		return post_time_zone;
	}

	/**
	 * 
	 * @return The is_paid
	 */
	public String getIs_paid() {
		return is_paid;
	}

	/**
	 * 
	 * @return The total_attending
	 */
	public String getTotal_attending() {
		return total_attending;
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
	 * @return The i_voted
	 */
	public String getI_voted() {
		return i_voted;
	}

	/**
	 * 
	 * @return The admin_post
	 */
	public String getAdmin_post() {
		return admin_post;
	}

	/**
	 * 
	 * @param admin_post
	 *            The admin_post
	 */
	public void setAdmin_post(String admin_post) {
		this.admin_post = admin_post;
	}

	/**
	 * 
	 * @return The trending
	 */
	public String getTrending() {
		return trending;
	}

	/**
	 * 
	 * @param trending
	 *            The trending
	 */
	public void setTrending(String trending) {
		this.trending = trending;
	}

	/**
	 * 
	 * @return The time_since
	 */
	public String getTime_since() {
		return time_since;
	}

	/**
	 * 
	 * @return The createdOn
	 */
	public String getCreatedOn() {
		return createdOn;
	}

}
