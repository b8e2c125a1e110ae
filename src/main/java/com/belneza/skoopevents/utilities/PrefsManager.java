/*
 * Wraps one SharedPreferences file, opened in private mode, with typed getters and savers for ids,
 * flags, counters, Tumblr tokens and Gson-serialised lists and objects. One Editor is created per
 * instance and reused by every save, and each save ends with apply. Cached data pairs a JSON
 * string key with an "is available" flag. The list savers set that flag only when the list has
 * items, and the caller is expected to check it before calling the matching getter. clearPrefs
 * wipes every key, then writes the first-time flag as false.
 */
package com.belneza.skoopevents.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.belneza.skoopevents.pojo.AlertsData;
import com.belneza.skoopevents.pojo.BazaarItems;
import com.belneza.skoopevents.pojo.EventsPojo;
import com.belneza.skoopevents.pojo.HeartBeatData;
import com.belneza.skoopevents.pojo.RecentMessages;
import com.belneza.skoopevents.pojo.UserProfile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PrefsManager {

	/**
	 * Every instance opens this same file, so values saved through one PrefsManager are read by
	 * all the others.
	 */
	public static final String PREFS_FILENAME = "EmBazaar";
	public static final int PREFS_MODE = Context.MODE_PRIVATE;

	public static final String PREFS_REG_ID = "regId";
	public static final String PREFS_REG_ID_DELIVERED = "regidDelivered";
	public static final String PREFS_COLLEGE_ID = "collegeId";
	public static final String PREFS_USER_ID = "userId";
	public static final String PREFS_LOGIN_STATUS = "loginStatus";
	public static final String PREFS_FIRST_TIME = "firstTime";
	public static final String PREFS_USER_PROFILE = "userProfile";
	public static final String PREFS_ALERTS_COUNT = "alertsCount";
	public static final String PREFS_MSGS_COUNT = "msgsCount";
	public static final String PREFS_TAB_WIDGET_HEIGHT = "tabWidgetHeight";
	public static final String PREFS_SAVED_FEEDS = "savedFeeds";
	public static final String PREFS_SAVED_AlERTS = "savedAlerts";
	public static final String PREFS_SAVED_RECENT_MESSAGES = "savedRecentMessages";
	public static final String PREFS_SAVED_BAZAAR_ALL = "bazaarAll";
	public static final String PREFS_SAVED_BAZAAR_SALE = "bazaarSale";
	public static final String PREFS_SAVED_BAZAAR_RENT = "bazaarRent";
	public static final String PREFS_SAVED_BAZAAR_TRADE = "bazaarTrade";
	public static final String PREFS_SAVED_BAZAAR_FREE = "bazaarFree";
	public static final String PREFS_TUMBLR_ACCESS_TOKEN = "tumblrAccessToken";
	public static final String PREFS_TUMBLR_ACCESS_SECRET = "tumblrAccessSecret";
	public static final String PREFS_SAVED_EVENTS = "savedEvents";
	public static final String PREFS_IN_PERSONAL_CHAT = "inPersonalChat";
	public static final String PREFS_IN_GROUP_CHAT = "inGroupChat";
	public static final String PREFS_IN_PERSONAL_CHAT_FRIEND_ID = "inPersonalChatFriendId";
	public static final String PREFS_IN_GROUP_CHAT_GROUP_ID = "inGroupChatGroupId";
	public static final String PREFS_AUDIO_UPLOAD_FRIEND_ID = "audioUploadFriendId";
	public static final String PREFS_VIDEO_UPLOAD_FRIEND_ID = "videoUploadFriendId";
	public static final String PREFS_AUDIO_UPLOAD_GROUP_ID = "audioUploadGroupId";
	public static final String PREFS_VIDEO_UPLOAD_GROUP_ID = "videoUploadGroupId";
	public static final String PREFS_IS_AUDIO_UPLOADING = "isAudioUploading";
	public static final String PREFS_IS_VIDEO_UPLOADING = "isVideoUploading";
	public static final String PREFS_DOWNLOAD_URL_NAME = "downloadUrlName";
	public static final String PREFS_GROUP_DETAIL_GROUP_ID = "groupDetailGroupId";

	/**
	 * Only the save methods write these flags, and they write only true; only clearPrefs removes
	 * them. Saving an empty list later leaves a flag true.
	 */
	public static final String PREFS_IS_SAVED_FEEDS_AVAILABLE = "isSavedFeedsAvailable";
	public static final String PREFS_IS_SAVED_ALERTS_AVAILABLE = "isSavedAlertsAvailable";
	public static final String PREFS_IS_SAVED_RECENT_MESSAGES_AVAILABLE = "isSavedRecentMessagesAvailable";
	public static final String PREFS_IS_SAVED_BAZAAR_DATA_AVAILABLE = "isSavedBazaarDataAvailable";
	public static final String PREFS_IS_SAVED_BAZAAR_ALL_DATA_AVAILABLE = "isSavedBazaarAllDataAvailable";
	public static final String PREFS_IS_SAVED_BAZAAR_SALE_DATA_AVAILABLE = "isSavedBazaarSaleDataAvailable";
	public static final String PREFS_IS_SAVED_BAZAAR_RENT_DATA_AVAILABLE = "isSavedBazaarRentDataAvailable";
	public static final String PREFS_IS_SAVED_BAZAAR_TRADE_DATA_AVAILABLE = "isSavedBazaarTradeDataAvailable";
	public static final String PREFS_IS_SAVED_BAZAAR_FREE_DATA_AVAILABLE = "isSavedBazaarFreeDataAvailable";
	public static final String PREFS_IS_SAVED_EVENTS_DATA_AVAILABLE = "isSavedEventsDataAvailable";

	private Context mContext;
	/**
	 * Reads go through this object. Values put and applied through mEditor are visible here right
	 * away, while the write to disk happens in the background.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Shared by all save methods. Each apply commits every pending put on this editor, including
	 * puts made earlier that were not yet applied.
	 */
	private SharedPreferences.Editor mEditor;

	public PrefsManager(Context mContext) {
		this.mContext = mContext;
		mSharedPreferences = this.mContext.getSharedPreferences(PREFS_FILENAME, PREFS_MODE);
		mEditor = mSharedPreferences.edit();
	}

	/**
	 * Removes login state, ids, profile, tokens and all cached data. Writing firstTime as false
	 * afterwards makes getFirstTimeStatus return false instead of its default true.
	 */
	public void clearPrefs() {
		mEditor.clear();
		mEditor.apply();
		saveFirstTimeStatus(false);
	}

	public String getRegId() {
		// Returns "" when no id has been saved.
		return mSharedPreferences.getString(PREFS_REG_ID, "");
	}

	public void saveRegId(String regId) {
		mEditor.putString(PREFS_REG_ID, regId);
		mEditor.apply();
	}

	public String getCollegeId() {
		return mSharedPreferences.getString(PREFS_COLLEGE_ID, "");
	}

	public void saveCollegeId(String collegeId) {
		mEditor.putString(PREFS_COLLEGE_ID, collegeId);
		mEditor.apply();
	}

	public String getUserId() {
		return mSharedPreferences.getString(PREFS_USER_ID, "");
	}

	public void saveUserId(String userId) {
		mEditor.putString(PREFS_USER_ID, userId);
		mEditor.apply();
	}

	public boolean getLoginStatus() {
		return mSharedPreferences.getBoolean(PREFS_LOGIN_STATUS, false);
	}

	/**
	 * The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException. The
	 * same holds for every other save method that takes a Boolean.
	 */
	public void saveLoginStatus(Boolean status) {
		mEditor.putBoolean(PREFS_LOGIN_STATUS, status);
		mEditor.apply();
	}

	public boolean getFirstTimeStatus() {
		// Defaults to true, so a fresh install reads true until saveFirstTimeStatus is called.
		return mSharedPreferences.getBoolean(PREFS_FIRST_TIME, true);
	}

	public void saveFirstTimeStatus(Boolean status) {
		mEditor.putBoolean(PREFS_FIRST_TIME, status);
		mEditor.apply();
	}

	/**
	 * Stores the whole profile as one JSON string under PREFS_USER_PROFILE. It replaces any
	 * earlier profile rather than merging with it.
	 */
	public void saveUserProfile(UserProfile user) {
		Gson gson = new Gson();
		String json = gson.toJson(user);
		mEditor.putString(PREFS_USER_PROFILE, json);
		mEditor.apply();
	}

	/**
	 * With nothing saved, the default "" is handed to Gson, which yields null, so callers must
	 * handle a null profile.
	 */
	public UserProfile getProfile() {
		Gson gson = new Gson();
		String json = mSharedPreferences.getString(PREFS_USER_PROFILE, "");
		UserProfile user = gson.fromJson(json, UserProfile.class);
		return user;
	}

	public int getAlertsCount() {
		// Both counters default to 0 when they have never been set.
		return mSharedPreferences.getInt(PREFS_ALERTS_COUNT, 0);
	}

	public void setAlertsCount(int alertsCount) {
		mEditor.putInt(PREFS_ALERTS_COUNT, alertsCount);
		mEditor.apply();
	}

	public int getMessagesCount() {
		return mSharedPreferences.getInt(PREFS_MSGS_COUNT, 0);
	}

	public void setMessagesCount(int msgsCount) {
		mEditor.putInt(PREFS_MSGS_COUNT, msgsCount);
		mEditor.apply();
	}

	public int getTabWidgetHeight() {
		return mSharedPreferences.getInt(PREFS_TAB_WIDGET_HEIGHT, 0);
	}

	public void setTabWidgetHeight(int tabWidgetHeight) {
		mEditor.putInt(PREFS_TAB_WIDGET_HEIGHT, tabWidgetHeight);
		mEditor.apply();
	}

	/**
	 * Defaults to false until setRegIdDelivered(true) is called.
	 */
	public boolean getRegIdDelivered() {
		return mSharedPreferences.getBoolean(PREFS_REG_ID_DELIVERED, false);
	}

	public void setRegIdDelivered(boolean isRegIdDelivered) {
		mEditor.putBoolean(PREFS_REG_ID_DELIVERED, isRegIdDelivered);
		mEditor.apply();
	}

	/**
	 * The whole list is written as one JSON array, replacing the previous one. A null list throws
	 * at size() before anything is written.
	 */
	public void saveFeeds(List<HeartBeatData> feedsList) {
		if (feedsList.size() > 0) {
			mEditor.putBoolean(PREFS_IS_SAVED_FEEDS_AVAILABLE, true);
		}
		Gson gson = new Gson();
		String json = gson.toJson(feedsList);
		mEditor.putString(PREFS_SAVED_FEEDS, json);
		mEditor.apply();
	}

	public boolean getIsSavedFeedsAvailable() {
		return mSharedPreferences.getBoolean(PREFS_IS_SAVED_FEEDS_AVAILABLE, false);
	}

	/**
	 * The anonymous TypeToken subclass captures the full generic type, so Gson builds
	 * HeartBeatData objects rather than untyped maps. The empty default yields null.
	 */
	public List<HeartBeatData> getSavedFeeds() {
		Gson gson = new Gson();
		String json = mSharedPreferences.getString(PREFS_SAVED_FEEDS, "");
		Type type = new TypeToken<List<HeartBeatData>>() {
		}.getType();
		List<HeartBeatData> feedsList = gson.fromJson(json, type);
		return feedsList;
	}

	/**
	 * Same pattern as saveFeeds. The availability flag turns true only for a list with items.
	 */
	public void saveAlerts(List<AlertsData> alertsList) {
		if (alertsList.size() > 0) {
			mEditor.putBoolean(PREFS_IS_SAVED_ALERTS_AVAILABLE, true);
		}
		Gson gson = new Gson();
		String json = gson.toJson(alertsList);
		mEditor.putString(PREFS_SAVED_AlERTS, json);
		mEditor.apply();
	}

	public boolean getIsSavedAlertsAvailable() {
		return mSharedPreferences.getBoolean(PREFS_IS_SAVED_ALERTS_AVAILABLE, false);
	}

	/**
	 * Returns null if no alerts were ever saved.
	 */
	public List<AlertsData> getSavedAlerts() {
		Gson gson = new Gson();
		String json = mSharedPreferences.getString(PREFS_SAVED_AlERTS, "");
		Type type = new TypeToken<List<AlertsData>>() {
		}.getType();
		List<AlertsData> alertsList = gson.fromJson(json, type);
		return alertsList;
	}

	/**
	 * Same pattern as saveFeeds, under the recent-messages keys.
	 */
	public void saveRecentMessages(List<RecentMessages> recentMessagesList) {
		if (recentMessagesList.size() > 0) {
			mEditor.putBoolean(PREFS_IS_SAVED_RECENT_MESSAGES_AVAILABLE, true);
		}
		Gson gson = new Gson();
		String json = gson.toJson(recentMessagesList);
		mEditor.putString(PREFS_SAVED_RECENT_MESSAGES, json);
		mEditor.apply();
	}

	public boolean getIsSavedRecentMessagesAvailable() {
		return mSharedPreferences.getBoolean(PREFS_IS_SAVED_RECENT_MESSAGES_AVAILABLE, false);
	}

	/**
	 * Returns null if no recent messages were ever saved.
	 */
	public List<RecentMessages> getSavedRecentMessages() {
		Gson gson = new Gson();
		String json = mSharedPreferences.getString(PREFS_SAVED_RECENT_MESSAGES, "");
		Type type = new TypeToken<List<RecentMessages>>() {
		}.getType();
		List<RecentMessages> recentMessagesList = gson.fromJson(json, type);
		return recentMessagesList;
	}

	/**
	 * The overall bazaar flag depends only on the "all" list. Each category then goes through its
	 * own saver, which applies separately. Example: if "all" has 3 items and "free" is empty, the
	 * overall and "all" flags become true and the "free" flag is not touched.
	 */
	public void saveBazaar(List<BazaarItems> bazaarAllItemsList, List<BazaarItems> bazaarSaleItemsList, List<BazaarItems> bazaarRentItemsList, List<BazaarItems> bazaarTradeItemsList, List<BazaarItems> bazaarFreeItemsList) {
		if (bazaarAllItemsList.size() > 0) {
			mEditor.putBoolean(PREFS_IS_SAVED_BAZAAR_DATA_AVAILABLE, true);
			mEditor.apply();
		}

		saveBazaarAllItems(bazaarAllItemsList);
		saveBazaarSaleItems(bazaarSaleItemsList);
		saveBazaarRentItems(bazaarRentItemsList);
		saveBazaarTradeItems(bazaarTradeItemsList);
		saveBazaarFreeItems(bazaarFreeItemsList);
	}

	public boolean getIsSavedBazaarDataAvailable() {
		return mSharedPreferences.getBoolean(PREFS_IS_SAVED_BAZAAR_DATA_AVAILABLE, false);
	}

	/**
	 * Each category saver follows the same steps: set its flag only when the list has items,
	 * replace the stored JSON, then apply.
	 */
	public void saveBazaarAllItems(List<BazaarItems> bazaarAllItemsList) {
		if (bazaarAllItemsList.size() > 0) {
			mEditor.putBoolean(PREFS_IS_SAVED_BAZAAR_ALL_DATA_AVAILABLE, true);
		}
		Gson gson = new Gson();
		String json = gson.toJson(bazaarAllItemsList);
		mEditor.putString(PREFS_SAVED_BAZAAR_ALL, json);
		mEditor.apply();
	}

	public boolean getIsSavedBazaarAllDataAvailable() {
		return mSharedPreferences.getBoolean(PREFS_IS_SAVED_BAZAAR_ALL_DATA_AVAILABLE, false);
	}

	public void saveBazaarSaleItems(List<BazaarItems> bazaarSaleItemsList) {
		if (bazaarSaleItemsList.size() > 0) {
			mEditor.putBoolean(PREFS_IS_SAVED_BAZAAR_SALE_DATA_AVAILABLE, true);
		}
		Gson gson = new Gson();
		String json = gson.toJson(bazaarSaleItemsList);
		mEditor.putString(PREFS_SAVED_BAZAAR_SALE, json);
		mEditor.apply();
	}

	public boolean getIsSavedBazaarSaleDataAvailable() {
		return mSharedPreferences.getBoolean(PREFS_IS_SAVED_BAZAAR_SALE_DATA_AVAILABLE, false);
	}

	public void saveBazaarRentItems(List<BazaarItems> bazaarRentItemsList) {
		if (bazaarRentItemsList.size() > 0) {
			mEditor.putBoolean(PREFS_IS_SAVED_BAZAAR_RENT_DATA_AVAILABLE, true);
		}
		Gson gson = new Gson();
		String json = gson.toJson(bazaarRentItemsList);
		mEditor.putString(PREFS_SAVED_BAZAAR_RENT, json);
		mEditor.apply();
	}

	public boolean getIsSavedBazaarRentDataAvailable() {
		return mSharedPreferences.getBoolean(PREFS_IS_SAVED_BAZAAR_RENT_DATA_AVAILABLE, false);
	}

	public void saveBazaarTradeItems(List<BazaarItems> bazaarTradeItemsList) {
		if (bazaarTradeItemsList.size() > 0) {
			mEditor.putBoolean(PREFS_IS_SAVED_BAZAAR_TRADE_DATA_AVAILABLE, true);
		}
		Gson gson = new Gson();
		String json = gson.toJson(bazaarTradeItemsList);
		mEditor.putString(PREFS_SAVED_BAZAAR_TRADE, json);
		mEditor.apply();
	}

	public boolean getIsSavedBazaarTradeDataAvailable() {
		return mSharedPreferences.getBoolean(PREFS_IS_SAVED_BAZAAR_TRADE_DATA_AVAILABLE, false);
	}

	public void saveBazaarFreeItems(List<BazaarItems> bazaarFreeItemsList) {
		if (bazaarFreeItemsList.size() > 0) {
			mEditor.putBoolean(PREFS_IS_SAVED_BAZAAR_FREE_DATA_AVAILABLE, true);
		}
		Gson gson = new Gson();
		String json = gson.toJson(bazaarFreeItemsList);
		mEditor.putString(PREFS_SAVED_BAZAAR_FREE, json);
		mEditor.apply();
	}

	public boolean getIsSavedBazaarFreeDataAvailable() {
		return mSharedPreferences.getBoolean(PREFS_IS_SAVED_BAZAAR_FREE_DATA_AVAILABLE, false);
	}

	/**
	 * Each category getter reads its own key and returns null when that key was never written.
	 */
	public List<BazaarItems> getSavedBazaarAllItems() {
		Gson gson = new Gson();
		String json = mSharedPreferences.getString(PREFS_SAVED_BAZAAR_ALL, "");
		Type type = new TypeToken<List<BazaarItems>>() {
		}.getType();
		List<BazaarItems> bazaarItemsList = gson.fromJson(json, type);
		return bazaarItemsList;
	}

	/**
	 * Reads the sale category written by saveBazaarSaleItems.
	 */
	public List<BazaarItems> getSavedBazaarSaleItems() {
		Gson gson = new Gson();
		String json = mSharedPreferences.getString(PREFS_SAVED_BAZAAR_SALE, "");
		Type type = new TypeToken<List<BazaarItems>>() {
		}.getType();
		List<BazaarItems> bazaarSaleItemsList = gson.fromJson(json, type);
		return bazaarSaleItemsList;
	}

	/**
	 * Reads the rent category written by saveBazaarRentItems.
	 */
	public List<BazaarItems> getSavedBazaarRentItems() {
		Gson gson = new Gson();
		String json = mSharedPreferences.getString(PREFS_SAVED_BAZAAR_RENT, "");
		Type type = new TypeToken<List<BazaarItems>>() {
		}.getType();
		List<BazaarItems> bazaarRentItemsList = gson.fromJson(json, type);
		return bazaarRentItemsList;
	}

	/**
	 * Reads the trade category written by saveBazaarTradeItems.
	 */
	public List<BazaarItems> getSavedBazaarTradeItems() {
		Gson gson = new Gson();
		String json = mSharedPreferences.getString(PREFS_SAVED_BAZAAR_TRADE, "");
		Type type = new TypeToken<List<BazaarItems>>() {
		}.getType();
		List<BazaarItems> bazaarTradeItemsList = gson.fromJson(json, type);
		return bazaarTradeItemsList;
	}

	/**
	 * Reads the free category written by saveBazaarFreeItems.
	 */
	public List<BazaarItems> getSavedBazaarFreeItems() {
		Gson gson = new Gson();
		String json = mSharedPreferences.getString(PREFS_SAVED_BAZAAR_FREE, "");
		Type type = new TypeToken<List<BazaarItems>>() {
		}.getType();
		List<BazaarItems> bazaarFreeItemsList = gson.fromJson(json, type);
		return bazaarFreeItemsList;
	}

	/**
	 * The Tumblr token and secret are kept as plain strings and read back as "" when absent.
	 */
	public String getTumblrAccessToken() {
		return mSharedPreferences.getString(PREFS_TUMBLR_ACCESS_TOKEN, "");
	}

	public void saveTumblrAccessToken(String tumblrAccessToken) {
		mEditor.putString(PREFS_TUMBLR_ACCESS_TOKEN, tumblrAccessToken);
		mEditor.apply();
	}

	public String getTumblrAccessSecret() {
		return mSharedPreferences.getString(PREFS_TUMBLR_ACCESS_SECRET, "");
	}

	public void saveTumblrAccessSecret(String tumblrAccessSecret) {
		mEditor.putString(PREFS_TUMBLR_ACCESS_SECRET, tumblrAccessSecret);
		mEditor.apply();
	}

	/**
	 * Unlike the list savers, this sets the availability flag on every call, whatever the content
	 * of eventsPojo.
	 */
	public void saveEventsData(EventsPojo eventsPojo) {
		mEditor.putBoolean(PREFS_IS_SAVED_EVENTS_DATA_AVAILABLE, true);
		Gson gson = new Gson();
		String json = gson.toJson(eventsPojo);
		mEditor.putString(PREFS_SAVED_EVENTS, json);
		mEditor.apply();
	}

	public boolean getIsSavedEventsDataAvailable() {
		return mSharedPreferences.getBoolean(PREFS_IS_SAVED_EVENTS_DATA_AVAILABLE, false);
	}

	/**
	 * Returns null when no events were saved.
	 */
	public EventsPojo getSavedEvents() {
		Gson gson = new Gson();
		String json = mSharedPreferences.getString(PREFS_SAVED_EVENTS, "");
		EventsPojo eventsDataPojo = gson.fromJson(json, EventsPojo.class);
		return eventsDataPojo;
	}

	/**
	 * The chat-presence flags default to false. Their matching id getters further down default to
	 * "".
	 */
	public boolean getInPersonalChat() {
		return mSharedPreferences.getBoolean(PREFS_IN_PERSONAL_CHAT, false);
	}

	public void saveInPersonalChat(Boolean status) {
		mEditor.putBoolean(PREFS_IN_PERSONAL_CHAT, status);
		mEditor.apply();
	}

	public boolean getInGroupChat() {
		return mSharedPreferences.getBoolean(PREFS_IN_GROUP_CHAT, false);
	}

	public void saveInGroupChat(Boolean status) {
		mEditor.putBoolean(PREFS_IN_GROUP_CHAT, status);
		mEditor.apply();
	}

	/**
	 * The upload ids for friends and groups each default to "" and are written only by their own
	 * savers.
	 */
	public String getAudioUploadFriendId() {
		return mSharedPreferences.getString(PREFS_AUDIO_UPLOAD_FRIEND_ID, "");
	}

	public void saveAudioUploadFriendId(String friendId) {
		mEditor.putString(PREFS_AUDIO_UPLOAD_FRIEND_ID, friendId);
		mEditor.apply();
	}

	public String getVideoUploadFriendId() {
		return mSharedPreferences.getString(PREFS_VIDEO_UPLOAD_FRIEND_ID, "");
	}

	public void saveVideoUploadFriendId(String friendId) {
		mEditor.putString(PREFS_VIDEO_UPLOAD_FRIEND_ID, friendId);
		mEditor.apply();
	}

	public String getAudioUploadGroupId() {
		return mSharedPreferences.getString(PREFS_AUDIO_UPLOAD_GROUP_ID, "");
	}

	public void saveAudioUploadGroupId(String groupId) {
		mEditor.putString(PREFS_AUDIO_UPLOAD_GROUP_ID, groupId);
		mEditor.apply();
	}

	public String getVideoUploadGroupId() {
		return mSharedPreferences.getString(PREFS_VIDEO_UPLOAD_GROUP_ID, "");
	}

	public void saveVideoUploadGroupId(String groupId) {
		mEditor.putString(PREFS_VIDEO_UPLOAD_GROUP_ID, groupId);
		mEditor.apply();
	}

	/**
	 * The uploading flags default to false until they are saved as true.
	 */
	public void saveIsAudioUploading(Boolean status) {
		mEditor.putBoolean(PREFS_IS_AUDIO_UPLOADING, status);
		mEditor.apply();
	}

	public boolean getIsAudioUploading() {
		return mSharedPreferences.getBoolean(PREFS_IS_AUDIO_UPLOADING, false);
	}

	public void saveIsVideoUploading(Boolean status) {
		mEditor.putBoolean(PREFS_IS_VIDEO_UPLOADING, status);
		mEditor.apply();
	}

	public boolean getIsVideoUploading() {
		return mSharedPreferences.getBoolean(PREFS_IS_VIDEO_UPLOADING, false);
	}

	/**
	 * Returns "" when no name has been saved.
	 */
	public String getDownloadUrlName() {
		return mSharedPreferences.getString(PREFS_DOWNLOAD_URL_NAME, "");
	}

	public void saveDownloadUrlName(String downloadUrlName) {
		mEditor.putString(PREFS_DOWNLOAD_URL_NAME, downloadUrlName);
		mEditor.apply();
	}

	public String getInPersonalChatFriendId() {
		return mSharedPreferences.getString(PREFS_IN_PERSONAL_CHAT_FRIEND_ID, "");
	}

	public void saveInPersonalChatFriendId(String friendId) {
		mEditor.putString(PREFS_IN_PERSONAL_CHAT_FRIEND_ID, friendId);
		mEditor.apply();
	}

	public String getInGroupChatGroupId() {
		return mSharedPreferences.getString(PREFS_IN_GROUP_CHAT_GROUP_ID, "");
	}

	public void saveInGroupChatGroupId(String groupId) {
		mEditor.putString(PREFS_IN_GROUP_CHAT_GROUP_ID, groupId);
		mEditor.apply();
	}

	/**
	 * Returns "" until setGroupDetailGroupId has stored a group id.
	 */
	public String getGroupDetailGroupId() {
		return mSharedPreferences.getString(PREFS_GROUP_DETAIL_GROUP_ID, "");
	}

	public void setGroupDetailGroupId(String groupId) {
		mEditor.putString(PREFS_GROUP_DETAIL_GROUP_ID, groupId);
		mEditor.apply();

	}

}
