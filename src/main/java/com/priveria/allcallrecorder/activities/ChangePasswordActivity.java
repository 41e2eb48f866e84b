/*
 * Lets the user set a new PIN in two passes on a keypad screen. The first Next stores the entry
 * and asks for confirmation. The second Next accepts only an identical entry, saves it to
 * preferences and moves on to the recovery setup screen. The cross button resets to the first
 * pass. A static flag on MainActivity is raised when the screen stops and checked when it
 * restarts, so coming back from the background can bring up the lock screen.
 */
package com.priveria.allcallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.utils.Prefs;

public class ChangePasswordActivity extends AppCompatActivity {

    private EditText etPin;
    /**
     * First entry awaiting confirmation; null means the screen is still on the first pass.
     */
    private String pin_1 = null;
    private MenuItem menuNext;
    private TextView tv_msg;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate and setContentView so the stored language position is
        // applied before the layout is built.
        MainActivity.setLaunguage(ChangePasswordActivity.this, Prefs.getIntegerPref(ChangePasswordActivity.this, Prefs.SETTINGS.PREF_LANGUAGE_POSTION, Prefs.SETTINGS.DEFAULT_POSTION));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etPin = (EditText) findViewById(R.id.etv_pin);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
    }

    public void onClickKeyPadButton(View view) {

        // Appends the pressed button's label only while fewer than six characters are present, so
        // the PIN is capped at six; for example, at 123456 further presses are ignored.
        if (etPin.length() < 6) {
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append(etPin.getText().toString());
            stringbuffer.append(((Button) view).getText().toString());
            etPin.setText(stringbuffer.toString());
        }
        etPin.setError(null);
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
        tv_msg.setText(getResources().getString(R.string.enter_password));
        pin_1 = null;

        // Restores the Next title, since the second pass had changed it to Done.
        menuNext.setTitle(getResources().getString(R.string.next));
        etPin.setError(null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                MainActivity.isMainMenuPassword = false;
                finish();
                return true;
            case R.id.menu_next:
                onNext(item);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order: empty, shorter than four, first-pass capture, mismatch, then save. For
     * example, entering 12 shows the minimum-length error. Entering 1234 stores it and clears the
     * field. Entering 1235 next shows the mismatch error but keeps pin_1, so the user can retry
     * the confirmation.
     */
    private void onNext(MenuItem menuItem) {
        String pass = etPin.getText().toString();

        if (TextUtils.isEmpty(pass)) {
            etPin.setError(getResources().getString(R.string.please_enter_pin));
        } else if (pass.length() < 4){
            etPin.setError(getResources().getString(R.string.password_minimum_characters));
        } else if (pin_1 == null) {
            pin_1 = pass;
            tv_msg.setText(getResources().getString(R.string.confirm_password));
            menuItem.setTitle(getResources().getString(R.string.done));
            etPin.setText("");

        } else if (!pin_1.equals(pass)) {
            etPin.setError(getResources().getString(R.string.password_not_matched));
        } else {
            Prefs.setStringPref(ChangePasswordActivity.this, Prefs.SETTINGS.PREF_SAVE_PASSWORD, pass);
            MainActivity.isMainMenuPassword = false;

            Intent intent = new Intent(ChangePasswordActivity.this, SetPassRecoveryActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cml_change_password, menu);
        menuNext = menu.findItem(R.id.menu_next);
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is set in onStop, so seeing it true here means the screen was left and is now
        // returning; the lock screen opens only if the show-password preference is on.
        if (MainActivity.isMainMenuPassword) {
            boolean shouldShowPassword = Prefs.getBooleanPref(ChangePasswordActivity.this, Prefs.SETTINGS.PREF_SHOW_PASSWORD, false);
            if (shouldShowPassword) {
                Intent i = new Intent(ChangePasswordActivity.this, PasswordPageActivity.class);
                startActivity(i);
            }
        }
        // Cleared in every case, so a later restart reopens the lock only if onStop sets the flag
        // again.
        MainActivity.isMainMenuPassword = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        MainActivity.isMainMenuPassword = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MainActivity.isMainMenuPassword = false;
    }
}
