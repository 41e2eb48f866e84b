/*
 * Drives MainActivity under Robolectric to check the settings rows. Choosing a recording folder
 * through the directory chooser stores and shows the path, and a later pull to refresh moves an
 * old recording there. The other rows store and show the auto-delete period, the PIN lock, the
 * selected-contacts text and the language. Each test builds the screen through startMain, which
 * runs TestHost.setUp first. The controller is kept so a test can pause and resume the screen, or
 * read it again after a recreate.
 */
package com.priveria.allcallrecorder.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.TestHost;
import com.priveria.allcallrecorder.activities.ChangePasswordActivity;
import com.priveria.allcallrecorder.activities.MainActivity;
import com.priveria.allcallrecorder.activities.SelectFolderActivity;
import com.priveria.allcallrecorder.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Kept so a test can pause and resume the activity; after the language change recreates the
     * screen, the test takes main from it again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    private void startMain() {
        // Runs before buildActivity, so the activity starts against whatever TestHost prepares.
        TestHost.setUp();
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views can be found and clicked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Looks the view up on the current main, so after a recreate main must be reassigned first, as
     * the language test does.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenFolderTakesTheRecordingsAlong() throws Exception {
        // The name is shaped like a recording's and carries the current time, so each run makes a
        // new file. It sits in Old under external storage, apart from the folder to be chosen.
        File recording = new File(Environment.getExternalStorageDirectory(),
                "Old/call-channel1-TP1" + System.currentTimeMillis() + "TP2TP3555TP4INTP5.amr");
        recording.getParentFile().mkdirs();
        recording.createNewFile();
        // Recordings were already gathered once, so the first scan only lists the folder.
        Prefs.setBooleanPref(RuntimeEnvironment.getApplication(), "IS_FILE_MOVED", true);
        startMain();

        main.findViewById(R.id.row_folder).performClick();
        // The folder row only queues an intent for SelectFolderActivity; building the activity
        // from that intent runs the chooser, which opens its dialog.
        Robolectric.buildActivity(SelectFolderActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The test confirms whatever folder the chooser preselects rather than picking one, so it
        // reads that path to compare against afterwards.
        String path = ((TextView) chooser.findViewById(net.rdrei.android.dirchooser.R.id.txtvSelectedFolder)).getText().toString();
        chooser.findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        // Draining the main looper runs the work posted by the confirm click before the stored
        // pref and the row text are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(path, Prefs.getRecordingFolder(main, "PREF_RECORDING_PATH"));
        assertEquals(path, text(R.id.tv_folder));
        // Choosing a folder clears the flag that setUp raised (the default passed here is true),
        // so the next scan moves files instead of only listing them.
        assertFalse(Prefs.getBooleanPref(main, "IS_FILE_MOVED", true));

        // The next scan, a pull to refresh, moves the recording to the chosen folder.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // onRefresh is called directly, as a swipe would, on each RecordedFragment the manager
            // holds.
            if (fragment instanceof RecordedFragment) ((RecordedFragment) fragment).onRefresh();
        }
        // The recording is expected in the hidden .Recordings folder under the chosen path,
        // keeping its name.
        File moved = new File(path, ".Recordings/" + recording.getName());
        // After the move the list reloads; the test ends only once that reload shows the recording.
        ListView list = (ListView) main.findViewById(R.id.play_file_list);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
        // The move and the reload finish asynchronously. Each round sleeps 50 ms and drains the
        // main looper until the file exists, the list has a row and the spinner has stopped, for
        // at most 200 rounds (about 10 seconds). The asserts below then show which condition never
        // came.
        for (int i = 0; i < 200 && (!moved.exists() || list.getAdapter().getCount() == 0 || swipe.isRefreshing()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(moved.exists());
        assertFalse(recording.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void rowsShowAndStoreTheirValues() {
        startMain();
        // The default shows as 30 days. Picking item 1 stores 1 and shows 3 days, so the stored
        // value is the list index, not a count of days.
        assertEquals("30 days", text(R.id.tv_delete));
        main.findViewById(R.id.row_delete).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, Prefs.getIntegerPref(main, "PREF_RECORD_DELETE", 4));
        assertEquals("3 days", text(R.id.tv_delete));

        // A lock needs a PIN: with none saved, turning it on goes to choosing one.
        main.findViewById(R.id.cb_pin_lock).performClick();
        assertTrue(Prefs.getBooleanPref(main, "PREF_SHOW_PASSWORD", false));
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // IS_CONTACT_ADDED makes the fragment reread the selected-contacts text on resume, so a
        // pause and resume applies the saved text, and the flag is then reset.
        Prefs.setStringPref(main, "PREF_SELECTED_CONTACT_TXT", "Ann + 1 Contacts Selected");
        SettingsFragment.IS_CONTACT_ADDED = true;
        controller.pause().resume();
        assertEquals("Ann + 1 Contacts Selected", text(R.id.tv_selected_contacts));
        assertFalse(SettingsFragment.IS_CONTACT_ADDED);

        // Picking ESPAÑOL recreates the screen in Spanish: the tabs and the rows follow it.
        main.findViewById(R.id.row_language).performClick();
        // Item 2 of the language list is ESPAÑOL. Idling lets the recreate run, and main is
        // reassigned because the old activity has been replaced.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        main = controller.get();
        assertEquals("ESPAÑOL", text(R.id.tv_language));
        assertEquals("Grabaciones", ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
        // The delete period keeps its index 1 across the recreate and is now shown in Spanish.
        assertEquals("3 días", text(R.id.tv_delete));
    }
}
