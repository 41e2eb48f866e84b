/*
 * Tests the Recordings list, built from recording files whose names carry a time, a number and a
 * direction. setUp points the recording path at a fresh folder under external storage and creates
 * its .Recordings subfolder. The helpers create empty named files, start MainActivity with the
 * IS_FILE_MOVED preference chosen and poll the looper until the list shows the expected rows. The
 * tests cover moving a recording found elsewhere on first run, the per-row share and delete menu,
 * multi-select delete and the prompt to delete recordings past a chosen age.
 */
package com.priveria.allcallrecorder.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.TestHost;
import com.priveria.allcallrecorder.activities.MainActivity;
import com.priveria.allcallrecorder.models.CallRecordInfo;
import com.priveria.allcallrecorder.receiver.OutgoingReceiver;
import com.priveria.allcallrecorder.utils.Prefs;
import com.priveria.allcallrecorder.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class RecordedFragmentTest {

    private Application app;
    private File folder;
    /**
     * Fixed once per test instance, so file times built as now - ago match the dates read back
     * exactly.
     */
    private final long now = System.currentTimeMillis();
    private ListView list;
    private MainActivity main;

    @Before
    public void setUp() {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // Utils.DEFAULT_STORAGE_LOCATION keeps the first test's temp dir; each test uses its own.
        Prefs.setRecordingFolder(app, "PREF_RECORDING_PATH", Environment.getExternalStorageDirectory() + "/rec");
        // Files go into the .Recordings subfolder of the chosen path, where the list finds them.
        folder = new File(Prefs.getRecordingFolder(app, "PREF_RECORDING_PATH"), ".Recordings");
        folder.mkdirs();
    }

    private File recording(File dir, long ago, String number, String direction) throws Exception {
        // For ago 2000, number 8123456789 and "OUT", the name is FILE_PREFIX, "TP1", now - 2000,
        // "TP2TP3", the number, "TP4", "OUT" and "TP5.amr"; the row's date must then read now -
        // 2000.
        File f = new File(dir, Utils.FILE_PREFIX + "TP1" + (now - ago) + "TP2TP3" + number + "TP4" + direction + "TP5.amr");
        // Two files with the same age and number would get the same name, and createNewFile would
        // then fail this assert.
        assertTrue(f.createNewFile());
        return f;
    }

    private File rec(long ago) throws Exception {
        return recording(folder, ago, "8123456789", "OUT");
    }

    private void start(boolean swept) throws Exception {
        // false lets the first-run move of stray recordings run, as the first test checks; the
        // other tests pass true.
        Prefs.setBooleanPref(app, "IS_FILE_MOVED", swept);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) main.findViewById(R.id.play_file_list);
    }

    private void waitForRows(int count) throws Exception {
        // Waits until both the adapter and the laid-out list hold count rows, up to 1000 rounds of
        // a 10 ms sleep plus 50 ms of looper time; the final assert checks only the laid-out rows.
        for (int i = 0; i < 1000 && (list.getAdapter().getCount() != count || list.getChildCount() != count); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(count, list.getChildCount());
    }

    private CallRecordInfo item(int pos) {
        return (CallRecordInfo) list.getAdapter().getItem(pos);
    }

    private void tap(int pos) {
        // Passes the row's own view and uses its position as the id, so the row must be laid out.
        list.performItemClick(list.getChildAt(pos), pos, pos);
    }

    @Test
    public void firstScanMovesStrayRecordingInAndListsNewestFirst() throws Exception {
        TestHost.addContact("Alice", "9876543210");
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(download.mkdirs());
        // A stray incoming recording in Download whose number is Alice's; at 1000 ms ago it is the
        // newest of the three.
        File stray = recording(download, 1000, "9876543210", OutgoingReceiver.INCOMMING);
        rec(3000);
        rec(2000);
        start(false);
        waitForRows(3);

        // The stray file has left Download and lists first, under the contact's name.
        assertFalse(stray.exists());
        // The first dialog shown is the scan's progress dialog, which must be closed once the rows
        // appear.
        assertFalse(((ProgressDialog) ShadowDialog.getShownDialogs().get(0)).isShowing());
        CallRecordInfo first = item(0);
        assertEquals("Alice 9876543210 true", first.appName + " " + first.number + " " + first.isInComming);
        assertEquals(now - 2000, item(1).date.getTime());
        assertEquals(now - 3000, item(2).date.getTime());
        // A number with no contact shows as the number.
        assertEquals("8123456789", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void itemMenuDeletesTheFileOrSaysItCannot() throws Exception {
        File newer = rec(1000);
        File older = rec(2000);
        start(true);
        waitForRows(2);

        tap(0);
        // Menu item 3 shares the file; the started intent carries the share intent in
        // EXTRA_INTENT, whose EXTRA_STREAM is the file's URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(newer), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // With the older file removed behind the list's back, menu item 1 (delete) fails with the
        // unable toast and both rows stay.
        assertTrue(older.delete());
        tap(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(app.getString(R.string.unable_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        tap(0);
        // Deleting the newer file, which exists, succeeds; its row goes, leaving the older one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(newer.exists());
        waitForRows(1);
        assertEquals(now - 2000, item(0).date.getTime());

        // The listed file is gone from disk: pulling to refresh empties the list.
        ((RecordedFragment) main.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        waitForRows(0);
        assertEquals(app.getString(R.string.no_call_record_found),
                ((TextView) main.findViewById(R.id.calltextv)).getText().toString());
    }

    @Test
    public void longPressSelectsRowsAndDeleteRemovesThem() throws Exception {
        File a = rec(1000);
        File b = rec(2000);
        File c = rec(3000);
        start(true);
        waitForRows(3);

        // Long-pressing row 0 starts selection.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Lifting the finger is a tap on the same row, once the list is laid out again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(0);
        // Tapping row 2 adds it, so rows 0 and 2 (a and c) are selected and b stays.
        tap(2);
        assertTrue(list.getChildAt(2).findViewById(R.id.row_selector).isSelected());
        // The delete action is found from the root view, outside the list.
        list.getRootView().findViewById(R.id.delete).performClick();
        waitForRows(1);

        assertFalse(a.exists());
        assertTrue(b.exists());
        assertFalse(c.exists());
    }

    @Test
    public void oldRecordingsPromptOkDeletesThem() throws Exception {
        // The ages are days (the test multiplies them by 86400000 ms); index 4's value plus 2 days
        // makes "old" past that setting, and a year makes "yearOld" past it as well.
        int[] ages = app.getResources().getIntArray(R.array.call_delete_values);
        File recent = rec(1000);
        File old = rec((ages[4] + 2) * 86400000L);
        File yearOld = rec(365 * 86400000L);
        // The last age, -1, is never: no prompt.
        Prefs.setIntegerPref(app, "PREF_RECORD_DELETE", ages.length - 1);
        start(true);
        waitForRows(3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the setting at index 4, the old and the year-old files qualify and the recent one
        // does not.
        Prefs.setIntegerPref(app, "PREF_RECORD_DELETE", 4);
        // Leaving the screen while it loads (held back behind another task) shows no prompt.
        CountDownLatch hold = new CountDownLatch(1);
        // This task blocks the serial AsyncTask executor until released, so the next activity's
        // load stays queued while that activity is destroyed.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        hold.countDown();
        // A fixed 50 rounds instead of a condition, since the expected result is that nothing
        // appears.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A fresh start with the setting at index 4 loads the rows and then shows the prompt.
        start(true);
        waitForRows(3);

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_old_Recording), shadowOf(prompt).getMessage().toString());
        // OK deletes both qualifying files, and the list reloads to the one recent row.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRows(1);

        assertFalse(old.exists());
        assertFalse(yearOld.exists());
        assertTrue(recent.exists());
    }
}
