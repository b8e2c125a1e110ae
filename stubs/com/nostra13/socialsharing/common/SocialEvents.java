// Stand-in for nostra13 socialsharing (not served): the listeners of one network, told of its
// sign-in, posts and sign-out.
package com.nostra13.socialsharing.common;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Nothing reaches a network: authorize always succeeds, and a post counts as published just while
 * authorized.
 */
public class SocialEvents {

    public final Set<AuthListener> authListeners = new CopyOnWriteArraySet<AuthListener>();
    public final Set<PostListener> postListeners = new CopyOnWriteArraySet<PostListener>();
    public final Set<LogoutListener> logoutListeners = new CopyOnWriteArraySet<LogoutListener>();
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
