package com.priveria.allcallrecorder.cloudup.controller;

import android.util.Log;

/**
 * Passes every shake to the service as handleShake(true); the shake count is only logged.
 */
class ServiceShakeListener implements ShakeListener {
    final VoiceRecoderService service;

    ServiceShakeListener(VoiceRecoderService voicerecoderservice)
    {
        service = voicerecoderservice;
    }

    @Override
    public void onShake(int i)
    {
        Log.i("S_CallRecorder", (new StringBuilder()).append("setOnShakeListener:onShake : ").append(i).toString());
        service.handleShake(true);
    }
}
