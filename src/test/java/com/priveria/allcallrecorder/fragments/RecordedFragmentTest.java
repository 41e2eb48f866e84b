package com.priveria.allcallrecorder.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RecordedFragmentTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private Application app;
    private File folder;
    private final long now = System.currentTimeMillis();
    private ListView list;

    @Before
    public void setUp() {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // Utils.DEFAULT_STORAGE_LOCATION is fixed by the first test; each test keeps its own folder.
        Prefs.setRecordingFolder(app, "PREF_RECORDING_PATH", Environment.getExternalStorageDirectory() + "/rec");
        folder = new File(Prefs.getRecordingFolder(app, "PREF_RECORDING_PATH"), ".Recordings");
        folder.mkdirs();
    }

    private File recording(File dir, long ms, String number, String direction) throws Exception {
        File f = new File(dir, Utils.FILE_PREFIX + "TP1" + ms + "TP2TP3" + number + "TP4" + direction + "TP5.amr");
        assertTrue(f.createNewFile());
        return f;
    }

    private void start(boolean swept) throws Exception {
        Prefs.setBooleanPref(app, "IS_FILE_MOVED", swept);
        list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.play_file_list);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.call());
    }

    private Callable<Boolean> rows(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == count && list.getChildCount() == count;
            }
        };
    }

    private CallRecordInfo item(int pos) {
        return (CallRecordInfo) list.getAdapter().getItem(pos);
    }

    private void tap(int pos) {
        list.performItemClick(list.getChildAt(pos), pos, pos);
    }

    @Test
    public void firstScanMovesStrayRecordingInAndListsNewestFirst() throws Exception {
        TestHost.addContact("Alice", "9876543210");
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        File stray = recording(download, now - 1000, "9876543210", OutgoingReceiver.INCOMMING);
        recording(folder, now - 3000, "8123456789", "OUT");
        recording(folder, now - 2000, "8123456789", "OUT");
        start(false);
        waitFor(rows(3));

        assertFalse(stray.exists());
        assertTrue(new File(folder, stray.getName()).exists());
        ProgressDialog moving = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertFalse(moving.isShowing());
        assertEquals(1, moving.getMax());
        CallRecordInfo first = item(0);
        assertEquals("Alice", first.appName);
        assertEquals("9876543210", first.number);
        assertTrue(first.isInComming);
        assertEquals(Utils.getFormatDate(new java.sql.Date(now - 1000)), first.appdate);
        assertEquals(now - 2000, item(1).date.getTime());
        assertEquals(now - 3000, item(2).date.getTime());
        assertFalse(item(1).isInComming);
        // A number with no contact shows the number.
        assertEquals("8123456789", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void itemMenuDeletesTheFileOrSaysItCannot() throws Exception {
        File newer = recording(folder, now - 1000, "8123456789", "OUT");
        File older = recording(folder, now - 2000, "8123456789", "OUT");
        start(true);
        waitFor(rows(2));

        assertTrue(older.delete());
        tap(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(app.getString(R.string.unable_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        tap(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(newer.exists());
        waitFor(rows(1));
        assertEquals(now - 2000, item(0).date.getTime());
    }

    @Test
    public void longPressSelectsRowsAndDeleteRemovesThem() throws Exception {
        File a = recording(folder, now - 1000, "8123456789", "OUT");
        File b = recording(folder, now - 2000, "8123456789", "OUT");
        File c = recording(folder, now - 3000, "8123456789", "OUT");
        start(true);
        waitFor(rows(3));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        waitFor(rows(3));
        // Lifting the finger after the long press is a tap on the same row.
        tap(0);
        tap(2);
        assertTrue(list.getChildAt(2).findViewById(R.id.row_selector).isSelected());
        ((TextView) list.getRootView().findViewById(R.id.delete)).performClick();
        waitFor(rows(1));

        assertFalse(a.exists());
        assertTrue(b.exists());
        assertFalse(c.exists());
        // Selection is over: a tap opens the item menu again.
        tap(0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void oldRecordingsPromptOkDeletesThem() throws Exception {
        int days = app.getResources().getIntArray(R.array.call_delete_values)[4];
        File recent = recording(folder, now - 1000, "8123456789", "OUT");
        File old = recording(folder, now - (days + 2) * DAY, "8123456789", "OUT");
        start(true);
        waitFor(rows(2));

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_old_Recording), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(rows(1));

        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
