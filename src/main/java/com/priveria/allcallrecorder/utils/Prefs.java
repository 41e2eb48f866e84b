/*
 * Provides static helpers over one SharedPreferences file named PREF: typed getters and setters,
 * plus Gson JSON storage of objects. Contact lists are kept in a separate file per key. SETTINGS
 * collects the key names and default numbers that callers pass in. Every write uses commit, so the
 * caller waits until the value is saved.
 */
package com.priveria.allcallrecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.priveria.allcallrecorder.models.ContactsInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Prefs {

    /**
     * The file name used by every helper except saveList and getList, which append their key to
     * it.
     */
    public static final String PREF = "prefs_call_recorder";
    public static final String PREF_LIST_SELECTED = "PREF_LIST_SELECTED";
    public static final String IS_FILE_MOVED = "IS_FILE_MOVED";

    /**
     * Interface fields are implicitly public static final, so these act as shared constants.
     */
    public interface SETTINGS {

        String STEALTH_NOTIFICATION = "STEALTH_NOTIFICATION";
        String PREF_SAVE_PASSWORD = "PREF_SAVE_PASSWORD";
        String PREF_SHOW_PASSWORD = "PREF_SHOW_PASSWORD";
        String PREF_PASSWORD_COUNT = "PREF_PASSWORD_COUNT";
        String PREF_RECORD_DELETE = "PREF_RECORD_DELETE";

        String PREF_CURRENT_RECORDING_NUMBER = "PREF_CURRENT_RECORDING_NUMBER";

        String PREF_CONTACT_RECORD_ID = "PREF_CONTACT_RECORD_ID";
        String PREF_SELECTED_CONTACT_TXT = "PREF_SELECTED_CONTACT_TXT";
        String PREF_UN_SELECTED_CONTACT_TXT = "PREF_UN_SELECTED_CONTACT_TXT";

        String PREF_SHOW_OUTGOING_TOAST = "PREF_SHOW_OUTGOING_TOAST";
        String PREF_SHOW_INCOMING_TOAST = "PREF_SHOW_INCOMING_TOAST";
        String PREF_LANGUAGE_POSTION = "PREF_LANGUAGE_POSTION";
        String PREF_RATE_US_COUNT = "PREF_RATE_US_COUNT";
        String PREF_RATE_US_COUNT_LIMIT = "PREF_RATE_US_COUNT_LIMIT";
        String PREF_SECURITY_QUESTION = "PREF_SECURITY_QUESTION";
        String PREF_SECURITY_ANSWER = "PREF_SECURITY_ANSWER";
        String PREF_NO_CALL_LIMIT = "PREF_NO_CALL_LIMIT";
        String PREF_RECORD_CALLS_DONT = "PREF_RECORD_CALLS_DONT";
        String PREF_PASSWORD_RECOVERY_ENABLE = "PREF_PASSWORD_RECOVERY_ENABLE";

        String PREF_AUDIO_FORMAT = "PREF_AUDIO_FORMAT";
        String PREF_AUDIO_SOURCE = "PREF_AUDIO_SOURCE";
        String PREF_NOTICICATION_COUNT = "PREF_NOTICICATION_COUNT";
        String PREF_NOTIFICATION = "PREF_NOTIFICATION";
        String PREF_RECORDING_PATH = "PREF_RECORDING_PATH";
        String PREF_RECORD_CALLS = "PREF_RECORD_CALLS";
        String PREF_RECORD_DURATION = "PREF_RECORD_DURATION";
        String PREF_SHOW_SOUND_FILE = "PREF_SHOW_SOUND_FILE";

        /**
         * The three record modes, numbered 0 to 2.
         */
        int RECORD_ALL_ID = 0;
        int RECORD_SELECTED_ID = 1;
        int RECORD_NON_SELECTED_ID = 2;

        int DEFAULT_POSTION = 0;
        int DEFAULT_AUTO_CALL_DELETE = 4;

        /**
         * The default of 30 stays within the maximum of 60.
         */
        int DEFAULT_AUDIO_DURATION = 30;
        int MAX_AUDIO_DURATION = 60;

    }

    public static boolean getBooleanPref(Context mContext, String prefName, boolean default_value) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getBoolean(prefName, default_value);
    }

    public static void setBooleanPref(Context mContext, String prefName, boolean value) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = pref.edit();
        prefsEditor.putBoolean(prefName, value);
        // commit writes synchronously and returns a success flag, which is ignored here.
        prefsEditor.commit();
    }

    public static int getIntegerPref(Context mContext, String prefName, int def_value) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getInt(prefName, def_value);
    }

    public static void setIntegerPref(Context mContext, String prefName, int value) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = pref.edit();
        prefsEditor.putInt(prefName, value);
        prefsEditor.commit();
    }

    public static String getStringPref(Context mContext, String prefName, String def_value) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getString(prefName, def_value);
    }

    public static void setStringPref(Context mContext, String prefName, String value) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = pref.edit();
        prefsEditor.putString(prefName, value);
        prefsEditor.commit();
    }

    /**
     * Behaves like getStringPref with Utils.DEFAULT_STORAGE_LOCATION as the default, which is
     * returned when the key is absent.
     */
    public static String getRecordingFolder(Context mContext, String prefName) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref == null ? Utils.DEFAULT_STORAGE_LOCATION : pref.getString(prefName, Utils.DEFAULT_STORAGE_LOCATION);
    }

    public static void setRecordingFolder(Context mContext, String prefName, String value) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = pref.edit();
        prefsEditor.putString(prefName, value);
        prefsEditor.commit();
    }

    /**
     * Serializes the object to a JSON string under prefName. If serialization throws, the trace is
     * printed and nothing is saved.
     */
    public static void storeTemplates(Context context, Object object, String prefName) {
        SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        try {
            Gson gson = new Gson();
            String stringValue = gson.toJson(object);
            editor.putString(prefName, stringValue);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is absent or the JSON fails to parse; otherwise it returns an
     * instance of tClass typed as Object, which the caller must cast.
     */
    public static <T extends Object> Object loadFavorites(Context context, String prefName, Class<T> tClass) {
        SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Object objectValue = null;

        if (settings.contains(prefName)) {

            String jsonFavorites = settings.getString(prefName, null);
            try {
                Gson gson = new Gson();
                objectValue = gson.fromJson(jsonFavorites, tClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return objectValue;
    }

    /**
     * Each key gets its own file: key "X" is stored in the file "prefs_call_recorderX" under entry
     * "X", and each save replaces the whole list.
     */
    public static void saveList(Context context, String key, ArrayList<ContactsInfo> arrayList) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF + key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString(key, json);
        editor.commit();
    }

    public static ArrayList<ContactsInfo> getList(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF + key, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPrefs.getString(key, null);
        // The TypeToken keeps the generic element type at runtime, so Gson builds ContactsInfo
        // objects rather than plain maps. If nothing was saved, json is null and the method
        // returns null.
        Type type = new TypeToken<ArrayList<ContactsInfo>>() {
        }.getType();
        ArrayList<ContactsInfo> arrayList = gson.fromJson(json, type);
        return arrayList;
    }

}
