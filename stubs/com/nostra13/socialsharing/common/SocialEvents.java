// Stand-in for nostra13 socialsharing (not served): the listeners of one network, told of its
// sign-in, posts and sign-out.
package com.nostra13.socialsharing.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocialEvents {

    public final List<AuthListener> authListeners = new CopyOnWriteArrayList<AuthListener>();
    public final List<PostListener> postListeners = new CopyOnWriteArrayList<PostListener>();
    public final List<LogoutListener> logoutListeners = new CopyOnWriteArrayList<LogoutListener>();
    private boolean authorized;

    public boolean isAuthorized() {
        return authorized;
    }

    public void authorize(AuthListener listener) {
        authorized = true;
        listener.onAuthSucceed();
        for (AuthListener l : authListeners) l.onAuthSucceed();
    }

    public void posted() {
        for (PostListener l : postListeners) {
            if (authorized) l.onPostPublished();
            else l.onPostPublishingFailed();
        }
    }

    public void logout() {
        authorized = false;
        for (LogoutListener l : logoutListeners) l.onLogoutComplete();
    }
}
