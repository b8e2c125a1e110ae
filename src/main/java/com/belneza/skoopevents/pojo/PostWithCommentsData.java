package com.belneza.skoopevents.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One post with its comments. Every scalar is kept as a String starting at "", so an unset field
 * reads as empty text rather than null.
 */
public class PostWithCommentsData {

    private String user_id = "";
    private String username = "";
    private String thumb = "";
    private String uimage = "";
    private String id = "";
    /**
     * The flag-like fields (i_voted, liked, admin_post, attending, is_paid) are plain text. Which
     * values mean yes or no is not defined here.
     */
    private String i_voted = "";
    private String type = "";
    private String liked = "";
    /**
     * Counts such as like_count, comments and total_attending are text. Parse them before
     * arithmetic; Integer.parseInt on the "" default throws NumberFormatException.
     */
    private String like_count = "";
    /**
     * This comments text is separate from comments_data. Setting one never updates the other.
     */
    private String comments = "";
    private String sub_type = "";
    private String title = "";
    private String description = "";
    private String image = "";
    private String video = "";
    private String price = "";
    private String category = "";
    private String rent_type = "";
    private String trade_for = "";
    private String checkin_loc_name = "";
    private String checkin_fsid = "";
    private String event_type = "";
    private String event_repeat = "";
    private String event_repeat_days = "";
    private String event_location = "";
    /**
     * Event dates and times are stored exactly as supplied; this class neither parses nor checks
     * them.
     */
    private String event_date = "";
    private String event_end_date = "";
    private String event_featured = "";
    private String event_end_t = "";
    private String event_t = "";
    /**
     * The zone and the zone name are independent fields, and nothing keeps them in agreement.
     */
    private String post_time_zone = "";
    private String post_time_zone_name = "";
    private String createdOn = "";
    private String timing = "";
    private String admin_post = "";
    private String time_since = "";
    private String attending = "";
    private String total_attending = "";
    private String is_paid = "";
    /**
     * Both lists start as empty mutable ArrayLists, so callers can add to them without a null
     * check until a setter stores null.
     */
    private List<String> images = new ArrayList<String>();
    private List<CommentsData> comments_data = new ArrayList<CommentsData>();
    private String people_liked = "";
    /**
     * Holds extra name/value pairs beside the declared fields.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return The user_id
     */
    public String getUser_id() {
        return user_id;
    }

    /**
     *
     * @param user_id The user_id
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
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
     * @param username The username
     */
    public void setUsername(String username) {
        this.username = username;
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
     * @param thumb The thumb
     */
    public void setThumb(String thumb) {
        this.thumb = thumb;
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
     * @param uimage The uimage
     */
    public void setUimage(String uimage) {
        this.uimage = uimage;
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
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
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
     * @param i_voted The i_voted
     */
    public void setI_voted(String i_voted) {
        this.i_voted = i_voted;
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
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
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
     * @param liked The liked
     */
    public void setLiked(String liked) {
        this.liked = liked;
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
     * @param like_count The like_count
     */
    public void setLike_count(String like_count) {
        this.like_count = like_count;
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
     * @param comments The comments
     */
    public void setComments(String comments) {
        this.comments = comments;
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
     * @param sub_type The sub_type
     */
    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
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
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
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
     * @param description The description
     */
    public void setDescription(String description) {
        this.description = description;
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
     * @param image The image
     */
    public void setImage(String image) {
        this.image = image;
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
     * @param video The video
     */
    public void setVideo(String video) {
        this.video = video;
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
     * @param price The price
     */
    public void setPrice(String price) {
        this.price = price;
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
     * @param category The category
     */
    public void setCategory(String category) {
        this.category = category;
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
     * @param rent_type The rent_type
     */
    public void setRent_type(String rent_type) {
        this.rent_type = rent_type;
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
     * @param trade_for The trade_for
     */
    public void setTrade_for(String trade_for) {
        this.trade_for = trade_for;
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
     * @param checkin_loc_name The checkin_loc_name
     */
    public void setCheckin_loc_name(String checkin_loc_name) {
        this.checkin_loc_name = checkin_loc_name;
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
     * @param checkin_fsid The checkin_fsid
     */
    public void setCheckin_fsid(String checkin_fsid) {
        this.checkin_fsid = checkin_fsid;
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
     * @param event_type The event_type
     */
    public void setEvent_type(String event_type) {
        this.event_type = event_type;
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
     * @param event_repeat The event_repeat
     */
    public void setEvent_repeat(String event_repeat) {
        this.event_repeat = event_repeat;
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
     * @param event_repeat_days The event_repeat_days
     */
    public void setEvent_repeat_days(String event_repeat_days) {
        this.event_repeat_days = event_repeat_days;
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
     * @param event_location The event_location
     */
    public void setEvent_location(String event_location) {
        this.event_location = event_location;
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
     * @param event_date The event_date
     */
    public void setEvent_date(String event_date) {
        this.event_date = event_date;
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
     * @param event_end_date The event_end_date
     */
    public void setEvent_end_date(String event_end_date) {
        this.event_end_date = event_end_date;
    }

    /**
     *
     * @return The event_featured
     */
    public String getEvent_featured() {
        return event_featured;
    }

    /**
     *
     * @param event_featured The event_featured
     */
    public void setEvent_featured(String event_featured) {
        this.event_featured = event_featured;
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
     * @param event_end_t The event_end_t
     */
    public void setEvent_end_t(String event_end_t) {
        this.event_end_t = event_end_t;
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
     * @param event_t The event_t
     */
    public void setEvent_t(String event_t) {
        this.event_t = event_t;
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
     * @param createdOn The createdOn
     */
    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    /**
     *
     * @return The timing
     */
    public String getTiming() {
        return timing;
    }

    /**
     *
     * @param timing The timing
     */
    public void setTiming(String timing) {
        this.timing = timing;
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
     * @param admin_post The admin_post
     */
    public void setAdmin_post(String admin_post) {
        this.admin_post = admin_post;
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
     * @param time_since The time_since
     */
    public void setTime_since(String time_since) {
        this.time_since = time_since;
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
     * @param post_time_zone The post_time_zone
     */
    public void setPost_time_zone(String post_time_zone) {
        this.post_time_zone = post_time_zone;
    }

    /**
     *
     * @return The post_time_zone_name
     */
    public String getPost_time_zone_name() {
        return post_time_zone_name;
    }

    /**
     *
     * @param post_time_zone_name The post_time_zone_name
     */
    public void setPost_time_zone_name(String post_time_zone_name) {
        this.post_time_zone_name = post_time_zone_name;
    }

    /**
     *
     * @return The attending
     */
    public String getAttending() {
        return attending;
    }

    /**
     *
     * @param attending The attending
     */
    public void setAttending(String attending) {
        this.attending = attending;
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
     * @param total_attending The total_attending
     */
    public void setTotal_attending(String total_attending) {
        this.total_attending = total_attending;
    }

    /**
     *
     * @return The images
     */
    public List<String> getImages() {
        // Returns the stored list itself, so changes made through it alter this post.
        return images;
    }

    /**
     *
     * @param images The images
     */
    public void setImages(List<String> images) {
        // Stores the caller's list without copying it.
        this.images = images;
    }

    /**
     * @return the comments_data
     */
    public List<CommentsData> getComments_data() {
        return comments_data;
    }

    /**
     * @param comments_data the comments_data to set
     */
    public void setComments_data(List<CommentsData> comments_data) {
        // Stores the reference as given. A null here makes getComments_data return null.
        this.comments_data = comments_data;
    }

    /**
     * @return the people_liked
     */
    public String getPeople_liked() {
        return people_liked;
    }

    /**
     * @param people_liked the people_liked to set
     */
    public void setPeople_liked(String people_liked) {
        this.people_liked = people_liked;
    }

    /**
     * @return the is_paid
     */
    public String getIs_paid() {
        return is_paid;
    }

    /**
     * @param is_paid the is_paid to set
     */
    public void setIs_paid(String is_paid) {
        this.is_paid = is_paid;
    }

    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, not a copy.
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        // Putting a name that is already present replaces its earlier value.
        this.additionalProperties.put(name, value);
    }

}
