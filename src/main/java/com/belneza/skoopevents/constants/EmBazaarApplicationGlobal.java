/*
 * Starts process-wide services when the app launches and holds shared state for the rest of the
 * app. onCreate runs once per process: it starts the Aviary content service with the key from
 * EmBazaarConstants, builds a FusedLocationService bound to this application, then records the
 * device's UTC offset. Location, location name, contacts JSON, cities list and a VideoView sit in
 * static fields behind plain getters and setters, so any caller reads whatever was last set. All
 * of them start null except the cities list, which starts empty.
 */
package com.belneza.skoopevents.constants;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.support.multidex.MultiDexApplication;
import android.widget.VideoView;

import com.aviary.android.feather.common.AviaryIntent;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.pojo.City;
import com.belneza.skoopevents.utilities.FusedLocationService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EmBazaarApplicationGlobal extends MultiDexApplication {

    private static String locationName, GMT, phoneContactsJSONArray;
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private static Location location;
    /**
     * Pool of 62 characters for generateRandomString: indices 0–25 are a–z, 26–51 are A–Z, and
     * 52–61 are the digits 1 to 9 followed by 0.
     */
    private static final String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    static VideoView video;

    private static List<City> citiesList = new ArrayList<City>();

    @Override
    public void onCreate() {
        super.onCreate();
        Intent service = AviaryIntent.createCdsInitIntent(getBaseContext(),
                EmBazaarConstants.AVIARY_SECRET_KEY,
                null);
        startService(service);

        new FusedLocationService(this);

        setGMT();
    }

    /**
     * Enum used to identify an analytics tracker.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
    }

    public static String getGMT() {
        return GMT;
    }

    /**
     * The Calendar's zone has no effect on getTime, which returns a zone-free instant;
     * SimpleDateFormat formats it in the device's default zone, so "Z" yields that zone's RFC 822
     * offset, such as "-0500" or "+0530". The value is read once at startup and does not follow a
     * later zone or daylight-saving change until this runs again.
     */
    @SuppressLint("SimpleDateFormat")
    public static void setGMT() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
                Locale.getDefault());
        Date currentLocalTime = cal.getTime();
        DateFormat date = new SimpleDateFormat("Z");
        GMT = date.format(currentLocalTime);
    }

    public static VideoView getVideo() {
        return video;
    }

    public static void setVideo(VideoView video) {
        EmBazaarApplicationGlobal.video = video;
    }

    /**
     * Synchronized on the application instance, so concurrent callers run one at a time; each call
     * asks GoogleAnalytics for a tracker configured from the app_tracker XML resource.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        return analytics.newTracker(R.xml.app_tracker);
    }


    public static String getLocationName() {
        return locationName;
    }

    public static void setLocationName(String locationName) {
        EmBazaarApplicationGlobal.locationName = locationName;
    }


    public static Location getLocation() {
        return location;
    }

    public static void setLocation(Location location) {
        EmBazaarApplicationGlobal.location = location;
    }

    /**
     * Each pass scales Math.random(), which lies in [0, 1), by 62 and truncates, giving an index
     * from 0 to 61; for example 0.5 gives 31, the character 'F'. A zero or negative length returns
     * an empty string, and any exception returns the fixed string "abcde".
     */
    public static String generateRandomString(int length) {
        try {
            StringBuffer randomStringBuffer = new StringBuffer();
            int charactersLength = characters.length();
            for (int i = 0; i < length; i++) {
                double index = Math.random() * charactersLength;
                randomStringBuffer.append(characters.charAt((int) index));
            }
            return randomStringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "abcde";
        }

    }

    public static String getPhoneContactsJsonArray() {
        return phoneContactsJSONArray;
    }

    public static void setPhoneContactsJsonArray(
            String phoneContactsJsonArray) {
        EmBazaarApplicationGlobal.phoneContactsJSONArray = phoneContactsJsonArray;
    }

    public static List<City> getCitiesList() {
        return citiesList;
    }

    public static void setCitiesList(List<City> citiesList) {
        EmBazaarApplicationGlobal.citiesList = citiesList;
    }


}
