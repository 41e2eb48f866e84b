/*
 * Lock screen that compares a keypad-entered PIN with the one saved in preferences. Each text
 * change checks the field: once it holds four or more characters and equals the saved PIN, the
 * screen closes, first opening MainActivity when launched with the from_splash extra. With no
 * saved PIN the same exit happens straight from onCreate. A recovery button, shown only when
 * recovery is enabled, swaps in a recovery fragment, and back sends the user to the home screen.
 */
package com.priveria.allcallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.fragments.PassRecoveryFragment;
import com.priveria.allcallrecorder.utils.Prefs;
import com.pnd.adshandler.AHandler;

public class PasswordPageActivity extends AppCompatActivity implements TextWatcher {
    public EditText etPin;
    private String password;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.setLaunguage(PasswordPageActivity.this, Prefs.getIntegerPref(PasswordPageActivity.this, Prefs.SETTINGS.PREF_LANGUAGE_POSTION, Prefs.SETTINGS.DEFAULT_POSTION));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_page);

        etPin = (EditText) findViewById(R.id.etv_pin);
        frameLayout = (FrameLayout) findViewById(R.id.container);
        etPin.addTextChangedListener(this);

        // An empty string means no PIN has been set.
        password = Prefs.getStringPref(PasswordPageActivity.this, Prefs.SETTINGS.PREF_SAVE_PASSWORD, "");

        boolean isRecoveryEnabled = Prefs.getBooleanPref(PasswordPageActivity.this, Prefs.SETTINGS.PREF_PASSWORD_RECOVERY_ENABLE, false);
        if (isRecoveryEnabled) {
            findViewById(R.id.ibtn_forget_password).setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(password)) {
            MainActivity.isMainMenuPassword = false;
            // Only a launch from the splash needs MainActivity started; otherwise finishing
            // returns to the activity that opened the lock.
            if (getIntent().getBooleanExtra("from_splash", false)) {
                startActivity(new Intent(PasswordPageActivity.this, MainActivity.class));
            }
            finish();
        }

        startAds();
    }


    public void onClickPasswordRecovery(View view) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces whatever is in the container with the recovery fragment and records the
        // transaction on the back stack.
        fragmentTransaction.replace(R.id.container, new PassRecoveryFragment());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void onClickKeyPadButton(View view) {
        // Each setText fires onTextChanged, so the PIN check runs after every key press; input
        // stops growing at six characters.
        if (etPin.length() < 6) {
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append(etPin.getText().toString());
            stringbuffer.append(((Button) view).getText().toString());
            etPin.setText(stringbuffer.toString());
        }
    }

    public void onClickKeyPadButtonBack(View v) {
        if (etPin.length() > 0) {
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append(etPin.getText().toString());
            if (stringbuffer.length() > 0) {
                stringbuffer.deleteCharAt(stringbuffer.length() - 1);
                etPin.setText(stringbuffer);
            }
        }
        etPin.setError(null);
    }

    public void onClickKeyPadButtonCross(View v) {
        etPin.setText("");
        etPin.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String pin = etPin.getText().toString();
        // Matching starts at four characters, and the error appears only at six. For example, with
        // saved PIN 123456, entering 1234 or 12345 shows nothing, 123456 unlocks and 123457 shows
        // the wrong-PIN error; with saved PIN 1234, the fourth digit unlocks.
        if (pin.length() >= 4) {
            if (pin.equals(password)) {
                MainActivity.isMainMenuPassword = false;
                if (getIntent().getBooleanExtra("from_splash", false)) {
                    startActivity(new Intent(PasswordPageActivity.this, MainActivity.class));
                }
                finish();
            } else if (pin.length() >= 6) {
                etPin.setError(getResources().getString(R.string.wrong_pin));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, launches the home screen in a new task, which brings
        // the launcher to the front.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    private void startAds() {
        LinearLayout adslayout1 = (LinearLayout) findViewById(R.id.adsbanner);
        // Inserts a banner view from the ad handler into the adsbanner layout.
        adslayout1.addView(new AHandler().getBannerHeader(PasswordPageActivity.this));
    }
}
