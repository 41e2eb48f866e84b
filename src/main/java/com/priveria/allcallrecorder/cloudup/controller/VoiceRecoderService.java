package com.priveria.allcallrecorder.cloudup.controller;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.priveria.allcallrecorder.models.ContactsInfo;
import com.priveria.allcallrecorder.receiver.OutgoingReceiver;
import com.priveria.allcallrecorder.utils.Prefs;
import com.priveria.allcallrecorder.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Records one call, started by OutgoingReceiver on OFFHOOK and stopped by it on IDLE. The file
 * name carries what Utils reads back: start time between TP1 and TP2, number between TP3 and TP4,
 * direction between TP4 and TP5. A call the settings leave out is recorded once the phone is
 * shaken.
 */
public class VoiceRecoderService extends Service implements SensorEventListener {

    // A reading past 2.5 g counts as a shake; readings within half a second of a counted one
    // belong to the same shake.
    private static final double SHAKE_GRAVITY = 2.5;
    private static final long SHAKE_GAP_NS = 500000000L;

    private String number;
    private String callType;
    private FileOutputStream out;
    private MediaRecorder recorder;
    private SensorManager sensorManager;
    private ShakeListener shakeListener;
    private int shakeCount;
    private long lastShakeNs;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Phones may repeat OFFHOOK; a call already followed is left as it is.
        if (number != null) {
            return START_NOT_STICKY;
        }
        if (!Prefs.getBooleanPref(this, Prefs.SETTINGS.PREF_RECORD_CALLS, true)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        number = intent.getStringExtra(OutgoingReceiver.MOB_NO);
        callType = intent.getStringExtra(OutgoingReceiver.CALL_TYPE);
        shakeListener = new ServiceShakeListener(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        if (isChosen()) {
            startRecording();
        }
        return START_NOT_STICKY;
    }

    /**
     * Applies PREF_CONTACT_RECORD_ID: all calls, only numbers on the selected list, or all but them.
     */
    private boolean isChosen() {
        int rule = Prefs.getIntegerPref(this, Prefs.SETTINGS.PREF_CONTACT_RECORD_ID, Prefs.SETTINGS.RECORD_ALL_ID);
        if (rule == Prefs.SETTINGS.RECORD_ALL_ID) {
            return true;
        }
        boolean listed = false;
        ArrayList<ContactsInfo> list = Prefs.getList(this, Prefs.PREF_LIST_SELECTED);
        if (list != null) {
            for (ContactsInfo contactsInfo : list) {
                listed |= PhoneNumberUtils.compare(contactsInfo.number, number);
            }
        }
        return listed == (rule == Prefs.SETTINGS.RECORD_SELECTED_ID);
    }

    void handleShake(boolean record) {
        if (record && recorder == null) {
            startRecording();
        }
    }

    private void startRecording() {
        // The folder RecordedFragment lists.
        File dir = new File(Utils.getRecordingsFolder(this));
        dir.mkdirs();
        File file = new File(dir, Utils.FILE_PREFIX + "TP1" + System.currentTimeMillis() + "TP2TP3" + number + "TP4" + callType + "TP5.amr");
        try {
            out = new FileOutputStream(file);
            recorder = new MediaRecorder();
            recorder.setOnInfoListener(new ServiceInfoListener(this));
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(out.getFD());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e("VoiceRecoderService", "Hello VoiceRecoderService.startRecording " + e);
            stopRecording();
            file.delete();
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded, as in a call ended at once.
                Log.e("VoiceRecoderService", "Hello VoiceRecoderService.stopRecording " + e);
            }
            recorder.release();
            recorder = null;
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                Log.e("VoiceRecoderService", "Hello VoiceRecoderService.stopRecording " + e);
            }
            out = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double gravity = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        if (gravity > SHAKE_GRAVITY && (shakeCount == 0 || event.timestamp - lastShakeNs > SHAKE_GAP_NS)) {
            lastShakeNs = event.timestamp;
            shakeListener.onShake(++shakeCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        stopRecording();
    }
}
