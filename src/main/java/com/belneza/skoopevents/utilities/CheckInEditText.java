/*
 * Keeps the cursor and the selection out of a " - <location>." suffix built from the app's global
 * location name, moving any position past the suffix start back to that start.
 */
package com.belneza.skoopevents.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;

public class CheckInEditText extends EditText {

	public CheckInEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckInEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckInEditText(Context context) {
		super(context);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		try {
			// Keep the cursor in front of the appended location suffix
			if (EmBazaarApplicationGlobal.getLocationName() != null) {
				// For example, with location "Park" the key is " - Park."; in "Hi - Park." it
				// starts at index 2, so a tap at 6 moves the cursor to 2.
				String searchKey = " - " + EmBazaarApplicationGlobal.getLocationName() + ".";
				int index = getText().toString().indexOf(searchKey);
				if (index >= 0 && ((selStart > index) || (selEnd > index))) {
					// This call fires onSelectionChanged again with the position at index, which
					// fails the check, so it does not loop.
					setSelection(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onSelectionChanged(selStart, selEnd);
	}
}
