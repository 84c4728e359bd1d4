/*
 * Drives the magnifier's start-up paths under Robolectric and checks what they leave behind:
 * dialogs shown, preferences written, activities and services started, and notifications posted.
 * Before each test the camera is set up and the default preferences are captured; after each,
 * UpdateServer is cleared. Most tests serve a text file through UpdateServer, start Magnifier or
 * run Checker directly, and then use Device.waitFor until the background work reaches the main
 * thread. They then find dialogs by their exact message and click them. Each click idles the main
 * looper so its effects are visible to the next assert.
 */
package com.ixbevia.magnifying.glass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevia.magnifying.glass.autoupdate.AutoUpdateListener;
import com.ixbevia.magnifying.glass.autoupdate.Checker;
import com.ixbevia.magnifying.glass.autoupdate.UpdaterService;
import com.kt.magnifying.glass.magnifier.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * The app's default preferences: tests preset keys such as counter, first_time or counter_
     * plus a package, and read back what the code wrote there.
     */
    private SharedPreferences pref;

    @Before
    public void setUp() {
        Device.camera(true, "auto");
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        UpdateServer.clear();
    }

    /**
     * Casts whatever dialog was shown last, so it throws if that one is not an AlertDialog.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs what the click posted, so a started activity or a written preference is
        // already there when the test asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager, so code that looks it up finds it
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void privacyNoticeShowsOnTheFirstStartOnly() throws Exception {
        Device.startMagnifier();
        AlertDialog notice = latestDialog();
        assertTrue(notice.isShowing());
        // The dialog's view is a scroll view whose first child holds the notice text as its own
        // first child; the link is the first URLSpan in that text.
        ObservableScrollView view = (ObservableScrollView) shadowOf(notice).getView();
        TextView text = (TextView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        URLSpan link = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0];
        assertEquals("https://privacy-policy.example/home", link.getURL());
        click(notice, DialogInterface.BUTTON_POSITIVE);
        // The default is true, so reading false proves the click stored the flag.
        assertFalse(pref.getBoolean("first_time", true));

        Device.startMagnifier();
        // The latest dialog is still the same one after a second start, so the notice was not
        // shown again.
        assertSame(notice, latestDialog());
    }

    @Test
    public void everySeventhLaunchOffersTheAdFreeVersion() throws Exception {
        ActivityController<Magnifier> first = Device.startMagnifier();
        // Clears first_time so that the notice does not show on the later start and cover the
        // offer.
        pref.edit().putBoolean("first_time", false).commit();
        first.pause().stop().destroy();
        // Drops activities recorded during the first run, so the later getNextStartedActivity
        // returns the store intent from the offer.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Worked: one start leaves counter at 1, and no offer is shown.
        assertEquals(1, pref.getInt("counter", -1));
        assertEquals(0, shadowDialogsWith("Do you want the ad-free version?").size());

        // Worked: with 7 stored, the next start shows the offer.
        pref.edit().putInt("counter", 7).commit();
        Magnifier eighth = Device.startMagnifier().get();
        AlertDialog offer = shadowDialogsWith("Do you want the ad-free version?").get(0);
        click(offer, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.example.cutpastephotochangereditor"),
                shadowOf(eighth).getNextStartedActivity().getData());
        // The click that opens the store also sets pausingInternally.
        assertTrue(eighth.pausingInternally);
    }

    private static List<AlertDialog> shadowDialogsWith(String message) {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matches the whole message as a string, so partial text never matches; an empty list
            // means no such dialog was shown.
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }

    /** Runs Checker as Magnifier does, on a plain activity, and records what it reports. */
    private static List<String> check(Activity activity) {
        List<String> reported = new ArrayList<>();
        // Reports arrive from the check's background run, so callers wait on the list before
        // reading it.
        new Checker().startCheck(activity, new AutoUpdateListener() {
            @Override
            public void OnDialogClick(DialogButton btn) {
                reported.add(btn.name());
            }

            @Override
            public void OnAttributeSet(String attrName, String attrValue) {
                // Worked: the row "#seen=yes" is reported as "seen=yes".
                reported.add(attrName + "=" + attrValue);
            }
        });
        return reported;
    }


    @Test
    public void newerVersionOnTheServerOffersTheUpgrade() throws Exception {
        // The row names 10009, this app's package and "!", so the upgrade is offered on the first
        // check. A "^" in the message shows as a line break, which is why the dialog is matched on
        // "Get it\nnow".
        UpdateServer.serve(UpdateServer.CHECKER_FILE, "10009|com.kt.magnifying.glass.magnifier|!|New version|Get it^now\n");
        Magnifier magnifier = Device.startMagnifier().get();
        // The check runs in the background, so the test polls until the dialog exists.
        Device.waitFor(() -> !shadowDialogsWith("Get it\nnow").isEmpty());

        click(shadowDialogsWith("Get it\nnow").get(0), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.kt.magnifying.glass.magnifier"),
                shadowOf(magnifier).getNextStartedActivity().getData());
        assertTrue(magnifier.pausingInternally);
    }

    @Test
    public void serverRowsSetAttributesAndOfferPromotionsByTheirInterval() throws Exception {
        // The "//" line is skipped, "#theme=dark" becomes a stored attribute, and each promo= row
        // carries 3 in its third field.
        UpdateServer.serve(UpdateServer.CHECKER_FILE, "10008|x|!|t|m\n// a comment\n#theme=dark\n"
                + "promo=com.first.app|com.first.app|3|x|Get|Later|Never|First|Try the first\n"
                + "promo=com.second.app|com.second.app|3|x|Get|Later|Never|Second|Try the second\n");
        // Worked: the first promotion's counter goes from 2 to 3 with no dialog, while the second,
        // already at 3, gets its dialog.
        pref.edit().putInt("counter_com.first.app", 2).putInt("counter_com.second.app", 3).commit();
        Magnifier magnifier = Device.startMagnifier().get();
        Device.waitFor(() -> !shadowDialogsWith("Try the second").isEmpty());

        assertEquals("dark", magnifier.pref.getString("theme", ""));
        assertTrue(shadowDialogsWith("Try the first").isEmpty());
        assertEquals(3, pref.getInt("counter_com.first.app", 0));
        click(shadowDialogsWith("Try the second").get(0), DialogInterface.BUTTON_NEGATIVE);
        // Never, the negative button, stores -1 under clickedSuggestPromo_ plus the package.
        assertEquals(-1, pref.getInt("clickedSuggestPromo_com.second.app", 0));
    }

    @Test
    public void promotionsOfInstalledAppsAndNeverAnsweredOnesAreSkippedUnlessForced() throws Exception {
        // Every row here has -1 in its third field. The fourth field is "!!" only for the forced
        // row, and the button labels are left empty.
        UpdateServer.serve(UpdateServer.CHECKER_FILE, "10008|x|!|t|m\n"
                + "promo=com.installed.app|com.installed.app|-1|x|||||Installed\n"
                + "promo=com.refused.app|com.refused.app|-1|x|||||Refused\n"
                + "promo=com.forced.app|com.forced.app|-1|!!|||||Forced\n");
        install("com.installed.app");
        // -1 is what Never stores, so the refused app is skipped while the forced one shows
        // anyway.
        pref.edit().putInt("clickedSuggestPromo_com.refused.app", -1).putInt("clickedSuggestPromo_com.forced.app", -1).commit();
        check(Robolectric.buildActivity(Activity.class).setup().get());
        Device.waitFor(() -> !shadowDialogsWith("Forced").isEmpty());

        assertTrue(shadowDialogsWith("Installed").isEmpty());
        assertTrue(shadowDialogsWith("Refused").isEmpty());
        AlertDialog forced = shadowDialogsWith("Forced").get(0);
        // "!!" shows it in spite of Never, and offers no Never again.
        assertEquals(android.view.View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void anUnimportantUpgradeIsOfferedOnEveryFifthCheckOnly() throws Exception {
        // "x" in the third field, unlike "!", puts the upgrade under counter_10009. The
        // "#seen=yes" row gives the test a report to wait on, since no dialog appears.
        UpdateServer.serve(UpdateServer.CHECKER_FILE, "10009|com.kt.magnifying.glass.magnifier|x|New version|Get it\n#seen=yes\n");
        // Worked: this check raises counter_10009 from 1 to 2, and no dialog is shown.
        pref.edit().putInt("counter_10009", 1).commit();
        List<String> reported = check(Robolectric.buildActivity(Activity.class).setup().get());
        Device.waitFor(() -> !reported.isEmpty());

        assertTrue(shadowDialogsWith("Get it").isEmpty());
        assertEquals(2, pref.getInt("counter_10009", 0));
        // Only the attribute is reported, with no button callback, since no dialog was shown.
        assertEquals(List.of("seen=yes"), reported);
    }

    @Test
    public void aMalformedFileIsIgnored() throws Exception {
        // The first line is not a version row, so the whole file is dropped, including the valid
        // "#seen=yes" row.
        UpdateServer.serve(UpdateServer.CHECKER_FILE, "<html>not found</html>\n#seen=yes\n");
        List<String> reported = check(Robolectric.buildActivity(Activity.class).setup().get());
        // The check runs 3 s after it starts.
        Thread.sleep(4000);
        // Idling after the real wait runs anything the check posted to the main thread, so an
        // empty list really means nothing was reported.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(reported.isEmpty());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void updaterServiceStoresSettingsAndPostsNotifications() throws Exception {
        // Worked from the asserts below: row 1, with 0 in its second field, posts as ongoing; row
        // 2 names 10008 for this app and is not posted; row 3's package is installed, so it is not
        // posted; row 5 has 1 there with notif_5 already at 1 and is skipped; row 4 has 2 there
        // and posts, raising notif_4 from 0 to 1.
        UpdateServer.serve(UpdateServer.CHECKER_FILE, "10008|x|!|t|m\n#server_key=on\n"
                + "notif=1|0|10009|com.kt.magnifying.glass.magnifier|Update ready|Version 1.0.9\n"
                + "notif=2|1|10008|com.kt.magnifying.glass.magnifier|Old|Already installed\n"
                + "notif=3|1|10009|com.installed.app|Installed|Already there\n"
                + "notif=5|1|10009|com.other.app|Shown|Shown enough\n"
                + "notif=4|2|10009|com.other.app|Try this|Another app\n");
        install("com.installed.app");
        pref.edit().putInt("notif_5", 1).commit();
        // A start request for UpdaterService is already recorded before the test body runs, and
        // the test reuses that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdaterService.class.getName(), started.getComponent().getClassName());
        // Builds the service and delivers the recorded intent with flags 0 and start id 1.
        Robolectric.buildService(UpdaterService.class, started).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for row 4, the last row served, before checking the others.
        Device.waitFor(() -> shadowOf(manager).getNotification(4) != null);
        // The "#server_key=on" row is stored in the default preferences.
        assertEquals("on", pref.getString("server_key", ""));
        Notification update = shadowOf(manager).getNotification(1);
        assertEquals("Update ready", update.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((update.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Posted on a channel; a tap opens the store page in a new task.
        assertNotNull(manager.getNotificationChannel(update.getChannelId()));
        assertTrue(shadowOf(update.contentIntent).isImmutable());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(update.contentIntent).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(shadowOf(manager).getNotification(2));
        assertNull(shadowOf(manager).getNotification(3));
        assertNull(shadowOf(manager).getNotification(5));
        assertEquals(1, pref.getInt("notif_4", 0));
    }

    @Test
    public void aStopThatLeavesTheAppOpensTheFirstFeaturedAppNotInstalled() throws Exception {
        // One package per line: the first is installed, the second is not.
        UpdateServer.serve(UpdateServer.FEATURED_APPS, "com.installed.app\ncom.missing.app\n");
        install("com.installed.app");
        ActivityController<Magnifier> controller = Device.startMagnifier();
        Magnifier magnifier = controller.get();
        // Both lines are kept in mFeaturedAppsPackages, the installed one included, and the raw
        // text is cached under featured_apps_raw_data.
        Device.waitFor(() -> magnifier.mFeaturedAppsPackages.size() == 2);
        assertEquals("com.installed.app\ncom.missing.app\n", pref.getString("featured_apps_raw_data", ""));

        // Worked: a stop the app did not cause opens the store for com.missing.app, skipping the
        // installed first line, and promote_counter3 goes from 0 to 1.
        controller.pause().stop();
        assertEquals(Uri.parse("market://details?id=com.missing.app"), shadowOf(magnifier).getNextStartedActivity().getData());
        assertEquals(1, pref.getInt("promote_counter3", 0));
    }

    @Test
    public void noPromotionPastTenStopsOrOnInternalStopsAndTheCachedListOffline() throws Exception {
        // With no active network, the featured list is read from the cached raw data.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Worked: with promote_counter3 at 10, the stop opens nothing.
        pref.edit().putString("featured_apps_raw_data", "com.cached.app\n").putInt("promote_counter3", 10).commit();
        ActivityController<Magnifier> tenth = Device.startMagnifier();
        Device.waitFor(() -> tenth.get().mFeaturedAppsPackages.size() == 1);
        assertEquals("com.cached.app", tenth.get().mFeaturedAppsPackages.get(0));
        tenth.pause().stop();
        assertNull(shadowOf(tenth.get()).getNextStartedActivity());

        // Reset to 0 so that only the back key can explain why the next stop opens nothing.
        pref.edit().putInt("promote_counter3", 0).commit();
        ActivityController<Magnifier> leaving = Device.startMagnifier();
        Device.waitFor(() -> leaving.get().mFeaturedAppsPackages.size() == 1);
        // Back before the stop makes the stop internal: no activity starts and promote_counter3
        // stays at 0.
        leaving.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        leaving.pause().stop();
        assertNull(shadowOf(leaving.get()).getNextStartedActivity());
        assertEquals(0, pref.getInt("promote_counter3", -1));
    }
}
