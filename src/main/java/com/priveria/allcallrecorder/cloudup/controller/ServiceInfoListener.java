package com.priveria.allcallrecorder.cloudup.controller;

import android.media.MediaRecorder;

class ServiceInfoListener implements android.media.MediaRecorder.OnInfoListener {
    final VoiceRecoderService service;

    ServiceInfoListener(VoiceRecoderService voicerecoderservice)
    {
        service = voicerecoderservice;
    }

    /**
     * Drops every info event from the recorder; none reaches the service.
     */
    @Override
    public void onInfo(MediaRecorder mediarecorder, int i, int j)
    {
    }
}
