/*
 * Gathers the app's fixed values in one class: server base URLs and the script paths appended to
 * them, key names, string codes for chat, post, alert, search and push kinds, local storage
 * folders, file name parts, activity request codes and page sizes. Every member is a public static
 * final field with no behaviour. The storage paths are the only values computed at run time, once,
 * when the class is first initialized, because they call
 * Environment.getExternalStorageDirectory().
 */
package com.belneza.skoopevents.constants;

import android.os.Environment;

public class EmBazaarConstants {

    public static final String EMBAZAAR_PLAYSTORE_LINK = "https://play.google.com/store/apps/details?id=com.belneza.skoopevents";
    /**
     * Both thumbnail prefixes end with a folder name and a slash, so a file name can be appended
     * directly; EVENT_DEFAULT_PIC_URL below is built this way.
     */
    public static final String BASE_PATH_FOR_TINTHUMB_IMAGE = "http://api.example/app/timthumb.php?src=uploads/images/";
    public static final String BASE_PATH_FOR_TINTHUMB_GROUP_IMAGES = "http://api.example/app/timthumb.php?src=uploads/group_images/";
    /**
     * Matches the script segment shared by both thumbnail prefixes; removing it from either prefix
     * leaves the direct folder path, for example one ending in /app/uploads/images/.
     */
    public static final String STRING_TO_BE_REPLACED = "timthumb.php?src=";

    /**
     * Passed to AviaryIntent.createCdsInitIntent by EmBazaarApplicationGlobal.onCreate when the
     * app starts.
     */
    public static final String AVIARY_SECRET_KEY = "YOUR_AVIARY_API_KEY";

    public static final String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";

    /**
     * Name of the SharedPreferences file and the keys under which Tumblr OAuth login results are
     * stored. PREF_KEY_TOKEN and IEXTRA_OAUTH_TOKEN share the value oauth_token, but one names a
     * preference and the other an Intent extra, so they do not collide.
     */
    public static final String PREFERENCE_NAME = "tumblr_oauth";
    public static final String PREF_KEY_TOKEN = "oauth_token";
    public static final String PREF_KEY_TOKEN_SECRET = "oauth_token_secret";
    public static final String PREF_KEY_SCREEN_NAME = "oauth_screen_name";
    public static final String PREF_KEY_ACCESS_TOKEN_INFOS = "oauth_access_token";
    public static final String PREF_KEY_USER = "tumblr_user";

    public static final String PREF_KEY_USER_NAME = "tumblr_user_name";
    public static final String PREF_KEY_USER_ID = "tumblr_user_id";
    public static final String PREF_KEY_PICTURE = "tumblr_user_picture";
    /**
     * Custom-scheme callback address plus the three Tumblr OAuth endpoints, which the OAuth 1 flow
     * uses in order: request token, user authorization, then exchange of the verifier for an
     * access token.
     */
    public static final String TUMBLR_CALLBACK_URL = "x-oauthflow-tumblr://tumblrlogin";
    public static final String REQUEST_TOKEN_URL = "http://www.tumblr.com/oauth/request_token";
    public static final String ACCESS_TOKEN_URL = "http://www.tumblr.com/oauth/access_token";
    public static final String AUTH_URL = "http://www.tumblr.com/oauth/authorize";
    public static final String IEXTRA_AUTH_URL = "auth_url";
    public static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
    public static final String IEXTRA_OAUTH_TOKEN = "oauth_token";
    /**
     * Activity request code for the Tumblr login; it differs from every other request code in this
     * class (1, 3, 23, 100 and 1888), so results returned to onActivityResult can be told apart.
     */
    public static final int REQUEST_CODE_TUMBLR_LOGIN = 5593;
    public static final String TAG = "TumblrLogin";

    /**
     * ACTION_BASE_URL has no trailing slash and each endpoint path below starts with one, so plain
     * concatenation gives exactly one separator, for example the base followed by
     * /login_android.php. ACTION_DOWNLOAD_BASE_URL instead ends with a slash, so a file name
     * appends directly.
     */
    public static final String ACTION_BASE_URL = "https://api.example/app";
    public static final String ACTION_DOWNLOAD_BASE_URL = "http://api.example/app/uploads/group_images/";
    public static final String ACTION_VERIFY_USER = "/verify.php";
    public static final String ACTION_SIGNUP_GENERAL = "/signup_android.php";
    public static final String ACTION_LOGIN = "/login_android.php";
    public static final String ACTION_FORGOT_PASSWORD = "/forgot_password.php";
    public static final String ACTION_CHANGE_PASSWPRD = "/change_pass.php";
    public static final String ACTION_GET_MY_PROFILE = "/profile.php";
    public static final String ACTION_SET_REG_ID = "/set_regid.php";
    public static final String ACTION_GET_ALERTS = "/alerts.php";
    public static final String ACTION_GET_GROUP_DETAIL_WITH_MEMBERS = "/view_group_phone.php";
    public static final String ACTION_GET_GROUP_MESSAGE_LISTING_AFTER = "/list_group_messages_after_android.php";
    public static final String ACTION_GET_USER_MESSAGE_LISTING_AFTER = "/list_user_message_after_v2_android.php";
    public static final String ACTION_GET_ALL_USER_GROUP_MESSAGES_ANDROID = "/get_all_user_group_messages_android.php";
    public static final String ACTION_GET_USER_PROFILE = "/viewprofile.php";
    public static final String ACTION_LIST_ALL_USERS_FOR_COLLEGE = "/list_all_users_for_college.php";
    public static final String ACTION_POST_STATUS = "/post_status.php";
    public static final String ACTION_VIEW_HEARBEAT_AFTER = "/heartbeat.php";
    public static final String ACTION_VIEW_HEARTBEAT_V2_AFTER = "/heartbeatV2.php";
    public static final String ACTION_LOOK_FOR_COLLEGE = "/listColleges.php";
    public static final String ACTION_GET_NEXT_EVENTS = "/get_events_after_android.php";
    public static final String ACTION_REFRESH_EVENTS = "/ref_events_android.php";
    public static final String ACTION_VIEW_BAZAAR_AFTER = "/view_bazaar_after.php";
    public static final String ACTION_VIEW_POST = "/view_post.php";
    public static final String ACTION_COMMENT = "/comment.php";
    public static final String ACTION_DELETE_POST = "/delete_post.php";
    public static final String ACTION_GET_MY_CONTACTS = "/my_contacts.php";

    public static final String ACTION_POST_BAZAAR = "/post_bazaar.php";
    public static final String ACTION_POST_EVENT = "/create_event2.php";

    public static final String ACTION_TEST = "/test.php";
    public static final String ACTION_GET_LOCATIONS = "/search_location.php";
    public static final String ACTION_ATTEND_EVENT = "/attend_event.php";
    public static final String ACTION_CONTACT_US = "/contactus.php";
    public static final String ACTION_REP_EMBAZAAR = "/RepEmBazaar.php";
    public static final String ACTION_DISLIKE = "/dislike.php";
    public static final String ACTION_GET_LIKED_POST_USERS_LIST = "/get_users_liked_post.php";
    public static final String ACTION_GET_LIKED_MESSAGE_USERS = "/user_liked_message.php";
    public static final String ACTION_GET_REGISTERED_CITIES = "/listColleges.php";
    public static final String ACTION_LOGOUT = "/logout.php";
    public static final String ACTION_LIKE = "/like.php";
    public static final String ACTION_LIKE_GROUP_MESSAGE = "/like_group_message.php";
    public static final String ACTION_SEND_MESSAGE_USER = "/sendMessageUserV2_android.php";
    public static final String ACTION_SEND_MESSAGE_GROUP = "/sendMessageGroupV2_android.php";
    public static final String ACTION_CREATE_GROUP = "/create_group.php";
    public static final String ACTION_UPDATE_GROUP = "/update_group.php";
    public static final String ACTION_EDIT_GROUP_ANDROID = "/edit_group_android.php";
    public static final String ACTION_LEAVE_GROUP = "/leave_group.php";
    public static final String ACTION_EDIT_PROFILE = "/edit_profile.php";
    public static final String ACTION_SET_PUSH = "/set_push.php";
    public static final String ACTION_REPORT_POST = "/report_post.php";
    public static final String ACTION_UPDATE_POST = "/update_post2.php";

    public static final String ACTION_SEARCH_POST = "/search_post.php";

    public static final String ACTION_MUTE_UNMUTE_USER = "/mute_unmute_user.php";

    public static final String ACTION_NOMINATE_SCHOOL = "/nominate_school.php";

    public static final String ACTION_NOMINATE_CITY = "/nominate_school.php";
    public static final String ACTION_DELETE_USER_CHAT = "/delete_user_message.php";

    public static final String ACTION_CREATE_POLL = "/create_poll.php";
    public static final String ACTION_VOTE_POLL = "/vote_a_poll.php";
    public static final String ACTION_VOTE_POLL_ANDROID = "/vote_a_poll_android.php";
    public static final String ACTION_MUTE_UNMUTE_GROUP = "/mute_unmute_group.php";
    public static final String ACTION_VIEW_GROUP = "/view_group.php";
    public static final String ACTION_TOGGLE_CITY = "/toggle_city.php";


    /**
     * APP_NAME is the top folder of each absolute storage path below, so changing it moves where
     * those files live; LOCAL_STORAGE_BASE_PATH_FOR_CHAT_MEDIA spells the same folder name out
     * literally rather than using this constant.
     */
    public static final String APP_NAME = "SkoopCity";

    /**
     * Evaluated once during class initialization; the File returned by Environment is turned into
     * its path string, so each result is absolute, such as <storage root>/SkoopCity/Photos/, and
     * ends with a slash for appending file names.
     */
    public static final String LOCAL_STORAGE_BASE_PATH_FOR_PHOTOS = Environment.getExternalStorageDirectory() + "/" + APP_NAME + "/Photos/";
    public static final String LOCAL_STORAGE_BASE_PATH_FOR_USER_PHOTOS = Environment.getExternalStorageDirectory() + "/" + APP_NAME + "/User/Photos/";
    public static final String LOCAL_STORAGE_BASE_PATH_FOR_POSTED_PHOTOS = Environment.getExternalStorageDirectory() + "/" + APP_NAME + "/Post/Photos/";
    public static final String LOCAL_STORAGE_BASE_PATH_FOR_POSTED_VIDEOS = Environment.getExternalStorageDirectory() + "/" + APP_NAME + "/Post/Videos/";

    public static final String LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA = Environment.getExternalStorageDirectory() + "/" + APP_NAME + "/Chat/Media/";
    /**
     * Nested inside the chat media folder, giving <storage root>/SkoopCity/Chat/Media/ThumbNails/.
     */
    public static final String LOCAL_STORAGE_BASE_PATH_FOR_VIDEO_THUMBNAILS = LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + "ThumbNails/";

    /**
     * Activity request codes; together with 3, 23, 100 and 5593 elsewhere in this class, every
     * request code here is distinct.
     */
    public static final int RESULT_LOAD_IMAGE = 1;
    public static final int CAMERA_REQUEST = 1888;

    /**
     * File name prefixes and extensions, for example IMG_ paired with .jpg or Video_ with .mp4;
     * MP4_FILE_SUFIX and VIDEO_FILE_SUFFIX hold the same value.
     */
    public static final String JPEG_FILE_PREFIX = "IMG_";
    public static final String JPEG_FILE_SUFFIX = ".jpg";
    public static final String MP4_FILE_PREFIX = "Video_";
    public static final String MP4_FILE_SUFIX = ".mp4";
    public static final String VIDEO_THUMB_PREFIX = "Thumb_";
    public static final String VIDEO_FILE_SUFFIX = ".mp4";
    public static final String VIDEOS_THUMB = "video_thumb";

    /**
     * Chat content kinds are strings, so a value must equal "1" through "5" exactly; "01" or the
     * int 1 would match none of them.
     */
    public static final String CHAT_TYPE_MESSAGE = "1";
    public static final String CHAT_TYPE_IMAGE = "2";
    public static final String CHAT_TYPE_VIDEO = "3";
    public static final String CHAT_TYPE_AUDIO = "4";
    public static final String CHAT_TYPE_LOCATION = "5";
    /**
     * Relative path with no storage root, unlike the absolute LOCAL_STORAGE_ paths above; it names
     * the same folders as LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA without that root.
     */
    public static final String LOCAL_STORAGE_BASE_PATH_FOR_CHAT_MEDIA = "SkoopCity/Chat/Media/";


    /**
     * Message kind codes; their values overlap with the chat, post, alert and search codes, so a
     * raw "1" or "2" has meaning only together with the field it came from.
     */
    public static final String TYPE_USER_MSG = "1";
    public static final String TYPE_GROUP_MSG = "2";

    //Push Notification Types
    public static final String PUSH_TYPE_MESSAGE = "4";
    public static final String PUSH_TYPE_EDIT_PROFILE = "10";

    public static final String MINE_DATABASE_MSG_ID = "id";
    /**
     * Integer cap of 30 tied to the local message database; MINE_DATABASE_MSG_ID is the key name
     * "id", the same string as KEY_ID.
     */
    public static final int MESSAGES_LIMIT_FOR_LOCAL_DATABASE = 30;

    public static final String SECRET_KEY_CONSTANT = "extra-api-key-secret";

    // Video Capturing Constants
    public static final int CAMERA_CAPTURE_VIDEO = 100;

    /**
     * Items per page for the three feeds: 8 for bazaar, 10 each for heartbeat and events.
     */
    public static final int MAX_BAZAAR_FEEDS_COUNT_IN_PAGING = 8;
    public static final int MAX_HEARTBEAT_FEEDS_COUNT_IN_PAGING = 10;
    public static final int MAX_EVENTS_FEEDS_COUNT_IN_PAGING = 10;

    public static final String MIME_TYPE_IMAGE = "image/jpg";
    public static final String MIME_TYPE_VIDEO = "video/mp4";
    public static final String MIME_TYPE_AUDIO = "audio/mp3";
    public static final String KEY_USERS = "users";

    /**
     * Length 5 matches the fallback "abcde" that EmBazaarApplicationGlobal.generateRandomString
     * returns on error; over its 62-character pool this allows 62^5 = 916,132,832 different
     * strings.
     */
    public static final int RANDOM_STRING_LENGTH = 5;

    public static final int CHECK_COUNT = 10;
    /**
     * Integer flags: CONTACT_USER_EXIST and IS_GROUP_MEMBER are both 1, so compare a field against
     * the constant meant for it; NOT_A_GROUP_MEMBER is 0.
     */
    public static final int CONTACT_USER_EXIST = 1;
    public static final int IS_GROUP_MEMBER = 1;
    public static final int NOT_A_GROUP_MEMBER = 0;


    /**
     * Key strings whose exact spelling is what matters: renaming a constant is harmless, but
     * changing a value changes the name that every user of the constant sends or looks up.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_QUERY = "query";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PAGE = "page";
    public static final String KEY_STATE = "state";

    public static final String KEY_SECONDARY_KEY = "secondary_key";

    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_IMAGE_COUNT = "image_count";
    public static final String KEY_VIDEO_COUNT = "video_count";

    public static final String KEY_LOCATION = "location";
    public static final String KEY_LAT = "lat";

    public static final String KEY_LNG = "lng";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_REFERRED_BY = "referredBy";

    public static final String KEY_TITLE = "title";
    public static final String KEY_OTHER_ID = "other_id";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_POST_ID = "post_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_OLD_PASS = "old_pass";
    public static final String KEY_REG_ID = "reg_id";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_CONTACT = "contact";
    public static final String KEY_DOB = "dob";
    public static final String KEY_FRIEND_ID = "friend_id";
    public static final String KEY_MUTE = "mute";
    public static final String KEY_POLL_PUSH = "poll_push";

    public static final String KEY_PUSH_COMMENTS = "push_comments";
    public static final String KEY_PUSH_LIKES = "push_likes";
    public static final String KEY_PUSH_MESSAGES = "push_messages";
    public static final String KEY_ADMIN_PUSH = "admin_push";
    public static final String KEY_PUSH_EVENTS = "push_events";
    public static final String KEY_MESSAGE_ID = "message_id";

    public static final String KEY_PRIMARY_KEY = "primary_key";
    public static final String KEY_KEY = "key";

    public static final String KEY_ADDRESS = "address";
    public static final String KEY_CITY = "city";
    public static final String KEY_ZIP = "zip";
    public static final String KEY_COLLEGE_ID = "college_id";
    public static final String KEY_CITY_NAME = "city_name";

    public static final String KEY_MAJOR = "major";
    public static final String KEY_BIO = "bio";
    public static final String KEY_IMAGE = "image";

    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SUB_TYPE = "sub_type";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_UNLIKE = "unlike";
    public static final String KEY_POST_TYPE = "post_type";

    //post keys
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_PRICE = "price";
    public static final String KEY_TRADE_FOR = "trade_for";
    public static final String KEY_RENT_TYPE = "rent_type";
    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String KEY_EVENT_REPEAT = "event_repeat";
    public static final String KEY_DATE = "date";
    public static final String KEY_TIME = "time";
    public static final String KEY_EVENT_REPEAT_DAYS = "event_repeat_days";

    public static final String KEY_EVENT_END_TIME = "event_end_time";
    public static final String KEY_EVENT_TIMEZONE = "event_timezone";

    public static final String KEY_TIMEZONE_NAME = "timezone_name";
    public static final String KEY_TIMEZONE = "timezone";

    public static final String KEY_NOCHANGE = "nochange";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_OPTION = "option";
    public static final String KEY_OPTIONS = "options";

    public static final String KEY_THUMBNAIL = "thumbnail";
    public static final String KEY_VIDEO = "video";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_LOCATION_NAME = "location_name";
    public static final String KEY_UNMARK = "unmark";
    public static final String KEY_FSID = "fsid";

    /**
     * Post kind codes as strings, "1" to "4"; the search codes further down reuse "2" and "3" for
     * bazaar and event.
     */
    public static final String POST_TYPE_STATUS = "1";
    public static final String POST_TYPE_BAZAAR = "2";
    public static final String POST_TYPE_EVENT = "3";
    public static final String POST_TYPE_POLL = "4";

    /*
    * Bazaar sub types
    * */

    public static final String BAZAAR_SUBTYPE_ALL = "0";
    public static final String BAZAAR_SUBTYPE_SALE = "1";
    public static final String BAZAAR_SUBTYPE_RENT = "2";
    public static final String BAZAAR_SUBTYPE_TRADE = "3";
    public static final String BAZAAR_SUBTYPE_FREE = "4";

    /**
     * Compile-time constant made of the image thumbnail prefix plus Icon_event.png, so it follows
     * any change to BASE_PATH_FOR_TINTHUMB_IMAGE.
     */
    public static final String EVENT_DEFAULT_PIC_URL = BASE_PATH_FOR_TINTHUMB_IMAGE + "Icon_event.png";

	/*Alert Types*/

    public static final String ALERT_TYPE_POSTS = "1";
    public static final String ALERT_TYPE_GROUPS = "2";

    public static final String ALERT_TYPE_LIKE = "like";
    public static final String ALERT_TYPE_COMMENT = "comment";
    public static final String ALERT_TYPE_EVENT = "event";
    public static final String ALERT_TYPE_GROUP = "group";

	/*Search types*/

    public static final String SEARCH_TYPE_HEARTBEAT = "1";
    public static final String SEARCH_TYPE_BAZAAR = "2";
    public static final String SEARCH_TYPE_EVENT = "3";

    /**
     * Further activity request codes, 3 and 23, distinct from 1, 100, 1888 and 5593 above.
     */
    public static final int EDITED_IMAGE = 3;

    public static final int ACTION_RECORD_AUDIO = 23;
}
