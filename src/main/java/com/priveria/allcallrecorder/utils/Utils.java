/*
 * Static helpers for a call recorder. They find where recordings are stored, read call details out
 * of recording file names, look up contact names, apply a day-based age limit, format dates and
 * times, match a number prefix against a location data text, read asset text, move files and show
 * styled snackbars. The file-name parsers share one scheme: each field lies between two markers.
 * The timestamp sits between "TP1" and "TP2", the number between "TP3" and "TP4", and the
 * direction between "TP4" and "TP5". On bad input these parsers return a fallback instead of
 * throwing.
 */
package com.priveria.allcallrecorder.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Contacts;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.receiver.OutgoingReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utils {


    public static final String STORAGE_FOLDER = "Recordings";
    /**
     * Computed once, when the class loads, from the external storage root.
     */
    public static final String DEFAULT_STORAGE_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "All Call Recording";
    public static final String FILE_PREFIX = "call-channel1-";
    /**
     * Fallback that getContactName and getMobileNumber return when no usable value is found.
     */
    public static String UNKNOWN = "(Unknown)";

    /**
     * The folder recordings are kept in: "Recordings" under the chosen path, or ".Recordings" when
     * PREF_SHOW_SOUND_FILE is false, which is the default. A leading dot hides a folder by the
     * usual convention.
     */
    public static String getRecordingsFolder(Context context) {
        boolean isHidden = !Prefs.getBooleanPref(context, Prefs.SETTINGS.PREF_SHOW_SOUND_FILE, false);
        return Prefs.getRecordingFolder(context, Prefs.SETTINGS.PREF_RECORDING_PATH) + File.separator + ((isHidden) ? "." : "") + STORAGE_FOLDER;
    }

    /**
     * Starts with the legacy Contacts.Phones filter URI and name column, then loads
     * ContactsContract.PhoneLookup by reflection to use its URI and DISPLAY_NAME instead. Returns
     * UNKNOWN when no row matches or the name is blank, and null when any exception escapes the
     * lookup, such as a null cursor.
     */
    public static String getContactName(Context mContext, String number) {
        String name = null;
        try {
            Uri CONTENT_FILTER_URI;

            CONTENT_FILTER_URI = Contacts.Phones.CONTENT_FILTER_URL;
            String PHONELOOK_DISPLAY_NAME_COLUMN = Contacts.Phones.NAME;
            try {
                Class trimmedPhoneClass = Class.forName("android.provider.ContactsContract$PhoneLookup");
                Field contentUriFiled = trimmedPhoneClass.getField("CONTENT_FILTER_URI");
                // CONTENT_FILTER_URI is a static field, so the object passed to get is ignored.
                Uri PHONELOOK_CONTENT_FILTER_URI = (Uri) contentUriFiled.get(CONTENT_FILTER_URI);

                CONTENT_FILTER_URI = PHONELOOK_CONTENT_FILTER_URI;

                Field phoneLookupDisplayNameFiled = trimmedPhoneClass.getField("DISPLAY_NAME");
                PHONELOOK_DISPLAY_NAME_COLUMN = (String) phoneLookupDisplayNameFiled.get(null);

            } catch (Exception e) {
            }

            // The number is URL-encoded so characters such as '+' or '#' become part of the path
            // segment and do not break the URI.
            Uri uri = Uri.withAppendedPath(CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = new String[]{PHONELOOK_DISPLAY_NAME_COLUMN};

            ContentResolver contentResolver = mContext.getContentResolver();
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            name = "";
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();


            if (name == null || name.equals("") || name.trim().length() == 0) {
                name = UNKNOWN;
            }

        } catch (Exception e) {
            name = null;
        }
        return name;
    }

    /**
     * Returns the text between "TP3" and "TP4". For example, "...TP3555123TP4..." gives "555123".
     * A missing "TP4" makes substring throw, which yields UNKNOWN, and so does a blank segment.
     */
    public static String getMobileNumber(String file_name) {
        String mobile_number = UNKNOWN;
        try {

            int first = file_name.indexOf("TP3");
            int second = file_name.indexOf("TP4");

            mobile_number = file_name.substring(first + 3, second);

            if (mobile_number == null || mobile_number.trim().length() == 0) {
                mobile_number = UNKNOWN;
            }

        } catch (Exception e) {
            mobile_number = UNKNOWN;
        }

        return mobile_number;
    }

    /**
     * Compares the text between "TP4" and "TP5" with OutgoingReceiver.INCOMMING. Any parse failure
     * leaves false, so the call counts as outgoing.
     */
    public static boolean getIsInComing(String file_name) {
        boolean is_incoming = false;
        try {
            int first = file_name.indexOf("TP4");
            int second = file_name.indexOf("TP5");

            String in_out = file_name.substring(first + 3, second);

            if (in_out.equals(OutgoingReceiver.INCOMMING)) {
                is_incoming = true;
            } else {
                is_incoming = false;
            }


        } catch (Exception e) {

        }
        return is_incoming;
    }

    public static boolean isOldFile(Date call_date, int delete_days) {


        boolean is_old = false;

        // A null date or a negative delete_days means never old. Integer division truncates, so
        // with delete_days 0 a call made 23 hours ago gives diff 0 and is kept.
        if (call_date != null && delete_days >= 0) {

            Calendar prev_calendar = Calendar.getInstance();
            Calendar curr_calendar = Calendar.getInstance();

            prev_calendar.setTime(call_date);
            curr_calendar.setTimeInMillis(System.currentTimeMillis());

            // Whole days since the call, across year ends too; e.g. a call 8 days ago with
            // delete_days 7: 8 > 7, so old.
            long diff = (curr_calendar.getTimeInMillis() - prev_calendar.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS;

            if (diff > delete_days) {
                is_old = true;
            }
        }
        return is_old;
    }


    /**
     * Reads the epoch milliseconds between "TP1" and "TP2". For example, "TP11500000000000TP2"
     * parses to 1500000000000. Returns null when either marker is missing or the text is not a
     * number, and prints the stack trace in that second case.
     */
    public static Date getDate(String file_name) {
        Date this_date = null;
        try {
            int first = file_name.indexOf("TP1");
            int second = file_name.indexOf("TP2");

            if (first >= 0 && second >= 0) {
                String full_date = file_name.substring(first + 3, second);

                long time_milles = Long.parseLong(full_date);
                this_date = new Date(time_milles);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this_date;
    }

    public static String getFormatDate(Date thisdate) {
        // A single space rather than null is returned for a null date.
        String date = " ";

        if (thisdate == null) {
            return date;
        }

        try {
            // Abbreviated month, two-digit day and four-digit year, in the default locale.
            SimpleDateFormat dateformat = new SimpleDateFormat("MMM dd, yyyy");
            date = dateformat.format(thisdate);
        } catch (Exception e) {

        }
        return date;
    }

    /**
     * Uses the same TP1/TP2 parsing as getDate, but without the marker check. Any failure returns
     * " ".
     */
    public static String getTime(String file_name) {
        String createtime = " ";
        try {
            int first = file_name.indexOf("TP1");
            int second = file_name.indexOf("TP2");

            String full_date = file_name.substring(first + 3, second);

            long time_milles = Long.parseLong(full_date);
            Date thisdate = new Date(time_milles);

            // 12-hour clock with an AM/PM marker. A new formatter is made on each call, so no
            // SimpleDateFormat instance is shared between threads.
            SimpleDateFormat dateformat = new SimpleDateFormat("hh:mm a");
            createtime = dateformat.format(thisdate);
        } catch (Exception e) {

        }
        return createtime;
    }

    /**
     * Returns the comma fields found for the number's prefix, or null. Numbers shorter than 10
     * digits or starting with 1 to 6 are rejected, and any exception also yields null.
     */
    public static String[] getLocation(String data, String mobile) {
        try {

            int mobile_len = mobile.length();

            if (mobile_len < 10 || mobile.startsWith("1") || mobile.startsWith("2") || mobile.startsWith("3")
                    || mobile.startsWith("4") || mobile.startsWith("5") || mobile.startsWith("6")) {
                return null;
            }

            // Keeps the last 10 digits, so a country code in front is dropped: "919876543210"
            // becomes "9876543210".
            if (mobile_len > 10) {
                mobile = mobile.substring(mobile_len - 10);
            }

            // Builds the lookup key from the first four digits: "9876543210" gives "98,76".
            mobile = mobile.substring(0, 2) + "," + mobile.substring(2, 4);


            int mobile_index = data.indexOf(mobile);
            // A prefix missing from the data has no location.
            if (mobile_index < 0) {
                return null;
            }

            // Takes the up to 89 characters that start 11 characters past the key.
            String callerinfo = data.substring(mobile_index + 11, Math.min(mobile_index + 100, data.length()));

            String mmcc_mnc = getDetails(callerinfo);

            String operator = null;
            String location = null;

            if (mmcc_mnc != null) {

                // The first field is treated as the operator and the second as the location. Both
                // must exist and be at least 4 characters long.
                String[] mmcc_mnc_array = mmcc_mnc.split(",");
                if (mmcc_mnc_array != null) {
                    if (mmcc_mnc_array.length > 0) {
                        operator = mmcc_mnc_array[0];
                    }
                    if (mmcc_mnc_array.length > 1) {
                        location = mmcc_mnc_array[1];
                    }
                }

                if (operator == null || location == null || operator.length() < 4 || location.length() < 4) {
                    return null;
                }


                // The whole split array is returned, so callers receive every comma field that
                // came before ",1", not only the two checked.
                return mmcc_mnc_array;
            }

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Text shorter than 25 characters gives null. Otherwise returns everything before the first
     * ",1". If ",1" is absent, indexOf gives -1 and substring throws, which getLocation catches
     * and turns into null.
     */
    public static String getDetails(String callerinfo) {
        if (callerinfo.length() < 25) {
            return null;
        }
        String details = null;
        details = callerinfo.substring(0, callerinfo.indexOf(",1"));
        return details;
    }

    /**
     * Joins the lines with '\n' and adds no trailing newline; readLine also drops '\r', so
     * "a\r\nb\n" becomes "a\nb". Returns null when the asset cannot be read.
     */
    public static String loadAssetTextAsString(Context context, String name) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));

            String str;
            // Puts a separator before every line except the first, so the result has no leading
            // newline.
            boolean isFirst = true;
            while ((str = in.readLine()) != null) {
                if (isFirst)
                    isFirst = false;
                else
                    buf.append('\n');
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            Log.e("Utils", "Error opening asset " + name);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("Utils", "Error closing asset " + name);
                }
            }
        }

        return null;
    }


    /**
     * Moves by copying and then deleting the source. Errors are logged, not thrown, so callers
     * cannot tell whether the move happened.
     */
    public static void moveFile(File src, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Nothing is moved when either path is a directory.
            if (src.isDirectory() || target.isDirectory()) {
                return;
            }


            // The target's parent folders are created first, because FileOutputStream does not
            // create missing directories.
            File target_dir = new File(target.getParent());

            if (!target_dir.exists()) {
                target_dir.mkdirs();
            }


            in = new FileInputStream(src);
            out = new FileOutputStream(target);

            // Copies in 1 KB chunks, writing only the len bytes each read returned.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            // The source is deleted only after the whole copy succeeds; any exception leaves it in
            // place and removes the partial target.
            src.delete();

        } catch (FileNotFoundException ex) {
            Log.e("tag", ex.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            if (out != null) {
                target.delete();
            }
        } finally {
            // Closing the streams again after the normal path is harmless, since closing an
            // already closed file stream does nothing.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                Log.e("tag", "Error closing " + target);
            }
        }
    }


    /**
     * An Integer is taken as a string resource id and a String as literal text. Any other type,
     * including null, shows nothing.
     */
    public static void showSnackBar(View view, Object obj) {

        Snackbar snackbar = null;

        if (obj instanceof Integer) {
            snackbar = Snackbar.make(view, (Integer) obj, Snackbar.LENGTH_LONG);
        } else if (obj instanceof String) {
            snackbar = Snackbar.make(view, (String) obj, Snackbar.LENGTH_LONG);
        } else {
            return;
        }
        View snakbarView = snackbar.getView();
        snakbarView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.snakbar_bg));
        // Looks up the snackbar's own text view by id to recolor the message.
        TextView tv = (TextView) snakbarView.findViewById(R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(view.getContext(), R.color.snakbar_text));
        snackbar.show();
    }

    /**
     * Compares the network country ISO code with "in", ignoring case. Any other code returns true.
     */
    public static boolean getIsOutSideIndia(Context context) {
        boolean is_country_outside_india = false;
        TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!teleMgr.getNetworkCountryIso().equalsIgnoreCase("in")) {
            is_country_outside_india = true;
        }
        return is_country_outside_india;
    }

}
