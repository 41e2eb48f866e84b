package com.priveria.allcallrecorder.cloudup.controller;

/**
 * Told of each shake of the phone during a call; count is the number of shakes so far in that call.
 */
interface ShakeListener {
    void onShake(int count);
}
