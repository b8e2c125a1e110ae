// Stand-in for the Aviary SDK (not served): the content service intent starts a service that
// does nothing.
package com.aviary.android.feather.common;

import android.content.Context;
import android.content.Intent;

public class AviaryIntent {

    public static Intent createCdsInitIntent(Context context, String apiKey, String billingKey) {
        return new Intent(context, AviaryCdsService.class).putExtra("api-key", apiKey);
    }
}
