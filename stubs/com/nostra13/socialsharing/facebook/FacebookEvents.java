// Stand-in for nostra13 socialsharing (not served): Facebook's event listeners.
package com.nostra13.socialsharing.facebook;

import com.nostra13.socialsharing.common.AuthListener;
import com.nostra13.socialsharing.common.LogoutListener;
import com.nostra13.socialsharing.common.PostListener;
import com.nostra13.socialsharing.common.SocialEvents;

/**
 * Listeners here hear only the stub facade's own calls, at once and on the caller's thread, not
 * replies from Facebook.
 */
public class FacebookEvents {

    static final SocialEvents EVENTS = new SocialEvents();

    public static void addAuthListener(AuthListener listener) {
        EVENTS.authListeners.add(listener);
    }

    public static void removeAuthListener(AuthListener listener) {
        EVENTS.authListeners.remove(listener);
    }

    public static void addPostListener(PostListener listener) {
        EVENTS.postListeners.add(listener);
    }

    public static void removePostListener(PostListener listener) {
        EVENTS.postListeners.remove(listener);
    }

    public static void addLogoutListener(LogoutListener listener) {
        EVENTS.logoutListeners.add(listener);
    }

    public static void removeLogoutListener(LogoutListener listener) {
        EVENTS.logoutListeners.remove(listener);
    }
}
