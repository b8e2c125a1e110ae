// Stand-in for nostra13 socialsharing's Twitter facade (sharing service, not served):
// authorize succeeds and tells the listeners, publishing tells the post listeners.
package com.nostra13.socialsharing.twitter;

import android.app.Activity;

import com.nostra13.socialsharing.common.AuthListener;

public class TwitterFacade {

    public TwitterFacade(Activity context, String consumerKey, String consumerSecret) {
    }

    public boolean isAuthorized() {
        return TwitterEvents.EVENTS.isAuthorized();
    }

    public void authorize(AuthListener listener) {
        TwitterEvents.EVENTS.authorize(listener);
    }

    public void publishMessage(String message) {
        TwitterEvents.EVENTS.posted();
    }

    public void logout() {
        TwitterEvents.EVENTS.logout();
    }
}
