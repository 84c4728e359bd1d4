/*
 * Opens the running app's own store listing through a market: Uri built from its package name.
 */
package com.ixbevia.magnifying.glass.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CommonMethods {

    /**
     * Opens this app's page in the store.
     */
    public static void rateUs(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
