/*
 * Tests the Location tab, which looks up a phone number's carrier and place in the bundled
 * data.txt asset and can fill the number from the call log. open() builds MainActivity, selects
 * tab 2 and keeps the fragment's view and number field in fields that track() and info() then use.
 * track() types a number, presses Track and waits in both real and looper time until the field is
 * enabled again. The tests cover Utils.getLocation directly, the field's validation errors, an
 * unknown prefix, the splash's call-log permission request and the call-log picker.
 */
package com.priveria.allcallrecorder.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.provider.CallLog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.TestHost;
import com.priveria.allcallrecorder.activities.MainActivity;
import com.priveria.allcallrecorder.activities.SplashScreenActivity;
import com.priveria.allcallrecorder.utils.Utils;
import com.material.widget.FloatingEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest {

    private Application app;
    /**
     * Set by open() and null until then, so track and info need open to have run.
     */
    private View page;
    private FloatingEditText number;

    @Before
    public void setUp() {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    // Opens the app on the Location tab, as a user taps it.
    private void open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // The idle runs the pager's queued work so that the fragment's view exists for the search
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the LocationFragment's view; if none is found, page stays null and the next line
        // throws.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocationFragment) page = f.getView();
        }
        number = (FloatingEditText) page.findViewById(R.id.et_number);
    }

    // Types the number, taps Track and waits out the lookup (its 2 s pause included).
    private void track(String text) throws Exception {
        number.setText(text);
        page.findViewById(R.id.btn_track).performClick();
        // A disabled field means the lookup is still running; the loop waits up to 300 rounds,
        // each a 50 ms real sleep plus 50 ms of looper time, before the assert.
        for (int i = 0; i < 300 && !number.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(number.isEnabled());
    }

    private String info() {
        return ((TextView) page.findViewById(R.id.tv_location_info)).getText().toString();
    }

    @Test
    public void knownNumberShowsNetworkAndLocation() throws Exception {
        String data = Utils.loadAssetTextAsString(app, "data.txt");
        // getLocation returns a carrier and place pair; a 12-digit number with a leading 91
        // resolves as well as a plain 10-digit one.
        assertArrayEquals(new String[]{"Airtel", "Delhi"}, Utils.getLocation(data, "919810123456"));
        assertArrayEquals(new String[]{"BSNL", "Kerala"}, Utils.getLocation(data, "9447000000"));
        // An entry near the end of the data is read up to the end.
        assertArrayEquals(new String[]{"Airtel", "Delhi"}, Utils.getLocation("98,10      Airtel,Delhi,1 and no more", "9810123456"));
        open();
        track("+919810123456");
        // The shown text is the assertion message, so a failure reports what the page displayed.
        assertTrue(info(), info().contains("+919810123456") && info().contains("Airtel") && info().contains("Delhi"));
    }

    @Test
    public void badInputShowsItsErrorOnTheField() throws Exception {
        open();
        // A blank entry, five digits and a ten-digit number starting with 5 each give a different
        // error; a valid ten-digit number clears it, and track checks each time that the field
        // comes back enabled.
        track("");
        assertEquals(app.getString(R.string.error_valid_number_blank), number.getError().toString());
        track("98101");
        assertEquals(app.getString(R.string.error_valid_number_10), number.getError().toString());
        track("5810123456");
        assertEquals(app.getString(R.string.error_valid_number), number.getError().toString());
        track("9810123456");
        assertNull(number.getError());
    }

    @Test
    public void unknownPrefixShowsUnknownLocation() throws Exception {
        // getLocation returns null for a prefix not in the data; the page then leaves the info
        // text empty and shows a toast.
        assertNull(Utils.getLocation(Utils.loadAssetTextAsString(app, "data.txt"), "9999000000"));
        open();
        track("9999000000");
        assertEquals("", info());
        assertEquals(app.getString(R.string.unknown_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashAsksForTheCallLog() {
        // With only READ_CALL_LOG denied, the splash's request lists exactly that one permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_CALL_LOG},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void pickFromCallLogFillsTheField() {
        // The second call is later (date 2000) and has no cached name.
        TestHost.addCall("9810123456", CallLog.Calls.OUTGOING_TYPE, 1000L, "Asha");
        TestHost.addCall("9447000000", CallLog.Calls.INCOMING_TYPE, 2000L, null);
        // Contacts alone do not open the call log.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        open();
        page.findViewById(R.id.ibtn_call_log).performClick();
        // While the permission is denied, the button shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        page.findViewById(R.id.ibtn_call_log).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The idle runs the list's queued work before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Newest first; a call without a name shows its number in the name slot.
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("9447000000", ((TextView) newest.findViewById(R.id.tv_name)).getText().toString());
        // The phone line is hidden when the name slot already shows the number.
        assertEquals(View.GONE, newest.findViewById(R.id.tv_phone).getVisibility());
        // The date view carries a left compound drawable.
        assertNotNull(((TextView) newest.findViewById(R.id.tv_date)).getCompoundDrawables()[0]);
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("Asha", ((TextView) older.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("9810123456", ((TextView) older.findViewById(R.id.tv_phone)).getText().toString());
        // Item 1 is the older, named call, and choosing it puts its number into the field.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("9810123456", number.getText().toString());
    }
}
