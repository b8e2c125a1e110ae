// Stand-in for the Facebook SDK 3's Session (sign-in service, not served): opening always
// succeeds and grants the basic read permissions; callbacks arrive on the main looper, as the
// real login's do.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Fragment fragment) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private static Session activeSession;
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;
    private StatusCallback callback;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * The real openForRead shows a login screen and takes its permissions from the request; this
     * one ignores the request apart from its callback.
     */
    public void openForRead(OpenRequest request) {
        callback = request.callback;
        permissions.addAll(Arrays.asList("public_profile", "email"));
        state = SessionState.OPENED;
        notifyCallback();
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        // Every requested permission is granted without asking the user, unlike the real SDK.
        for (String permission : request.permissions)
            if (!permissions.contains(permission)) permissions.add(permission);
        notifyCallback();
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Always false, unlike the real SDK, which reports true when it handles a login result.
        return false;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    private void notifyCallback() {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(Session.this, state, null);
            }
        });
    }
}
