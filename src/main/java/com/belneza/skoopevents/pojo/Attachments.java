package com.belneza.skoopevents.pojo;

/**
 * A picture or video sent in a chat, as the attachments grid shows it. Built from the stored
 * chat messages, not received as JSON.
 */
public class Attachments {

	/**
	 * "2" picture, "3" video (the message types).
	 */
	private String type = "";
	/**
	 * The media file name, under the chat media folder.
	 */
	private String filename = "";
	/**
	 * For videos, the thumbnail file name (the message's address).
	 */
	private String thumbnailFileName = "";
	/**
	 * The sender.
	 */
	private String user_id = "";

	/**
	 * 
	 * @return The type
	 */
	public String getType() {
		return type;
	}

	/**
	 * 
	 * @param type
	 *            The type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 
	 * @return The filename
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * 
	 * @param filename
	 *            The filename
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * 
	 * @return The thumbnailFileName
	 */
	public String getThumbnailFileName() {
		return thumbnailFileName;
	}

	/**
	 * 
	 * @param thumbnailFileName
	 *            The thumbnailFileName
	 */
	public void setThumbnailFileName(String thumbnailFileName) {
		this.thumbnailFileName = thumbnailFileName;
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
	 * @param user_id
	 *            The user_id
	 */
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

}
