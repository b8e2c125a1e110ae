package com.belneza.skoopevents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belneza.skoopevents.pojo.UserProfile;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.google.gson.JsonObject;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/**
 * Runs each test against a fresh backend replacement on 127.0.0.1, with RestClient pointed at it
 * through skoop.api.url, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() {
        backend = BackendServer.start(0);
        System.setProperty("skoop.api.url", backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** A verified user, signed in the way the app's log-in leaves it: ids, profile and status saved. */
    protected Store.User logIn(String email, String username) {
        Store.User user = backend.store.addUser(email, "secret", username);
        JsonObject profile = new JsonObject();
        profile.addProperty("id", user.id);
        profile.addProperty("username", user.username);
        profile.addProperty("college_id", user.collegeId);
        PrefsManager prefs = new PrefsManager(app);
        prefs.saveUserId(user.id);
        prefs.saveCollegeId(user.collegeId);
        prefs.saveUserProfile(new Gson().fromJson(profile, UserProfile.class));
        prefs.saveLoginStatus(true);
        return user;
    }

    /** Runs the main looper until the condition holds: Retrofit answers on its own thread. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
