/*
 * Shows the security question saved in Prefs above an answer field, and compares the typed answer
 * with the saved answer when submit is tapped. A wrong or blank answer marks the field with an
 * error and leaves the page open. A right answer clears MainActivity.isMainMenuPassword and, only
 * when the host activity was started with the "from_splash" extra, starts MainActivity. It then
 * starts ChangePasswordActivity and finishes the host activity.
 */
package com.priveria.allcallrecorder.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.activities.ChangePasswordActivity;
import com.priveria.allcallrecorder.activities.MainActivity;
import com.priveria.allcallrecorder.utils.Prefs;

/**
 * PasswordPageActivity's forgot-PIN page: the saved security answer opens the app as the PIN
 * would, then leads to choosing a new PIN.
 */
public class PassRecoveryFragment extends Fragment {

    private EditText et_answer;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pass_recovery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_question)).setText(Prefs.getStringPref(getContext(), Prefs.SETTINGS.PREF_SECURITY_QUESTION, ""));
        et_answer = (EditText) view.findViewById(R.id.et_answer);
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    private void onSubmit() {
        String answer = et_answer.getText().toString();
        // The saved answer defaults to "" when none is stored, so without the isEmpty check a
        // blank field would match it and open the app.
        if (TextUtils.isEmpty(answer) || !answer.equals(Prefs.getStringPref(getContext(), Prefs.SETTINGS.PREF_SECURITY_ANSWER, ""))) {
            et_answer.setError(getString(R.string.wrong_answer));
            return;
        }
        Activity activity = getActivity();
        MainActivity.isMainMenuPassword = false;
        // Starting MainActivity first puts ChangePasswordActivity on top of it. Without the extra,
        // only ChangePasswordActivity is started.
        if (activity.getIntent().getBooleanExtra("from_splash", false)) {
            startActivity(new Intent(activity, MainActivity.class));
        }
        startActivity(new Intent(activity, ChangePasswordActivity.class));
        // Finishing the host takes the recovery page off the back stack, so leaving
        // ChangePasswordActivity does not return to the question.
        activity.finish();
    }
}
