// Stand-in for nostra13 socialsharing's Facebook facade (sharing service, not served):
// authorize succeeds and tells the listeners, publishing tells the post listeners.
package com.nostra13.socialsharing.facebook;

import android.app.Activity;

import com.nostra13.socialsharing.common.AuthListener;

import java.util.Map;

/**
 * Nothing reaches Facebook: app id and post content are ignored, authorize succeeds at once, and
 * publishing only tells post listeners.
 */
public class FacebookFacade {

    public FacebookFacade(Activity context, String appId) {
    }

    public boolean isAuthorized() {
        return FacebookEvents.EVENTS.isAuthorized();
    }

    public void authorize(AuthListener listener) {
        FacebookEvents.EVENTS.authorize(listener);
    }

    public void publishMessage(String message, String link, String name, String description,
                               String picture, Map<String, String> actions) {
        FacebookEvents.EVENTS.posted();
    }

    public void publishMessage(String message, String link, String name, String description) {
        FacebookEvents.EVENTS.posted();
    }

    public void publishImage(byte[] image, String caption) {
        FacebookEvents.EVENTS.posted();
    }

    public void publishVideo(byte[] video, String caption) {
        FacebookEvents.EVENTS.posted();
    }

    public void logout() {
        FacebookEvents.EVENTS.logout();
    }
}
