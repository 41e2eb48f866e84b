/*
 * Holds a VoiceRecoderService reference as a MediaRecorder info listener whose onInfo callback
 * ignores every event it receives.
 */
package com.priveria.allcallrecorder.cloudup.controller;

import android.media.MediaRecorder;

class ServiceInfoListener implements MediaRecorder.OnInfoListener {
    final VoiceRecoderService service;

    ServiceInfoListener(VoiceRecoderService service)
    {
        this.service = service;
    }

    @Override
    public void onInfo(MediaRecorder recorder, int what, int extra)
    {
    }
}
