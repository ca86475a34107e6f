/*
 * Drives LaunchActivity through Robolectric: its layout and application class, the storage
 * permission request with code 7 and what follows a grant or a refusal, the privacy link, and the
 * rating prompt shown on back. The rating rules keep two values in the preferences named after the
 * package: the launch count _lcount and the flag _flaunch. The tests seed those values and read
 * them back to see how each back press changes them.
 */
package com.belrora.app;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * Only the write-storage permission is involved; the one-element array is passed back to the
     * permission callback as the permissions asked for.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * JUnit makes a new test object per method, so each test gets its own freshly set-up activity.
     */
    private final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

    /**
     * Opens the same private preferences file, named after the package, that the rating tests seed
     * and read.
     */
    private SharedPreferences counts() {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Simulates a denied request; rationale true stands for a refusal the system would still
     * explain, false for one it would not, which the settings test treats as refused for good.
     * Returns the dialog the activity shows in answer, after checking it is up.
     */
    private Dialog refuseStorage(boolean rationale) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], rationale);
        activity.onRequestPermissionsResult(7, STORAGE, new int[] {PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void startsWithItsLayout() {
        assertTrue(activity.getApplication() instanceof LetsHelp);
        assertNotNull(activity.findViewById(R.id.lets_frame));
        assertNotNull(activity.findViewById(R.id.privacy));
    }

    @Test
    public void startFrameAsksForStorageThenOpensTheWorkScreen() {
        // Tapping the frame requests storage with code 7, as read from Robolectric's record of the
        // last permission request.
        activity.findViewById(R.id.lets_frame).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertEquals(STORAGE[0], request.requestedPermissions[0]);

        // A grant delivered with the same code and permission starts LetsDoWork.
        activity.onRequestPermissionsResult(7, STORAGE, new int[] {PERMISSION_GRANTED});
        assertEquals(LetsDoWork.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedStorageOffersToAskAgainOrCancel() {
        Dialog dialog = refuseStorage(true);
        dialog.findViewById(R.id._pmnGrant).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Grant's new request is also recorded as a started activity; taking it off the queue here
        // lets the Cancel check below see only what Cancel starts.
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt

        dialog = refuseStorage(true);
        dialog.findViewById(R.id._pmnCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storageRefusedForGoodOpensTheAppSettings() {
        // Without a rationale, the same Grant button opens the app's system settings page and
        // shows a toast instead of asking again.
        refuseStorage(false).findViewById(R.id._pmnGrant).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.belrora.app", settings.getDataString());
        assertEquals("Go to Permissions to Grant Storage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyOpensThePageInABrowser() {
        // The privacy view opens the policy page through an ACTION_VIEW intent.
        activity.findViewById(R.id.privacy).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.appsite.example/privacy.html", browser.getDataString());
    }

    @Test
    public void backOnFirstRunAsksForARatingAndYesOpensTheStore() {
        // On a first run the preferences are empty, so back shows the rating dialog; Yes opens the
        // store listing, records one launch, sets _flaunch and finishes the screen.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id._rteyes).performClick();
        assertEquals("market://details?id=com.belrora.app",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, counts().getInt("_lcount", 0));
        assertTrue(counts().getBoolean("_flaunch", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backRules() {
        // Later: the prompt comes back on the next online back.
        counts().edit().putInt("_lcount", 30).apply();
        // Seeded with a count of 30 and no flag, back shows the prompt; Later starts nothing, sets
        // the count back to 1, leaves _flaunch false and finishes.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id._rteltr).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, counts().getInt("_lcount", 0));
        assertFalse(counts().getBoolean("_flaunch", true));
        assertTrue(activity.isFinishing());

        // After Yes: no prompt up to 60, the count goes up and the screen closes.
        counts().edit().putBoolean("_flaunch", true).putInt("_lcount", 60).apply();
        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The latest dialog is remembered so that a new prompt would show up as a different dialog
        // object.
        Dialog later = ShadowDialog.getLatestDialog();
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(later, ShadowDialog.getLatestDialog());
        // Seeded at 60 with _flaunch true, back only raises the count to 61 and finishes, without
        // a new dialog.
        assertEquals(61, counts().getInt("_lcount", 0));

        // Over 60 the prompt shows again.
        LaunchActivity third = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Now the count is 61, over 60, so back shows the dialog and the activity stays open.
        third.onBackPressed();
        assertFalse(third.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Offline: closes at once, no prompt, the count stays.
        LaunchActivity offline = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // With no active network info, LetsHelp.isNetworkConnected returns false through its null
        // check.
        shadowOf(offline.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Dialog shown = ShadowDialog.getLatestDialog();
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
        assertEquals(shown, ShadowDialog.getLatestDialog());
        // Still 61 from before: the offline back neither prompts nor counts.
        assertEquals(61, counts().getInt("_lcount", 0));
    }
}
