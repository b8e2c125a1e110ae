/*
 * Declares the Retrofit 1 contract the app uses to call its PHP backend. Each method maps to one
 * relative POST path and, being void with a trailing Callback, runs asynchronously, handing the
 * parsed response or the failure to that callback. Inputs travel in two shapes: plain values as
 * URL query parameters through @Query, and composite or file-bearing requests as a caller-built
 * MultipartTypedOutput body. Response JSON is converted into the pojo type named in each Callback,
 * so one path can be bound more than once with different result types. The interface holds no
 * state; a RestAdapter must build the implementation, and its endpoint is what these leading-slash
 * paths are appended to.
 */
package com.belneza.skoopevents.connection;

import com.belneza.skoopevents.pojo.AlertsPojo;
import com.belneza.skoopevents.pojo.BazaarPojo;
import com.belneza.skoopevents.pojo.CitiesPojo;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.pojo.CreateGroupPojo;
import com.belneza.skoopevents.pojo.EditGroupDetailPojo;
import com.belneza.skoopevents.pojo.EventsPagingPojo;
import com.belneza.skoopevents.pojo.EventsPojo;
import com.belneza.skoopevents.pojo.GroupDetailPojo;
import com.belneza.skoopevents.pojo.HeartBeatPojo;
import com.belneza.skoopevents.pojo.LikeDislikeBazaarPojo;
import com.belneza.skoopevents.pojo.LikeDislikePojo;
import com.belneza.skoopevents.pojo.LikedMessageUsersPojo;
import com.belneza.skoopevents.pojo.LikedPostUserPojo;
import com.belneza.skoopevents.pojo.ListAllUsersForCollegePojo;
import com.belneza.skoopevents.pojo.LocationsPojo;
import com.belneza.skoopevents.pojo.LookForCollegePojo;
import com.belneza.skoopevents.pojo.MakeCommentsPojo;
import com.belneza.skoopevents.pojo.MyContactsPojo;
import com.belneza.skoopevents.pojo.MyProfilePojo;
import com.belneza.skoopevents.pojo.PersonalChatPojo;
import com.belneza.skoopevents.pojo.PostDetailPojo;
import com.belneza.skoopevents.pojo.PostItemPojo;
import com.belneza.skoopevents.pojo.RecentMessagesPojo;
import com.belneza.skoopevents.pojo.SearchPostsPojo;
import com.belneza.skoopevents.pojo.SendMessageGroupPojo;
import com.belneza.skoopevents.pojo.SendMessageUserPojo;
import com.belneza.skoopevents.pojo.UserLoginPojo;
import com.belneza.skoopevents.pojo.UserProfilePojo;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;

/**
 * Implementations come from a RestAdapter, which checks these annotations when the proxy is
 * created or a method is first used. Every method must keep the Callback as its last parameter and
 * return void to stay asynchronous.
 */
public interface API {

    /**
     * The multipart body must already hold every form part the script reads. Retrofit sends it
     * as-is, with the content type taken from the MultipartTypedOutput.
     */
    @POST("/signup_android.php")
    public void userSignup(@Body MultipartTypedOutput multipartTypedOutput, Callback<UserLoginPojo> callback);

    @POST("/login_android.php")
    public void userLogin(@Body MultipartTypedOutput multipartTypedOutput, Callback<UserLoginPojo> callback);

    @POST("/logout.php")
    public void logoutUser(@Query("user_id") String userId, Callback<CommonPojo> callback);

    /**
     * Messages go out as multipart, unlike most simple actions here, so the caller can attach
     * parts beyond plain text.
     */
    @POST("/sendMessageUserV2_android.php")
    public void sendMessage(@Body MultipartTypedOutput multipartTypedOutput, Callback<SendMessageUserPojo> callback);

    @POST("/sendMessageGroupV2_android.php")
    public void sendMessageGroup(@Body MultipartTypedOutput multipartTypedOutput, Callback<SendMessageGroupPojo> callback);

    @POST("/forgot_password.php")
    public void forgotPassword(@Query("email") String email, Callback<CommonPojo> callback);

    @POST("/verify.php")
    public void checkVerificationCode(@Body MultipartTypedOutput multipartTypedOutput, Callback<CommonPojo> callback);

    /**
     * Both key parameters are passed through untouched. The response is parsed as EventsPojo,
     * while the follow-up call below uses a separate paging type.
     */
    @POST("/ref_events_android.php")
    public void getEvents(@Query("user_id") String userId, @Query("college_id") String collegeId,
                          @Query("timezone") String timezone, @Query("primary_key") String primary_key, @Query("secondary_key") String secondary_key, Callback<EventsPojo> callback);

    /**
     * Sends the same user, college, timezone and key values as getEvents plus an extra id. The
     * caller must pass the same keys it used for the first page, and the reply is parsed as
     * EventsPagingPojo.
     */
    @POST("/get_events_after_android.php")
    public void getNextEvents(@Query("user_id") String userId, @Query("college_id") String collegeId, @Query("timezone") String timezone,
                              @Query("id") String id, @Query("primary_key") String primary_key, @Query("secondary_key") String secondary_key, Callback<EventsPagingPojo> callback);

    /**
     * The post type travels with the id, so one endpoint serves several kinds of post. The reply
     * is read as LikeDislikePojo.
     */
    @POST("/dislike.php")
    public void disLikeFeed(@Query("user_id") String userId, @Query("post_id") String postId, @Query("post_type") String postType, @Query("timezone") String timezone, Callback<LikeDislikePojo> callback);

    @POST("/like.php")
    public void likeFeed(@Query("user_id") String userId, @Query("post_id") String postId, @Query("post_type") String postType, @Query("timezone") String timezone, Callback<LikeDislikePojo> callback);

    @POST("/post_bazaar.php")
    public void postBazaar(@Body MultipartTypedOutput multipartTypedOutput, Callback<PostItemPojo> callback);

    @POST("/post_status.php")
    public void postStatus(@Body MultipartTypedOutput multipartTypedOutput, Callback<PostItemPojo> callback);

    @POST("/view_post.php")
    public void viewPost(@Query("user_id") String userId, @Query("post_id") String postId, @Query("post_type") String postType, @Query("timezone") String timezone, Callback<PostDetailPojo> callback);

    @POST("/contactus.php")
    public void contactUs(@Query("user_id") String userId, @Query("query") String query, Callback<CommonPojo> callback);

    /**
     * The query key for the first argument is user_id even though the Java parameter is named
     * user. Renaming the annotation value, not the parameter, is what changes the request.
     */
    @POST("/view_bazaar_after.php")
    public void getBazaar(@Query("user_id") String user, @Query("college_id") String collegeId, @Query("sub_type") String subType, @Query("id") String id, @Query("timezone") String timezone, Callback<BazaarPojo> callback);

    /**
     * Hits the same like.php path as likeFeed but converts the reply into LikeDislikeBazaarPojo.
     * If the two pojo shapes drift apart, the same server JSON can still parse differently for
     * each caller.
     */
    @POST("/like.php")
    public void likeBazaar(@Query("user_id") String userId, @Query("post_id") String postId, @Query("post_type") String postType, @Query("timezone") String timezone, Callback<LikeDislikeBazaarPojo> callback);

    /**
     * Paired with likeBazaar the same way disLikeFeed is paired with likeFeed: same script,
     * different result type.
     */
    @POST("/dislike.php")
    public void disLikebazaar(@Query("user_id") String userId, @Query("post_id") String postId, @Query("post_type") String postType,
                              @Query("timezone") String timezone, Callback<LikeDislikeBazaarPojo> callback);

    @POST("/profile.php")
    public void getMyProfile(@Query("user_id") String userId, @Query("college_id") String collegeId, @Query("id") String id, @Query("timezone") String timezone, Callback<MyProfilePojo> callback);

    @POST("/leave_group.php")
    public void leaveGroup(@Query("user_id") String userId, @Query("group_id") String groupId, Callback<CommonPojo> commonPojoCallback);

    @POST("/delete_user_message.php")
    public void deleteUserChat(@Query("user_id") String userId, @Query("other_id") String otherId, Callback<CommonPojo> commonPojoCallback);

    @POST("/mute_unmute_user.php")
    public void muteUnmuteUser(@Query("user_id") String userId, @Query("friend_id") String friendId, @Query("mute") String mute, Callback<CommonPojo> commonPojoCallback);

    /**
     * Shares listColleges.php with getRegisteredCities. This variant adds an email query parameter
     * and parses the reply as LookForCollegePojo.
     */
    @POST("/listColleges.php")
    public void lookForCollege(@Query("email") String email, Callback<LookForCollegePojo> lookForCollegePojoCallback);

    /**
     * Calls the same path as lookForCollege with no parameters at all, and reads the reply as
     * CitiesPojo.
     */
    @POST("/listColleges.php")
    public void getRegisteredCities(Callback<CitiesPojo> pojoCallback);

    /**
     * The first argument is sent under the lat key and the second under lng, whatever the Java
     * parameter names suggest.
     */
    @POST("/search_location.php")
    public void getLocations(@Query("lat") String latLng, @Query("lng") String longt, Callback<LocationsPojo> locationsPojoCallback);

    /**
     * The comment text is sent in the URL query string, so Retrofit URL-encodes it. Long comments
     * make the request URL longer rather than the body.
     */
    @POST("/comment.php")
    public void makeComment(@Query("user_id") String userId, @Query("post_id") String postId, @Query("post_type") String postType, @Query("comment") String comment, @Query("timestamp") String timestamp, @Query("timezone") String timezone, Callback<MakeCommentsPojo> makeCommentsPojoCallback);


    @POST("/viewprofile.php")
    public void getUserDetails(@Query("user_id") String userId, Callback<UserProfilePojo> userProfilePojoCallback);

    @FormUrlEncoded
    @POST("/change_pass.php")
    public void changePassword(@Query("user_id") String userId, @Field("password") String password, @Field("old_pass") String oldPass, Callback<CommonPojo> commonPojoCallback);

    @POST("/update_group.php")
    public void updateGroup(@Body MultipartTypedOutput multipartTypedOutput, Callback<CommonPojo> callback);

    /**
     * The unmark value selects between marking and unmarking attendance through the same endpoint.
     * The caller supplies its exact string form.
     */
    @POST("/attend_event.php")
    public void attendEvent(@Query("user_id") String userId, @Query("post_id") String postId, @Query("unmark") String unmark,
                            @Query("timezone") String timezone, Callback<CommonPojo> callback);

    @POST("/delete_post.php")
    public void deletePost(@Query("user_id") String userId, @Query("post_id") String postId, Callback<CommonPojo> callback);

    @POST("/update_post2.php")
    public void updatePost(@Body MultipartTypedOutput multipartTypedOutput, Callback<PostItemPojo> callback);

    /**
     * Shares nominate_school.php with nominateSchool and sends only the name. The server has to
     * tell the two requests apart by which parameters are present.
     */
    @POST("/nominate_school.php")
    public void nominateCity(@Query("name") String name, Callback<CommonPojo> callback);

    /**
     * The full nomination form uses the same script as nominateCity, adding address, city, state,
     * zip and email as separate query parameters.
     */
    @POST("/nominate_school.php")
    public void nominateSchool(@Query("name") String name, @Query("address") String address, @Query("city") String city,
                               @Query("state") String state, @Query("zip") String zip, @Query("email") String email, Callback<CommonPojo> callback);

    @POST("/get_all_user_group_messages_android.php")
    public void getRecentMessages(@Query("user_id") String userId, @Query("timezone") String timezone, Callback<RecentMessagesPojo> callback);

    /**
     * The timestamp is sent along with the friend id, and the reply is parsed as PersonalChatPojo.
     */
    @POST("/list_user_message_after_v2_android.php")
    public void getUserMessagesListing(@Query("user_id") String userId, @Query("friend_id") String friendId,
                                       @Query("timezone") String timezone, @Query("timestamp") String timestamp, Callback<PersonalChatPojo> callback);

    /**
     * Mirrors getUserMessagesListing but keys on group_id. It deliberately reuses
     * PersonalChatPojo, so both chat screens parse into the same shape.
     */
    @POST("/list_group_messages_after_android.php")
    public void getGroupMessagesListing(@Query("user_id") String userId, @Query("group_id") String groupId,
                                        @Query("timezone") String timezone, @Query("timestamp") String timestamp, Callback<PersonalChatPojo> callback);

    @POST("/user_liked_message.php")
    public void getLikedMessageUsers(@Query("message_id") String message_id, Callback<LikedMessageUsersPojo> callback);

    @POST("/list_all_users_for_college.php")
    public void getAllUsersForCollege(@Query("user_id") String userId, @Query("college_id") String collegeId, @Query("contact") String contact, Callback<ListAllUsersForCollegePojo> callback);

    /**
     * Contacts are sent as a multipart body rather than query parameters, which suits a payload
     * too large or too structured for a URL.
     */
    @POST("/my_contacts.php")
    public void getMyContacts(@Body MultipartTypedOutput multipartTypedOutput, Callback<MyContactsPojo> callback);

    @POST("/search_post.php")
    public void serachPosts(@Query("user_id") String userId, @Query("college_id") String college_id, @Query("keyword") String keyword,
                            @Query("page") String page, @Query("type") String type, @Query("timezone") String timezone, Callback<SearchPostsPojo> callback);

    @POST("/get_users_liked_post.php")
    public void getLikedPostUsersList(@Query("user_id") String user_id, @Query("post_id") String postId, Callback<LikedPostUserPojo> callback);

    @POST("/edit_profile.php")
    public void editProfile(@Body MultipartTypedOutput multipartTypedOutput, Callback<UserLoginPojo> callback);

    /**
     * Each push flag is its own query parameter, and the caller supplies every flag on each call.
     * The reply is parsed as UserLoginPojo, like the login and edit-profile calls.
     */
    @POST("/set_push.php")
    public void changePushSettings(@Query("user_id") String userId, @Query("push_likes") String pushLiks,
                                   @Query("push_comments") String pushComments, @Query("push_events") String pushEvents, @Query("push_messages") String pushMessages,
                                   @Query("admin_push") String admin_push, @Query("poll_push") String poll_push, Callback<UserLoginPojo> callback);

    @POST("/set_regid.php")
    public void setRegId(@Body MultipartTypedOutput multipartTypedOutput, Callback<CommonPojo> callback);

    /**
     * Switching the college returns a UserLoginPojo, so the caller receives refreshed user data in
     * the same shape as at login.
     */
    @POST("/toggle_city.php")
    public void changeCity(@Query("user_id") String userId, @Query("college_id") String collegeId, Callback<UserLoginPojo> callback);

    @POST("/view_group.php")
    public void getGroupDetail(@Query("user_id") String userId, @Query("group_id") String groupId, Callback<GroupDetailPojo> callback);

    /**
     * Unlike getGroupDetail, which uses two query parameters, this variant sends a multipart body
     * and returns EditGroupDetailPojo.
     */
    @POST("/view_group_phone.php")
    public void getGroupDetailWithMembers(@Body MultipartTypedOutput multipartTypedOutput, Callback<EditGroupDetailPojo> callback);

    @POST("/alerts.php")
    public void getAlerts(@Query("user_id") String userId, @Query("timezone") String timezone, Callback<AlertsPojo> callback);

    /**
     * A multipart request parsed into HeartBeatPojo; its parts are built entirely by the caller.
     */
    @POST("/heartbeatV2.php")
    public void getHeartBeatData(@Body MultipartTypedOutput multipartTypedOutput, Callback<HeartBeatPojo> callback);

    @POST("/create_event2.php")
    public void postEvent(@Body MultipartTypedOutput multipartTypedOutput, Callback<PostItemPojo> callback);

    @POST("/RepEmBazaar.php")
    public void repEmbazaar(@Query("user_id") String userId, @Query("first_name") String firstName, @Query("last_name") String lastName,
                            @Query("phone") String phone, @Query("description") String description, Callback<CommonPojo> callback);

    @POST("/mute_unmute_group.php")
    public void muteUnmuteGroup(@Query("user_id") String userId, @Query("group_id") String groupId, @Query("mute") String mute, Callback<CommonPojo> callback);

    @POST("/create_group.php")
    public void createGroup(@Body MultipartTypedOutput multipartTypedOutput, Callback<CreateGroupPojo> callback);

    /**
     * The unlike value chooses between liking and unliking through the same script, following the
     * pattern of attendEvent's unmark.
     */
    @POST("/like_group_message.php")
    public void likeGroupMessage(@Query("user_id") String userId, @Query("message_id") String messageId, @Query("unlike") String unlike, Callback<CommonPojo> callback);

    @POST("/report_post.php")
    public void reportPost(@Query("user_id") String userId, @Query("post_id") String postId, Callback<CommonPojo> callback);

    /**
     * The chosen option is sent as a string, and the reply reuses LikeDislikePojo, the feed like
     * type.
     */
    @POST("/vote_a_poll.php")
    public void votePoll(@Query("user_id") String userId, @Query("post_id") String postId, @Query("option") String option,
                         @Query("timezone") String timezone, Callback<LikeDislikePojo> callback);

    /**
     * Same parameters as votePoll but on a different script, with the reply parsed as a full
     * PostDetailPojo for the detail screen.
     */
    @POST("/vote_a_poll_android.php")
    public void votePollDetail(@Query("user_id") String userId, @Query("post_id") String postId, @Query("option") String option,
                               @Query("timezone") String timezone, Callback<PostDetailPojo> callback);

    /**
     * All poll options travel in one options query string, so the caller must pack them into a
     * single value before the call.
     */
    @POST("/create_poll.php")
    public void createPoll(@Query("user_id") String userId, @Query("college_id") String collegeId, @Query("title") String title,
                           @Query("options") String options, Callback<PostItemPojo> callback);
}
