/*
 * Fills each settings row from Prefs in showValues and writes changes back as they are made.
 * Checkbox clicks store the new state at once. Rows with a fixed list of options open showChoice,
 * which stores the chosen position as an integer preference. Other rows open activities whose
 * results come back in two ways: the folder arrives through a local broadcast received for the
 * fragment's whole life, and a changed contact list is signalled through the static
 * IS_CONTACT_ADDED flag, which onResume checks. The view fields are set only once the view exists,
 * so code that the receiver or onResume can reach checks them for null.
 */
package com.priveria.allcallrecorder.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.activities.ChangePasswordActivity;
import com.priveria.allcallrecorder.activities.PrivacyPolicyActivity;
import com.priveria.allcallrecorder.activities.SelectFolderActivity;
import com.priveria.allcallrecorder.activities.SelectedContactActivity;
import com.priveria.allcallrecorder.utils.LanguageEnum;
import com.priveria.allcallrecorder.utils.Prefs;

/**
 * MainActivity's settings page: one row per preference the app reads, each showing its value.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by SelectedContactActivity when it saves the list; the next resume shows the new summary.
     */
    public static boolean IS_CONTACT_ADDED = false;

    /**
     * Bound in onViewCreated and null before then. The broadcast receiver is registered earlier,
     * in onCreate, so paths it reaches must check for null.
     */
    private CheckBox cb_record_calls, cb_show_sound_file, cb_pin_lock;
    private TextView tv_record_which, tv_selected_contacts, tv_folder, tv_delete, tv_language;

    /**
     * SelectFolderActivity sends the chosen folder while this page is in the background.
     */
    private BroadcastReceiver mPathReceiver = new BroadcastReceiver() {
        // The path is saved before onRecordingsPlaceChanged runs, so the row shows the new folder
        // and the move flag is cleared for it.
        @Override
        public void onReceive(Context context, Intent intent) {
            Prefs.setRecordingFolder(context, Prefs.SETTINGS.PREF_RECORDING_PATH, intent.getStringExtra("path"));
            onRecordingsPlaceChanged();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than onResume keeps the receiver live while
        // SelectFolderActivity covers this page. onDestroy removes it again.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPathReceiver, new IntentFilter("ACTION_SELECT_PATH"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPathReceiver);
        super.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cb_record_calls = (CheckBox) view.findViewById(R.id.cb_record_calls);
        cb_show_sound_file = (CheckBox) view.findViewById(R.id.cb_show_sound_file);
        cb_pin_lock = (CheckBox) view.findViewById(R.id.cb_pin_lock);
        tv_record_which = (TextView) view.findViewById(R.id.tv_record_which);
        tv_selected_contacts = (TextView) view.findViewById(R.id.tv_selected_contacts);
        tv_folder = (TextView) view.findViewById(R.id.tv_folder);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        tv_language = (TextView) view.findViewById(R.id.tv_language);
        // Each id must exist in fragment_settings, because a missing one makes findViewById return
        // null and setOnClickListener throw. Every id here has a case in onClick.
        int[] clickable = {R.id.cb_record_calls, R.id.cb_show_sound_file, R.id.cb_pin_lock, R.id.row_record_which,
                R.id.row_selected_contacts, R.id.row_folder, R.id.row_delete, R.id.row_language,
                R.id.row_change_pin, R.id.row_privacy_policy};
        for (int id : clickable) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Runs after the fields are bound, because showValues writes to all of them.
        showValues();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared only after the text has been refreshed. If the view is missing, the
        // flag stays set for a later resume.
        if (IS_CONTACT_ADDED && tv_selected_contacts != null) {
            tv_selected_contacts.setText(Prefs.getStringPref(getContext(), Prefs.SETTINGS.PREF_SELECTED_CONTACT_TXT, getString(R.string.settings_no_contacts)));
            IS_CONTACT_ADDED = false;
        }
    }

    private void showValues() {
        Context context = getContext();
        cb_record_calls.setChecked(Prefs.getBooleanPref(context, Prefs.SETTINGS.PREF_RECORD_CALLS, true));
        cb_show_sound_file.setChecked(Prefs.getBooleanPref(context, Prefs.SETTINGS.PREF_SHOW_SOUND_FILE, false));
        cb_pin_lock.setChecked(Prefs.getBooleanPref(context, Prefs.SETTINGS.PREF_SHOW_PASSWORD, false));
        // The stored integer is used directly as an index into the label array, so it must be less
        // than the array's length. Positions written by showChoice come from this same array, so a
        // stored 1 shows label 1.
        tv_record_which.setText(getResources().getStringArray(R.array.settings_record_which_labels)[
                Prefs.getIntegerPref(context, Prefs.SETTINGS.PREF_CONTACT_RECORD_ID, Prefs.SETTINGS.RECORD_ALL_ID)]);
        tv_selected_contacts.setText(Prefs.getStringPref(context, Prefs.SETTINGS.PREF_SELECTED_CONTACT_TXT, getString(R.string.settings_no_contacts)));
        tv_folder.setText(Prefs.getRecordingFolder(context, Prefs.SETTINGS.PREF_RECORDING_PATH));
        tv_delete.setText(getResources().getStringArray(R.array.settings_delete_labels)[
                Prefs.getIntegerPref(context, Prefs.SETTINGS.PREF_RECORD_DELETE, Prefs.SETTINGS.DEFAULT_AUTO_CALL_DELETE)]);
        // The language dialog builds its items from ENUM_VALUES in the same order, so the stored
        // position indexes the same entry here.
        tv_language.setText(LanguageEnum.ENUM_VALUES[Prefs.getIntegerPref(context, Prefs.SETTINGS.PREF_LANGUAGE_POSTION, Prefs.SETTINGS.DEFAULT_POSTION)].LANGUAGE);
    }

    /**
     * Recordings are listed from the folder the path and PREF_SHOW_SOUND_FILE name. Clearing
     * IS_FILE_MOVED makes RecordedFragment's next scan move them there.
     */
    private void onRecordingsPlaceChanged() {
        Prefs.setBooleanPref(getContext(), Prefs.IS_FILE_MOVED, false);
        // The broadcast can arrive when no view exists, and then only the preference changes.
        if (tv_folder != null) {
            tv_folder.setText(Prefs.getRecordingFolder(getContext(), Prefs.SETTINGS.PREF_RECORDING_PATH));
        }
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        switch (v.getId()) {
            case R.id.cb_record_calls:
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // gives the new state to store.
                Prefs.setBooleanPref(context, Prefs.SETTINGS.PREF_RECORD_CALLS, cb_record_calls.isChecked());
                break;
            case R.id.cb_show_sound_file:
                Prefs.setBooleanPref(context, Prefs.SETTINGS.PREF_SHOW_SOUND_FILE, cb_show_sound_file.isChecked());
                // The show-sound-file flag is part of where recordings live, so toggling it moves
                // them in the same way a new folder does.
                onRecordingsPlaceChanged();
                break;
            case R.id.cb_pin_lock:
                Prefs.setBooleanPref(context, Prefs.SETTINGS.PREF_SHOW_PASSWORD, cb_pin_lock.isChecked());
                // A lock needs a PIN, so turning it on without one goes to choosing it.
                if (cb_pin_lock.isChecked() && TextUtils.isEmpty(Prefs.getStringPref(context, Prefs.SETTINGS.PREF_SAVE_PASSWORD, ""))) {
                    startActivity(new Intent(context, ChangePasswordActivity.class));
                }
                break;
            case R.id.row_record_which:
                // The record-which and delete rows pass the same label arrays that showValues
                // indexes, which keeps the stored positions in range.
                showChoice(R.string.settings_record_which, getResources().getStringArray(R.array.settings_record_which_labels),
                        Prefs.SETTINGS.PREF_CONTACT_RECORD_ID, Prefs.SETTINGS.RECORD_ALL_ID);
                break;
            case R.id.row_selected_contacts:
                startActivity(new Intent(context, SelectedContactActivity.class));
                break;
            case R.id.row_folder:
                startActivity(new Intent(context, SelectFolderActivity.class));
                break;
            case R.id.row_delete:
                showChoice(R.string.settings_delete, getResources().getStringArray(R.array.settings_delete_labels),
                        Prefs.SETTINGS.PREF_RECORD_DELETE, Prefs.SETTINGS.DEFAULT_AUTO_CALL_DELETE);
                break;
            case R.id.row_language:
                // Names are listed in ENUM_VALUES order, so a dialog position equals the index
                // that showValues reads back.
                String[] languages = new String[LanguageEnum.ENUM_VALUES.length];
                for (int i = 0; i < languages.length; i++) {
                    languages[i] = LanguageEnum.ENUM_VALUES[i].LANGUAGE;
                }
                showChoice(R.string.settings_language, languages, Prefs.SETTINGS.PREF_LANGUAGE_POSTION, Prefs.SETTINGS.DEFAULT_POSTION);
                break;
            case R.id.row_change_pin:
                startActivity(new Intent(context, ChangePasswordActivity.class));
                break;
            case R.id.row_privacy_policy:
                startActivity(new Intent(context, PrivacyPolicyActivity.class));
                break;
        }
    }

    /**
     * A single-choice list whose position is stored in prefName. A new language takes effect by
     * recreating the activity, which applies it before its layout.
     */
    private void showChoice(int title, String[] items, final String prefName, int def_value) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(items, Prefs.getIntegerPref(getContext(), prefName, def_value), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the tapped row's position in items, so it is stored as a
                        // position and not as the label text.
                        Prefs.setIntegerPref(getContext(), prefName, which);
                        // Recreating the activity rebuilds this fragment, and showValues runs
                        // again from onViewCreated. Other choices only need the rows re-read.
                        if (prefName.equals(Prefs.SETTINGS.PREF_LANGUAGE_POSTION)) {
                            getActivity().recreate();
                        } else {
                            showValues();
                        }
                    }
                }).show();
    }
}
