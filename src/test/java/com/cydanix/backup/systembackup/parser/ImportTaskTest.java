/*
 * Tests ImportTask against system settings. restore writes the XML into the cache folder and
 * constructs an ImportTask with a ProgressDialog on a new activity. The constructor alone starts
 * the import, and the result is read from the toast it shows, which is polled for up to about 20
 * s. The test seeds one setting and restores a file that changes it and adds another. It then
 * feeds in a cut-off contacts file and expects a failure message.
 */
package com.cydanix.backup.systembackup.parser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;

import com.priveria.allcallrecorder.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ImportTaskTest {

    private String restore(String name, String xml) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        new FileWriter(file).append(xml).close();
        ShadowToast.reset();
        // Nothing else is called on the task, so the toast is the only sign that it has finished.
        new ImportTask(new ProgressDialog(Robolectric.buildActivity(Activity.class).setup().get()), file, 2);
        for (int i = 0; i < 2000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void settingsFileReplacesAndAddsSystemSettingsAndABrokenFileFails() throws Exception {
        TestHost.setUp();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues ring = new ContentValues();
        ring.put("name", "volume_ring");
        ring.put("value", "3");
        // The seeded value 3 must be replaced by 5 from the file, not kept beside it.
        resolver.insert(Settings.System.CONTENT_URI, ring);

        assertEquals("2 restored", restore("settings_export_1.xml", "<settings count=\"2\" date=\"1\">"
                + "<setting name=\"volume_ring\" value=\"5\"/><setting name=\"dtmf_tone\" value=\"1\"/></settings>"));
        // Sorted by name, so dtmf_tone comes before volume_ring. Exactly two rows show that
        // volume_ring was updated in place rather than added a second time.
        Cursor c = resolver.query(Settings.System.CONTENT_URI, new String[] {"name", "value"}, null, null, "name");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("dtmf_tone=1", c.getString(0) + "=" + c.getString(1));
        c.moveToNext();
        assertEquals("volume_ring=5", c.getString(0) + "=" + c.getString(1));
        c.close();

        // The XML stops inside an element, and the parse error is reported as "Restore failed"
        // rather than a count.
        assertEquals("Restore failed", restore("contacts_export_2.xml", "<contacts count=\"2\"><contact"));
    }
}
