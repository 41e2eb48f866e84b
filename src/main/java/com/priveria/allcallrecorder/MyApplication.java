/*
 * Application subclass that, when the process starts, points the four default typeface names at
 * one bundled font asset before any activity is created.
 */
package com.priveria.allcallrecorder;

import android.app.Application;

public final class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/simple.otf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/simple.otf");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/simple.otf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/simple.otf");
    }

}
