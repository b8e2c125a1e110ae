/*
 * Robolectric test of the contact list that GetPhoneContacts builds from a loader cursor and
 * publishes through EmBazaarApplicationGlobal as a JSON array of name and number lists.
 */
package com.belneza.skoopevents.utilities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone contacts that creating a group (AddPeopleActivity) sends along. */
@RunWith(RobolectricTestRunner.class)
public class GetPhoneContactsTest {

    @Test
    public void groupsNumbersByContact_andKeepsThemWhenTheLoaderHandsTheSameCursorAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GetPhoneContacts contacts = new GetPhoneContacts(activity);
        // Contact id 1 has two phone rows. The expected JSON groups them under one name, with the
        // spaces removed from each number.
        MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY});
        cursor.addRow(new Object[]{"1", "Ann", "555 0100", "Ann"});
        cursor.addRow(new Object[]{"1", "Ann", "555 0101", "Ann"});
        cursor.addRow(new Object[]{"2", "Bob", "555 0102", "Bob"});
        Loader<Cursor> loader = new Loader<>(activity);
        loader.registerListener(1, (l, data) -> { });
        String expected = "[{\"name\":\"Ann\",\"number\":[\"5550100\",\"5550101\"]},{\"name\":\"Bob\",\"number\":[\"5550102\"]}]";

        contacts.onLoadFinished(loader, cursor);
        assertEquals(expected, EmBazaarApplicationGlobal.getPhoneContactsJsonArray());
        // After the activity restarts, the loader delivers the cursor it already gave, read to its end.
        contacts.onLoadFinished(loader, cursor);
        assertEquals(expected, EmBazaarApplicationGlobal.getPhoneContactsJsonArray());
    }
}
