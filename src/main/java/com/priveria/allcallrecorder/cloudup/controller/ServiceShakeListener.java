/*
 * Forwards shake events to VoiceRecoderService: each onShake logs the shake count and then calls
 * the service's handleShake with true.
 */
package com.priveria.allcallrecorder.cloudup.controller;

import android.util.Log;

class ServiceShakeListener implements ShakeListener {
    final VoiceRecoderService service;

    ServiceShakeListener(VoiceRecoderService service)
    {
        this.service = service;
    }

    @Override
    public void onShake(int count)
    {
        Log.i("S_CallRecorder", "setOnShakeListener:onShake : " + count);
        service.handleShake(true);
    }
}
