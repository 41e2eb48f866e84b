/*
 * Lets the user set or edit the security question and answer used for password recovery. onCreate
 * fills both fields from Prefs. The done menu item runs onNext, which requires at least 4
 * characters in each field before saving both, enabling recovery and closing the screen. The
 * static MainActivity.isMainMenuPassword is set in onStop and read in onRestart, which shows
 * PasswordPageActivity when PREF_SHOW_PASSWORD is on. The exits that finish the screen on purpose
 * clear that flag first.
 */
package com.priveria.allcallrecorder.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.utils.Prefs;

public class SetPassRecoveryActivity extends AppCompatActivity {

    private EditText etPin,etPin_ans;
    private TextView tv_msg,tv_msg_ans;
    private MenuItem menuNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applies the stored language choice before the layout is inflated.
        MainActivity.setLaunguage(this, Prefs.getIntegerPref(this, Prefs.SETTINGS.PREF_LANGUAGE_POSTION, Prefs.SETTINGS.DEFAULT_POSTION));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etPin = (EditText) findViewById(R.id.etv_pin);
        etPin_ans = (EditText) findViewById(R.id.etv_pin_ans);
        tv_msg=(TextView)findViewById(R.id.tv_msg);
        tv_msg_ans=(TextView)findViewById(R.id.tv_msg_ans);
        String quest = Prefs.getStringPref(this, Prefs.SETTINGS.PREF_SECURITY_QUESTION, "");
        String pass = Prefs.getStringPref(this, Prefs.SETTINGS.PREF_SECURITY_ANSWER, "");

        if (!TextUtils.isEmpty(quest)) {
            etPin.setText(quest);
            // Places the cursor at the end of the restored question.
            etPin.setSelection(quest.length());
        }
        if (!TextUtils.isEmpty(pass)) {
            etPin_ans.setText(pass);
        }


    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                MainActivity.isMainMenuPassword = false;
                InputMethodManager	imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etPin_ans.getWindowToken(), 0);
                finish();
                return true;
            case R.id.menu_next:
                // onNext finishes the screen only on valid input. With no return here, the item is
                // then also passed to super.onOptionsItemSelected.
                onNext();
        }
        return super.onOptionsItemSelected(item);
    }






    /**
     * Checks the question first and then the answer, and shows an error on the first failing field
     * only. For example, a 3-character question is rejected before the answer is looked at. Empty
     * input and input shorter than 4 characters get separate messages.
     */
    private void onNext() {
        String quest = etPin.getText().toString();
        if (TextUtils.isEmpty(quest)) {
            etPin.setError(getResources().getString(R.string.enter_password_question));
            etPin.requestFocus();
        } else if (quest.length()<4){
            etPin.setError(getResources().getString(R.string.question_minimum_characters));
            etPin.requestFocus();
        }
        else {
            String pass = etPin_ans.getText().toString();
            if (TextUtils.isEmpty(pass)) {
                etPin_ans.setError(getResources().getString(R.string.enter_password_answer));
                etPin_ans.requestFocus();
            } else if (pass.length()<4){
                etPin_ans.setError(getResources().getString(R.string.answer_minimum_characters));
                etPin_ans.requestFocus();
            }
            else {
                Prefs.setStringPref(this, Prefs.SETTINGS.PREF_SECURITY_QUESTION, quest);
                Prefs.setStringPref(this, Prefs.SETTINGS.PREF_SECURITY_ANSWER, pass);
                // Recovery is enabled only after both values have been saved.
                Prefs.setBooleanPref(this, Prefs.SETTINGS.PREF_PASSWORD_RECOVERY_ENABLE, true);
                MainActivity.isMainMenuPassword = false;
                InputMethodManager	imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etPin_ans.getWindowToken(), 0);
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cml_change_password, menu);
        menuNext=menu.findItem(R.id.menu_next);
        // The shared menu's next item is retitled "done" for this screen.
        menuNext.setTitle(getResources().getString(R.string.done));
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A set flag means onStop ran with no deliberate exit clearing it, so coming back shows
        // the password page if that setting is on.
        if (MainActivity.isMainMenuPassword) {
            boolean	shouldShowPassword = Prefs.getBooleanPref(this, Prefs.SETTINGS.PREF_SHOW_PASSWORD,false);

            if (shouldShowPassword) {
                Intent i =new Intent(this, PasswordPageActivity.class);
                startActivity(i);
            }
        }
        // Reset on every restart, so the check applies only to the stop just before it.
        MainActivity.isMainMenuPassword=false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop marks the app as possibly left, and the deliberate exits above undo this before
        // finishing.
        MainActivity.isMainMenuPassword=true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back clears the flag, just as the Up and done paths do.
        MainActivity.isMainMenuPassword=false;
    }
}
