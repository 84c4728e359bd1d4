/*
 * Small helpers: an OK-only message dialog that reports its dismissal through a Runnable, and a
 * check for whether a package is installed.
 */
package com.ixbevia.magnifying.glass.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class ToolBox {

    /**
     * Shows a message with an OK button; onDismiss runs when the message is dismissed in any way.
     */
    public static void showErrorMessage(Activity activity, String title, String message, final Runnable onDismiss) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // The dismiss listener carries onDismiss, not the OK button, so it also runs on back or an
        // outside touch. onDismiss must not be null, because the lambda calls it directly.
        dialog.setOnDismissListener(d -> onDismiss.run());
        dialog.show();
    }

    public static boolean applicationExists(Context context, String packageName) {
        try {
            // The flags value 0 asks for no extra info. Only a NameNotFoundException counts as
            // absence.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
