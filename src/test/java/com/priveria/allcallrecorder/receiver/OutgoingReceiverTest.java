/*
 * Sends phone-state and outgoing-call broadcasts under Robolectric and checks what
 * OutgoingReceiver starts: a recording service whose files land in .Recordings under the app's
 * files folder, and a second service that is given the number and call type. setUp points the
 * recording folder there and registers an accelerometer, so shake can deliver readings to the
 * app's sensor listeners. The tests check that an incoming call is recorded until idle and named
 * so Utils reads back its number, direction and time. They also check that contact rules can skip
 * a call that a shake then records, and that with recording off even a shake records nothing.
 */
package com.priveria.allcallrecorder.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.priveria.allcallrecorder.TestHost;
import com.priveria.allcallrecorder.cloudup.controller.VoiceRecoderService;
import com.priveria.allcallrecorder.models.ContactsInfo;
import com.priveria.allcallrecorder.utils.Prefs;
import com.priveria.allcallrecorder.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OutgoingReceiverTest {

    private Application app;
    private File recordings;

    @Before
    public void setUp() {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
        // The folder is pointed at the app's own files folder so recorded() knows where to count.
        Prefs.setRecordingFolder(app, Prefs.SETTINGS.PREF_RECORDING_PATH, app.getFilesDir().getPath());
        recordings = new File(app.getFilesDir(), ".Recordings");
        // Without an accelerometer in the shadow SensorManager, shake would have no sensor to
        // report readings for.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * The number is null for OFFHOOK and IDLE. Idling the main looper delivers the broadcast
     * before the method returns.
     */
    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Dials out, answers, runs the recorder the receiver started.
    private ServiceController<VoiceRecoderService> outgoingCall(String number) {
        // The outgoing number goes first, so the receiver has it before the call goes off hook.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        phoneState(EXTRA_STATE_OFFHOOK, null);
        ServiceController<VoiceRecoderService> recorder = recorder();
        // The recorder's start is queued first and the toast service's second; the second is
        // dropped so later checks see only new starts.
        shadowOf(app).getNextStartedService();
        return recorder;
    }

    private ServiceController<VoiceRecoderService> recorder() {
        // Builds the service from the intent the receiver queued and runs onCreate and
        // onStartCommand with start id 1.
        return Robolectric.buildService(VoiceRecoderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private int recorded() {
        // A folder that was never created counts as zero recordings.
        return recordings.exists() ? recordings.list().length : 0;
    }

    /**
     * Sends x on the first axis with 9.8 on the third, gravity at rest. In the tests, x = 0 starts
     * nothing and x = 30 starts a recording.
     */
    private void shake(float x) {
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, 0, 9.8f}).build());
    }

    /**
     * Stores the contact rule and one selected contact, whose number is given with country code
     * and spaces.
     */
    private void select(int rule, String number) {
        Prefs.setIntegerPref(app, Prefs.SETTINGS.PREF_CONTACT_RECORD_ID, rule);
        ContactsInfo contact = new ContactsInfo();
        contact.number = number;
        ArrayList<ContactsInfo> list = new ArrayList<>();
        list.add(contact);
        Prefs.saveList(app, Prefs.PREF_LIST_SELECTED, list);
    }

    @Test
    public void incomingCallIsRecordedUntilIdleAndNamedForUtils() {
        // Taken before the call, so the time parsed from the file name must be no earlier.
        long before = System.currentTimeMillis();
        phoneState(EXTRA_STATE_RINGING, "9876543210");
        phoneState(EXTRA_STATE_OFFHOOK, null);
        ServiceController<VoiceRecoderService> recorder = recorder();
        Intent toast = shadowOf(app).getNextStartedService();
        assertEquals("9876543210", toast.getStringExtra(OutgoingReceiver.MOB_NO));
        assertEquals(OutgoingReceiver.INCOMMING, toast.getStringExtra(OutgoingReceiver.CALL_TYPE));
        // The file exists as soon as the recorder starts, before the call ends.
        assertEquals(1, recorded());

        phoneState(EXTRA_STATE_IDLE, null);
        // Robolectric only records the stop, so destroy() runs the service's onDestroy before the
        // file name is read.
        assertEquals(VoiceRecoderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        recorder.destroy();
        String name = recordings.list()[0];
        assertEquals("9876543210", Utils.getMobileNumber(name));
        assertTrue(Utils.getIsInComing(name));
        assertTrue(Utils.getDate(name).getTime() >= before);
    }

    @Test
    public void contactRulesSkipCallsThatAShakeThenRecords() {
        select(Prefs.SETTINGS.RECORD_SELECTED_ID, "+91 98765 43210");
        // 9123456789 is not the selected contact, so RECORD_SELECTED records nothing. A shake of 0
        // changes nothing; one of 30 starts a recording marked outgoing.
        outgoingCall("9123456789");
        assertEquals(0, recorded());
        shake(0f);
        assertEquals(0, recorded());
        shake(30f);
        assertEquals(1, recorded());
        assertFalse(Utils.getIsInComing(recordings.list()[0]));
        phoneState(EXTRA_STATE_IDLE, null);
        // 9876543210 matches the saved +91 98765 43210 despite the country code and spaces, so
        // this call records at once and the count reaches 2.
        outgoingCall("9876543210");
        assertEquals(2, recorded());
        phoneState(EXTRA_STATE_IDLE, null);

        // Under RECORD_NON_SELECTED the same matching number is now skipped, so the count stays at
        // 2.
        select(Prefs.SETTINGS.RECORD_NON_SELECTED_ID, "+91 98765 43210");
        outgoingCall("9876543210");
        assertEquals(2, recorded());
    }

    @Test
    public void recordingOffRecordsNothingEvenOnAShake() {
        Prefs.setBooleanPref(app, Prefs.SETTINGS.PREF_RECORD_CALLS, false);
        // With recording off, the recorder stops itself on start, and a later shake still creates
        // no file.
        ServiceController<VoiceRecoderService> recorder = outgoingCall("9876543210");
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        shake(30f);
        assertEquals(0, recorded());
    }
}
