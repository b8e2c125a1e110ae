package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belneza.skoopevents.R;

import com.belneza.skoopevents.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the post detail, liked-users, profile and viewer tests share: other users act through the
 * backend's HTTP paths, screens are opened with an intent, and the list's rows are read as shown.
 */
abstract class ScreenTestBase extends AppTestBase {

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list row at the position once the list shows it (row 0 is the post on detail screens), scrolled to. */
    protected static View row(ListView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        if (position > list.getLastVisiblePosition()) list.setSelection(position);
        waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Answers "Yes" to the confirmation dialog shown last. */
    protected static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog shown", dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Types a comment into the post row's box, focused as the user's typing leaves it, and sends it. */
    protected static void comment(Activity screen, View header, String text) {
        EditText box = header.findViewById(R.id.et_comment);
        box.requestFocus();
        shadowOf(screen).setCurrentFocus(box);
        box.setText(text);
        header.findViewById(R.id.iv_comment).performClick();
    }

    protected int likes(String postId) {
        synchronized (backend.store) { return backend.store.posts.get(postId).likes.size(); }
    }
}
