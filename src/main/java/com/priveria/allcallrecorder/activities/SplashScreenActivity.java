/*
 * Shows the splash layout, then asks for five runtime permissions one at a time in a fixed order:
 * record audio, read contacts, write and read external storage, and read call log. Each grant
 * calls checkPermissions again to request the next missing permission. A denial opens a dialog
 * that sends the user to the app's settings page and sets isCalledSettings, so onResume checks
 * again when the user returns. Once every permission is granted, callNext opens
 * PasswordPageActivity or MainActivity, depending on PREF_SHOW_PASSWORD, and finishes the splash.
 */
package com.priveria.allcallrecorder.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.utils.Prefs;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds given to postDelayed, so the next screen opens almost at once.
     */
    private static final int SPLASH_TIME_OUT = 1;
    /**
     * A single request code is used for every permission request.
     */
    private static final int MY_PERMISSIONS_REQUEST = 100;
    /**
     * Set only when the denial dialog opens the app settings, so onResume re-checks permissions
     * after that return and not on every resume.
     */
    boolean isCalledSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.setLaunguage(this, Prefs.getIntegerPref(this, Prefs.SETTINGS.PREF_LANGUAGE_POSTION, Prefs.SETTINGS.DEFAULT_POSTION));
        setContentView(R.layout.activity_splash_screen);
        checkPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCalledSettings) {
            checkPermissions();
        }
        isCalledSettings = false;
    }

    /**
     * Requests only the first missing permission on each call, and the chain continues from
     * onRequestPermissionsResult. For example, with audio granted and contacts missing, only
     * READ_CONTACTS is requested.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.RECORD_AUDIO, "Allows an application to record audio.");
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.READ_CONTACTS, "Allows an application to read the user's contacts data.");
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Allows an application to read from external storage");
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.READ_EXTERNAL_STORAGE, "Allows an application to read from external storage.");
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            callPermissionRequest(Manifest.permission.READ_CALL_LOG, "Allows an application to read call history.");
        } else {
            // Reached only when all five permissions are granted.
            findViewById(R.id.icon).setVisibility(View.GONE);
            callNext();

        }

    }

    /**
     * When the system reports that a rationale should be shown, the message appears in an
     * indefinite snackbar, and the request is made only when OK is tapped. Otherwise the request
     * is made at once.
     */
    private void callPermissionRequest(final String permission, String msg) {
        findViewById(R.id.icon).setVisibility(View.GONE);
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                permission)) {
            Snackbar.make(findViewById(R.id.v_main), msg,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(SplashScreenActivity.this,
                                    new String[]{permission},
                                    MY_PERMISSIONS_REQUEST);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    MY_PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // An empty result array, as when the request is interrupted, counts as a denial,
                // just like an explicit refusal.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog prompt = new AlertDialog.Builder(this)
                            .create();
                    prompt.setTitle("Required Permissions");
                    prompt.setMessage("Please allow required permissions to use call recorder.\n" + "Go to App->Permissions and then enable all permissions.");


                    prompt.setButton(AlertDialog.BUTTON_POSITIVE, "Enable",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Marks that the settings page was opened, so onResume runs
                                    // checkPermissions when the user comes back.
                                    isCalledSettings = true;
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });


                    prompt.show();


                } else {
                    // On a grant, checks again, which either requests the next missing permission
                    // or reaches callNext when none remain.
                    checkPermissions();
                }
                return;
            }

        }
    }

    /**
     * Posts the launch on the current thread's looper after SPLASH_TIME_OUT. The intent carries a
     * from_splash extra, and finish removes the splash from the back stack.
     */
    private void callNext() {
        new Handler().postDelayed(new Runnable() {

                /*
                 * Showing splash screen with a timer.
                 */

            @Override
            public void run() {
                // This method will be executed once the timer is over
                boolean shouldShowPassword = Prefs.getBooleanPref(getApplicationContext(), Prefs.SETTINGS.PREF_SHOW_PASSWORD,
                        false);
                Log.d("SplashScreenActivity", "Hello SplashScreenActivity.run" + shouldShowPassword);
                // The password page comes first only when PREF_SHOW_PASSWORD is true; with the
                // default of false, MainActivity opens directly.
                Intent intent = new Intent(SplashScreenActivity.this, shouldShowPassword ? PasswordPageActivity.class : MainActivity.class);
                intent.putExtra("from_splash", true);
                startActivity(intent);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);

    }
}
