/*
 * Loads the device's phone-number rows through a loader and turns them into a JSON array string
 * that is stored with EmBazaarApplicationGlobal.setPhoneContactsJsonArray. The constructor starts
 * the loader on the activity's loader manager. onCreateLoader then builds the query, and
 * onLoadFinished walks the returned rows and builds one {"name", "number": [...]} object per run
 * of rows that share a contact id.
 */
package com.belneza.skoopevents.utilities;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneContacts implements LoaderManager.LoaderCallbacks<Cursor> {

	private Activity activity;

	private static final int QUERY_ID = 1;

	private static final String[] PROJECTION = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY};
	/**
	 * Keeps only rows whose display name is not empty and whose contact belongs to a visible
	 * group.
	 */
	private static final String SELECTION = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "<>''" + " AND " + ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP + "=1";
	private static final String SORT_ORDER = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;

	public GetPhoneContacts(Activity activity) {
		this.activity = activity;
		// The args are null, and this object receives the callbacks, so loading begins as soon as
		// the object is constructed.
		activity.getLoaderManager().initLoader(QUERY_ID, null, this);
	}

	/**
	 * Any id other than QUERY_ID gets a null loader.
	 */
	@Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> cursorLoader = null;
		if (id == QUERY_ID) {
			cursorLoader = new CursorLoader(this.activity, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, SELECTION, null, SORT_ORDER);
		}
		return cursorLoader;
	}

	@Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		try {
			if (loader.getId() == QUERY_ID) {
				JSONObject contactObject = null;
				JSONArray phoneContactsJSONArray = new JSONArray();
				JSONArray phoneNumberJSONArray = null;
				// Starts as the empty string, so the first row takes the else branch unless its
				// contact id is itself empty.
				String previousId = "";

				// Rows of the same contact follow each other; their numbers are grouped into one entry.
				// A loader hands the same cursor again after a restart, so reading starts from the top.
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					String currentId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

					// Example: rows with ids 7, 7, 9 and numbers "555 1", "5552", "600" give
					// [{"name":…,"number":["5551","5552"]},{"name":…,"number":["600"]}], with
					// spaces stripped by replace.
					if (previousId.equals(currentId)) {
						phoneNumberJSONArray.put(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", ""));

						// The loop has no step after the last row, so the open entry must be added
						// here or it would be lost.
						if (cursor.isLast() && contactObject != null) {
							contactObject.put("number", phoneNumberJSONArray);
							phoneContactsJSONArray.put(contactObject);
						}
					} else {
						// A new id closes the entry that is being built before a fresh one is
						// started.
						if (contactObject != null) {
							contactObject.put("number", phoneNumberJSONArray);
							phoneContactsJSONArray.put(contactObject);
						}
						contactObject = new JSONObject();
						phoneNumberJSONArray = new JSONArray();
						contactObject.put("name", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
						phoneNumberJSONArray.put(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", ""));

						if (cursor.isLast()) {
							contactObject.put("number", phoneNumberJSONArray);
							phoneContactsJSONArray.put(contactObject);
						}
					}
					previousId = currentId;
				}
				// An empty cursor still stores "[]".
				EmBazaarApplicationGlobal.setPhoneContactsJsonArray(phoneContactsJSONArray.toString());
			}
		} catch (JSONException e) {
			// On any exception the stack trace is printed, and the global value keeps whatever it
			// held before.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override public void onLoaderReset(Loader<Cursor> loader) {
	}

}
