package com.priveria.allcallrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.priveria.allcallrecorder.cloudup.controller.VoiceRecoderService;
import com.priveria.allcallrecorder.services.ShowToastService;

/**
 * Follows a call through the phone's broadcasts: the number comes from NEW_OUTGOING_CALL or from
 * RINGING, OFFHOOK starts the recorder and the caller toast, IDLE stops the recorder. A new
 * receiver object serves each broadcast, so the call's number and direction are kept static.
 */
public class OutgoingReceiver extends BroadcastReceiver {

    public static final String MOB_NO = "MOB_NO";
    public static final String CALL_TYPE = "CALL_TYPE";
    public static final String INCOMMING = "IN";
    private static final String OUTGOING = "OUT";

    private static String number;
    private static String callType;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            callType = OUTGOING;
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Log.d("OutgoingReceiver", "Hello OutgoingReceiver.onReceive " + state);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // Newer phones send the state twice, once without the number; that one keeps the
            // number already known.
            String incoming = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (incoming != null) {
                number = incoming;
            }
            callType = INCOMMING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // Without a number there is nothing to name the recording or the toast by.
            if (number == null) {
                return;
            }
            Intent recorder = new Intent(context, VoiceRecoderService.class);
            recorder.putExtra(MOB_NO, number);
            recorder.putExtra(CALL_TYPE, callType);
            context.startService(recorder);
            Intent toast = new Intent(context, ShowToastService.class);
            toast.putExtras(recorder);
            context.startService(toast);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            context.stopService(new Intent(context, VoiceRecoderService.class));
            number = null;
            callType = null;
        }
    }
}
