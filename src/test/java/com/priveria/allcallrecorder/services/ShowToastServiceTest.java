/*
 * Starts ShowToastService the way the receiver does for an answered outgoing call, then inspects
 * the overlay it adds through the window manager. A known caller's name and number are shown, with
 * the default icon hidden. A swipe up leaves the overlay, while a swipe left removes it and stops
 * the service. With a network country other than India, no overlay appears at all.
 */
package com.priveria.allcallrecorder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowToastServiceTest {

    private Application app;

    @Before
    public void setUp() {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    // Dials out, answers, runs the toast service the receiver started (after the recorder).
    private ShowToastService call(String number) {
        // The outgoing number goes first, then OFFHOOK without a number; idling delivers both
        // broadcasts.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the recorder's start, which is queued first, so the next intent taken is the toast
        // service's.
        shadowOf(app).getNextStartedService();
        return Robolectric.buildService(ShowToastService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
    }

    private List<View> windows() {
        // Lists the views added through the window manager, read from its Robolectric shadow; the
        // overlay shows up as one of them.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Sends a down at (200, 200), a move to half the offset and an up at the full offset, 20 ms
     * apart. With dx 0 and dy -300 the up lands at (200, -100), a swipe up.
     */
    private void swipe(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
    }

    @Test
    public void knownCallerToastStaysOnSwipeUpAndLeavesOnSwipeLeft() throws Exception {
        // The network country is India, and the contact is saved with the same ten digits as the
        // dialled number.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("in");
        TestHost.addContact("Asha Rao", "9876543210");
        ShowToastService service = call("9876543210");
        // The overlay appears asynchronously, so the loop sleeps 20 ms and drains the main looper
        // up to 500 times, about 10 seconds, before taking the first window.
        for (int i = 0; i < 500 && windows().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View toast = windows().get(0);
        assertEquals("Asha Rao", ((TextView) toast.findViewById(R.id.appname)).getText().toString());
        assertEquals("Mobile No : 9876543210", ((TextView) toast.findViewById(R.id.number)).getText().toString());
        assertEquals(View.GONE, toast.findViewById(R.id.appIconDefault).getVisibility());

        // A swipe up keeps the single overlay; a swipe left removes it and the service stops
        // itself.
        swipe(toast, 0, -300);
        assertEquals(1, windows().size());
        swipe(toast, -300, 0);
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void noToastOutsideIndia() {
        // With country us the service stops itself without adding any window.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
        ShowToastService service = call("9876543210");
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(windows().isEmpty());
    }
}
