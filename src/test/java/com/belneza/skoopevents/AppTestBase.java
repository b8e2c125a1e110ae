package com.belneza.skoopevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belneza.skoopevents.pojo.UserProfile;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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

    /** POSTs to a backend path as another client would, the values as query parameters, and returns its JSON answer. */
    protected JsonObject call(String path, String... keyValues) throws Exception {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2)
            q.append(i == 0 ? "?" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path + q).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Creates a post through the backend, which must take it, and returns its id. */
    protected String post(String path, String... keyValues) throws Exception {
        JsonObject reply = call(path, keyValues);
        assertEquals(reply.toString(), "1", reply.get("success").getAsString());
        return reply.get("post_id").getAsString();
    }

    /** A group made by the owner through the backend, with these other members. */
    protected String groupOf(Store.User owner, String name, Store.User... others) throws Exception {
        StringBuilder ids = new StringBuilder("[");
        for (Store.User o : others) ids.append(ids.length() > 1 ? "," : "").append('"').append(o.id).append('"');
        JsonObject reply = call("/create_group.php", "user_id", owner.id, "name", name, "users", ids + "]");
        assertTrue(reply.toString(), reply.has("group_id"));
        return reply.get("group_id").getAsString();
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
