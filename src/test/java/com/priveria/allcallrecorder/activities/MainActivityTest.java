/*
 * Covers the main screen's launch path and lock behaviour. The splash opens MainActivity with its
 * four tabs, or PasswordPageActivity when the lock is on and a PIN is saved. A refused permission
 * leads through a dialog to the system's app-details settings. Returning to the main screen opens
 * the PIN page only when the lock preference is on and the static MainActivity.isMainMenuPassword
 * flag is set, and a switched-off recording preference shows a snackbar whose action moves to
 * Settings. Each test starts from TestHost.setUp with that flag cleared.
 */
package com.priveria.allcallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.TestHost;
import com.priveria.allcallrecorder.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // The flag is static and survives between tests run in the same JVM; clearing it here
        // keeps one test's lifecycle from deciding another test's PIN prompt.
        MainActivity.isMainMenuPassword = false;
    }

    /** Runs the splash as the launcher does and returns the screen it opens. */
    private Intent startFromSplash() {
        // setup() runs create, start and resume; the 10 ms idle then runs what the splash
        // scheduled on the main looper, after which the splash must be finishing.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(splash.isFinishing());
        // Removes and returns the most recently started intent, or null if nothing was started.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensMainWithItsPagesOrThePasswordPageWhenLocked() {
        Intent next = startFromSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // The tab order matters: index 1 is Settings, the page the snackbar test expects the pager
        // to switch to.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Recordings", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(1).getText().toString());
        assertEquals("Location", tabs.getTabAt(2).getText().toString());
        assertEquals("Backup", tabs.getTabAt(3).getText().toString());

        // Both preferences are needed, the lock switch and a saved PIN; with them set, the same
        // splash run leads to the PIN page instead.
        Prefs.setBooleanPref(app, "PREF_SHOW_PASSWORD", true);
        Prefs.setStringPref(app, "PREF_SAVE_PASSWORD", "1234");
        next = startFromSplash();
        assertEquals(PasswordPageActivity.class.getName(), next.getComponent().getClassName());
        // from_splash marks the PIN page as opened at launch; PinAndContactsTest builds that page
        // with the same extra.
        assertTrue(next.getBooleanExtra("from_splash", false));
    }

    @Test
    public void deniedPermissionShowsRequiredPermissionsDialogLeadingToAppSettings() {
        // TestHost.setUp granted everything, so denying RECORD_AUDIO alone makes it the first
        // permission the splash asks for.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // The test calls the callback directly with request code 100 and a denial, as the system
        // would after the user refuses.
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});

        // The pop discards this intent, so the next pop returns what the dialog's button starts.
        shadowOf(splash).getNextStartedActivity(); // the permission request itself
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Required Permissions", shadowOf(dialog).getTitle().toString());
        // The idle runs the work posted by the click before the test checks what was started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
    }

    @Test
    public void returningToMainAsksForThePinOnlyWhenTheLockIsOnAndTheFlagIsSet() {
        // No lock preference is set yet, and setUp has cleared the flag.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        controller.pause().stop();
        // Going to the background sets the flag.
        assertTrue(MainActivity.isMainMenuPassword);
        controller.restart().start().resume();
        // The flag is set but the lock is off, so no PIN page opens.
        assertNull(shadowOf(main).getNextStartedActivity());

        Prefs.setBooleanPref(app, "PREF_SHOW_PASSWORD", true);
        controller.pause().stop();
        MainActivity.isMainMenuPassword = false; // as another app screen does when it opens on purpose
        controller.restart().start().resume();
        // The lock is on but the flag was cleared, so there is still no prompt.
        assertNull(shadowOf(main).getNextStartedActivity());

        controller.pause().stop();
        // The lock is on and the stop above has set the flag again, so the PIN page opens and the
        // flag is cleared.
        controller.restart().start().resume();
        assertEquals(PasswordPageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MainActivity.isMainMenuPassword);
    }

    @Test
    public void recordingSwitchedOffIsToldAfterTheListLoadsWithAWayToSettings() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // PREF_RECORD_CALLS is unset here, and checkCallRecord leaves no snackbar.
        main.checkCallRecord();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.findViewById(R.id.snackbar_text));

        Prefs.setBooleanPref(app, "PREF_RECORD_CALLS", false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The snackbar comes only after work off the main thread, so the loop sleeps real time
        // between idles, up to 2000 rounds of 10 ms, until the snackbar text view exists.
        for (int i = 0; i < 2000 && main.findViewById(R.id.snackbar_text) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Call recording is switched off",
                ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
        // The action moves the pager to index 1, the Settings tab.
        main.findViewById(R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
