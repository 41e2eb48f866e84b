/*
 * Robolectric tests of the contacts backup page. setUp empties the storage folder and writes a
 * backup of another kind. open starts MainActivity, moves its pager to item 3 and takes
 * AllBackupFragment.INSTANCE's view. Backups and restores finish off the main thread, so await
 * polls: it sleeps 10 ms and drains the main looper, up to 2000 times (about 20 s), then asserts
 * the condition. The first test backs up three contacts, wipes them and restores them, then
 * restores again to check that nothing is added twice. The second test checks that delete needs a
 * selected row.
 */
package com.cydanix.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.backup.util.AppPreference;
import com.priveria.allcallrecorder.TestHost;
import com.priveria.allcallrecorder.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AllBackupFragmentTest {

    private File dir;
    private View page;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        dir = new File(AppPreference.getInstance(RuntimeEnvironment.getApplication()).getStorageLocation());
        dir.mkdirs();
        // Leftovers from an earlier test are removed, so each test starts with only the files it
        // writes itself.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        // Another kind's backup is not listed on the contacts tab.
        new FileWriter(new File(dir, "settings_export_1.xml")).append("<settings count=\"0\"/>").close();
    }

    private void open() {
        // Selecting pager item 3 is what brings AllBackupFragment's view up. Idling then runs the
        // posted work before the view is read.
        Robolectric.buildActivity(MainActivity.class).setup().get().setViewPagerItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        page = AllBackupFragment.INSTANCE.getView();
    }

    private ListView list() {
        return page.findViewById(R.id.backup_list);
    }

    private void click(int id) {
        page.findViewById(id).performClick();
    }

    private void await(Callable<Boolean> done) throws Exception {
        // Bounded at 2000 rounds of 10 ms so a hung task fails the test instead of blocking it.
        // Each round also runs callbacks posted back to the main thread.
        for (int i = 0; i < 2000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private void clickRow() throws Exception {
        // Resetting first makes await wait for this click's toast and not one left from an earlier
        // restore.
        ShadowToast.reset();
        list().performItemClick(list().getChildAt(0), 0, 0);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private int phones(ContentResolver resolver) {
        // Counting only the three test names keeps any other contacts in the provider out of the
        // numbers compared below.
        Cursor c = resolver.query(Phone.CONTENT_URI, null, Phone.DISPLAY_NAME + " IN ('Ann', 'Bob', 'Cy')", null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void backupListsContactsAndRestoresThemOnce() throws Exception {
        TestHost.addContact("Ann", "111");
        TestHost.addContact("Bob", "222");
        TestHost.addContact("Cy", "333");
        open();
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_backup_layout).getVisibility());

        click(R.id.btn_first_backup);
        await(() -> list().getCount() == 1);
        assertEquals("Total backups: 1", ((TextView) page.findViewById(R.id.total_backups)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.no_backup_layout).getVisibility());
        // The backup leaves a dialog open when it finishes, and the test checks only that it is
        // showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Drains pending main-thread work before the first row's count text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Contacts - 3", ((TextView) list().getChildAt(0).findViewById(R.id.txt_total)).getText().toString());

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Data rows and raw contacts are both deleted, so the restore has to recreate all three,
        // name, number and phone type included.
        resolver.delete(Data.CONTENT_URI, null, null);
        resolver.delete(RawContacts.CONTENT_URI, null, null);
        clickRow();
        assertEquals("3 restored", ShadowToast.getTextOfLatestToast());
        assertEquals(3, phones(resolver));
        Cursor c = resolver.query(Phone.CONTENT_URI, new String[] {Phone.NUMBER, Phone.TYPE},
                Phone.DISPLAY_NAME + " = ?", new String[] {"Bob"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("222", c.getString(0));
        assertEquals(Phone.TYPE_MOBILE, c.getInt(1));
        c.close();

        // Restoring with the same three contacts already present reports 0 and leaves the count at
        // 3, so existing entries are not added twice.
        clickRow();
        assertEquals("0 restored", ShadowToast.getTextOfLatestToast());
        assertEquals(3, phones(resolver));
    }

    @Test
    public void deleteNeedsASelectionThenRemovesTheSelectedBackup() throws Exception {
        // The contacts_export_ prefix makes this file listed on this tab, while setUp's
        // settings_export_ file is not. That is why the list count is 1.
        File backup = new File(dir, "contacts_export_1500000000000.xml");
        new FileWriter(backup).append("<?xml version='1.0' ?><contacts count=\"0\" date=\"1500000000000\"></contacts>").close();
        open();
        assertEquals(1, list().getCount());

        click(R.id.btn_delete);
        // With no row selected, delete shows only the instruction text and the file stays on disk.
        assertEquals(page.getContext().getString(R.string.delete_steps), ShadowToast.getTextOfLatestToast());
        assertTrue(backup.exists());

        // On a phone the long press (not consumed) is followed by the row's click, which selects it.
        list().getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        list().performItemClick(list().getChildAt(0), 0, 0);
        click(R.id.btn_delete);
        // The latest dialog is the delete confirmation, and confirming it removes the file,
        // empties the list and brings back the empty-state layout.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(backup.exists());
        assertEquals(0, list().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_backup_layout).getVisibility());
    }
}
