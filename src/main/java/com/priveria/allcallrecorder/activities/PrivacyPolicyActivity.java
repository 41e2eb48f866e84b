/*
 * Screen that shows the privacy policy from a bundled HTML asset in a WebView and closes on back.
 */
package com.priveria.allcallrecorder.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.priveria.allcallrecorder.R;

public class PrivacyPolicyActivity extends Activity {

    WebView wvPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_activity);
        wvPrivacy = (WebView) findViewById(R.id.wvPrivacyPolicy);
        wvPrivacy.loadUrl("file:///android_asset/PrivacyPolicy.htm");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

}
