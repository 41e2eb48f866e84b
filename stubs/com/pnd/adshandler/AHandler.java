package com.pnd.adshandler;

import android.app.Activity;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the com.pnd.adshandler ad service, which is not served. There is no ad network
 * behind it: the banner is an empty view and a full-screen ad request shows nothing.
 */
public class AHandler {

    public View getBannerHeader(Activity activity) {
        return new View(activity);
    }

    public void showFullAds(Activity activity) {
        Log.d("AHandler", "Full-screen ad requested by " + activity.getClass().getSimpleName() + "; no ad to show");
    }
}
