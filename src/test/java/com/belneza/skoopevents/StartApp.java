/*
 * Starts the backend on a free port and sets skoop.api.url before the first activity is built,
 * then lets SplashActivity run. For up to 10 seconds it idles the main looper, waiting for the
 * splash screen to start another activity. That activity is built again from the started intent,
 * so it sees the same extras. Its window's view tree is then walked and the texts printed. The
 * finally block stops the backend even after the early return when no screen was opened.
 */
package com.belneza.skoopevents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belneza.skoopevents.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The start (not part of the test suite): the backend replacement on a free port, RestClient
 * pointed at it, SplashActivity launched under Robolectric; prints the screen it opens and the
 * texts that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; baseUrl then reports the address actually
        // bound.
        BackendServer backend = BackendServer.start(0);
        System.setProperty("skoop.api.url", backend.baseUrl());
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = null;
            // The sleep sits in the update clause, so each pass idles the looper and checks for a
            // started activity before waiting 50 ms; the loop ends on the first intent found or
            // after 10 seconds.
            for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
            }
            System.out.println("Backend: " + backend.baseUrl());
            if (next == null) {
                System.out.println("SplashActivity opened no screen");
                return;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + screenClass.getName());
            print(screen.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    /** Each shown text view's text (an empty field's hint in brackets), in layout order. */
    private static void print(View view) {
        // isShown is false if this view or any ancestor is hidden, so a hidden container's whole
        // subtree is skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            // An empty EditText with the hint "Email" prints as "[Email]"; an empty plain TextView
            // prints nothing.
            if (text.isEmpty() && tv instanceof EditText && tv.getHint() != null) text = "[" + tv.getHint() + "]";
            if (!text.isEmpty()) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
