package com.belneza.skoopevents.pojo;

import java.io.Serializable;

/**
 * A chat message, personal or group. It is both what the server sends (JSON, read by Gson) and a
 * row of the local database (DatabaseHandler), which adds the local fields time, local, isSent and
 * mine_databse_msg_id. Messages travel between the upload services, the push service and the chat
 * screens as Serializable intent extras.
 */
public class UserMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The server's id of the message. null until the server has stored it: callers test for null
	 * before using it, so it has no "" default.
	 */
	private String id;
	/**
	 * In a personal chat the other user; in a group chat the group.
	 */
	private String friend_id = "";
	/**
	 * The sender.
	 */
	private String user_id = "";
	/**
	 * "1" text, "2" picture, "3" video, "4" audio, "5" location.
	 */
	private String type = "";
	/**
	 * The text; for pictures, audio and video the media file name; for a location "lat,lng".
	 */
	private String message = "";
	/**
	 * "1" for a personal chat message, "2" for a group chat message.
	 */
	private String who = "";
	/**
	 * The server time of the message; "" until the server has stored it.
	 */
	private String createdOn = "";
	/**
	 * "y" once read, "n" while unread. Messages written on this device start read.
	 */
	private String read = "";
	/**
	 * For a video, the file name of its thumbnail.
	 */
	private String address = "";
	/**
	 * The sender's name.
	 */
	private String username = "";
	/**
	 * The sender's picture URL; callers append "&w=..." to it.
	 */
	private String image = "";
	/**
	 * The likes of a group message. Group message pushes carry the group's name here instead.
	 */
	private String like_counts = "";
	/**
	 * "1" when the user likes the (group) message.
	 */
	private String i_liked = "";
	/**
	 * Clock time ("hh:mm a") stamped on this device when the message was written or arrived.
	 */
	private String time = "";
	/**
	 * Day ("dd-MMM-yyyy") stamped on this device; the chat starts a new day heading when it changes.
	 */
	private String local = "";
	/**
	 * "0" while waiting to be sent; anything else once the server has it.
	 */
	private String isSent = "";
	/**
	 * Id of the message's row in the local database (DatabaseHandler); 0 until stored. Replies
	 * of the server get it set by the caller to find the row they answer.
	 */
	private int mine_databse_msg_id;

	/**
	 * For Gson and for rows read back from the database.
	 */
	public UserMessage() {
	}

	/**
	 * A message in the order its parts are stored. mine_databse_msg_id is not part of it: it is set
	 * once the row is in the database.
	 * 
	 * @param id
	 *            The id
	 * @param friend_id
	 *            The friend_id
	 * @param user_id
	 *            The user_id
	 * @param type
	 *            The type
	 * @param message
	 *            The message
	 * @param who
	 *            The who
	 * @param createdOn
	 *            The createdOn
	 * @param read
	 *            The read
	 * @param address
	 *            The address
	 * @param username
	 *            The username
	 * @param image
	 *            The image
	 * @param like_counts
	 *            The like_counts
	 * @param i_liked
	 *            The i_liked
	 * @param time
	 *            The time
	 * @param local
	 *            The local
	 * @param isSent
	 *            The isSent
	 */
	public UserMessage(String id, String friend_id, String user_id, String type, String message,
			String who, String createdOn, String read, String address, String username,
			String image, String like_counts, String i_liked, String time, String local,
			String isSent) {
		this.id = id;
		this.friend_id = friend_id;
		this.user_id = user_id;
		this.type = type;
		this.message = message;
		this.who = who;
		this.createdOn = createdOn;
		this.read = read;
		this.address = address;
		this.username = username;
		this.image = image;
		this.like_counts = like_counts;
		this.i_liked = i_liked;
		this.time = time;
		this.local = local;
		this.isSent = isSent;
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
	 * @param id
	 *            The id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 
	 * @return The friend_id
	 */
	public String getFriend_id() {
		return friend_id;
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
	 * @return The type
	 */
	public String getType() {
		return type;
	}

	/**
	 * 
	 * @return The message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 
	 * @return The who
	 */
	public String getWho() {
		return who;
	}

	/**
	 * 
	 * @return The createdOn
	 */
	public String getCreatedOn() {
		return createdOn;
	}

	/**
	 * 
	 * @param createdOn
	 *            The createdOn
	 */
	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	/**
	 * 
	 * @return The read
	 */
	public String getRead() {
		return read;
	}

	/**
	 * 
	 * @return The address
	 */
	public String getAddress() {
		return address;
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
	 * @return The like_counts
	 */
	public String getLike_counts() {
		return like_counts;
	}

	/**
	 * 
	 * @return The i_liked
	 */
	public String getI_liked() {
		return i_liked;
	}

	/**
	 * 
	 * @param i_liked
	 *            The i_liked
	 */
	public void setI_liked(String i_liked) {
		this.i_liked = i_liked;
	}

	/**
	 * 
	 * @return The time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * 
	 * @param time
	 *            The time
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * 
	 * @return The local
	 */
	public String getLocal() {
		return local;
	}

	/**
	 * 
	 * @param local
	 *            The local
	 */
	public void setLocal(String local) {
		this.local = local;
	}

	/**
	 * 
	 * @return The isSent
	 */
	public String getIsSent() {
		return isSent;
	}

	/**
	 * 
	 * @param isSent
	 *            The isSent
	 */
	public void setIsSent(String isSent) {
		this.isSent = isSent;
	}

	/**
	 * 
	 * @return The mine_databse_msg_id
	 */
	public int getMine_databse_msg_id() {
		return mine_databse_msg_id;
	}

	/**
	 * 
	 * @param mine_databse_msg_id
	 *            The mine_databse_msg_id
	 */
	public void setMine_databse_msg_id(int mine_databse_msg_id) {
		this.mine_databse_msg_id = mine_databse_msg_id;
	}

}
