/*
 * Lets the user type a phone number or pick one from the device call log. It checks the number and
 * then looks up a network name and location for it in a bundled asset text file. The call-log
 * button opens a dialog backed by a CursorAdapter over the system call log, and choosing a row
 * fills the number field. Tracking runs MyAsynchronousTask with this fragment as its listener:
 * onPreExecute locks the input, doInBackground calls searchNumber, and onPostExecute unlocks the
 * input and shows the comma-separated result. The myAsynchronousTask field doubles as a busy flag,
 * so only one lookup can run at a time.
 */
package com.priveria.allcallrecorder.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.activities.MainActivity;
import com.priveria.allcallrecorder.utils.MyAsynchronousTask;
import com.priveria.allcallrecorder.utils.Utils;
import com.dd.processbutton.iml.ActionProcessButton;
import com.material.widget.FloatingEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationFragment extends Fragment implements MyAsynchronousTask.MyAsynchronousListner {

    private static final String TAG = "LocationFragment";

    /**
     * Shared static formatter, used only from bindView on the UI thread, which matters because
     * SimpleDateFormat keeps mutable state.
     */
    private static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");

    private FloatingEditText mNumber;
    private ActionProcessButton btnTrack;
    private TextView tv_location_info;
    private TextView tv_info;
    /**
     * Non-null while a lookup is running; trackNumber refuses to start another until onPostExecute
     * sets it back to null.
     */
    private MyAsynchronousTask myAsynchronousTask;

    public static LocationFragment newInstance() {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNumber = (FloatingEditText)view.findViewById(R.id.et_number);
        tv_location_info = (TextView)view.findViewById(R.id.tv_location_info);
        tv_info = (TextView)view.findViewById(R.id.tv_info);

        // Either the keyboard's search action or the layout's custom track action id starts a
        // lookup. Returning false for other actions leaves them to the default handling.
        mNumber.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                if (id == R.id.track || id == EditorInfo.IME_ACTION_SEARCH) {
                    trackNumber();
                    handled = true;
                }
                return handled;
            }
        });
        btnTrack = (ActionProcessButton)view.findViewById(R.id.btn_track);
        btnTrack.setMode(ActionProcessButton.Mode.ENDLESS);
        // A click both tracks and calls the host's ad method; if a lookup is already running,
        // tracking silently does nothing but the ad call still happens.
        btnTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackNumber();
                callFullAd();
            }
        });

        ImageButton ibtn_call_log = (ImageButton)view.findViewById(R.id.ibtn_call_log);
        ibtn_call_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCallLog();
                callFullAd();
            }
        });

    }

    /**
     * Lists the whole call log in default sort order with no filter. On API 23 and up it does
     * nothing, with no prompt, unless READ_CALL_LOG is already granted. The dialog owns the
     * cursor: it is closed either when a row is picked or when the dialog is cancelled.
     */
    public void getCallLog() {

        String[] projection = {CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME};
        String viaOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
        String WHERE = null;

        // checkSelfPermission is reached only on API 23 and up because the || short-circuits;
        // below that, the permission comes from the manifest.
        if(Build.VERSION.SDK_INT < 23
                || getActivity().checkSelfPermission(android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            final Cursor callLog_cursor = getActivity().getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    projection,
                    WHERE,
                    null,
                    viaOrder
            );
            AlertDialog.Builder myversionOfCallLog = new AlertDialog.Builder(getActivity());

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int item) {
                    // The guard stops a second pick from reading a cursor already closed by the
                    // first. Position item maps straight to a cursor row because the adapter shows
                    // one row per cursor row.
                    if(callLog_cursor != null && !callLog_cursor.isClosed()) {
                      callLog_cursor.moveToPosition(item);
                      String number = callLog_cursor.getString(callLog_cursor.getColumnIndex(CallLog.Calls.NUMBER));
                      callLog_cursor.close();
                      Log.d("LocationFragment", "Hello LocationFragment.onClick" + number);
                      mNumber.setText("" + number);
                      mNumber.setSelection(number.length());
                    }
                }
            };
            // autoRequery is false, so the list is a snapshot taken when the dialog opens.
            CursorAdapter c= new CursorAdapter(getActivity(),callLog_cursor,false) {

                @Override
                public View newView(Context context, Cursor cursor, ViewGroup parent) {
                    return (LayoutInflater.from(context)).inflate(R.layout.view_list_callog_item, null);
                }

                @Override
                public void bindView(View view, Context context, Cursor cursor) {
                    TextView name = (TextView)view.findViewById(R.id.tv_name);
                    TextView phone = (TextView)view.findViewById(R.id.tv_phone);
                    TextView datetv = (TextView)view.findViewById(R.id.tv_date);

                    String name_str = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    String callDate = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
                    // DATE holds epoch milliseconds, read as a string and parsed to a long for the
                    // formatter.
                    Date callDayTime = new Date(Long.valueOf(callDate));
                    // With no cached contact name, the number takes the name slot and the phone
                    // line is hidden.
                    if (name_str == null || name_str.length() == 0) {
                        name.setText(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                        phone.setText("");
                        phone.setVisibility(View.GONE);
                    } else {
                        phone.setVisibility(View.VISIBLE);
                        name.setText(name_str);
                        phone.setText(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
                    }

                    String callType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    int res = -1;
                    int dircode = Integer.parseInt(callType);
                    // Missed calls reuse the received icon; any other type leaves res at -1.
                    switch (dircode) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            res = R.drawable.ic_communication_call_made;
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            res = R.drawable.ic_communication_call_received;
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            res = R.drawable.ic_communication_call_received;
                            break;
                    }
                    String formatdate = DATEFORMAT.format(callDayTime);
                    datetv.setText("" + formatdate);
                    // Clearing the drawable for unknown types matters because the adapter reuses
                    // views, which may still carry a previous row's icon.
                    if ( res != -1)
                        datetv.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
                    else
                        datetv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            };
            myversionOfCallLog.setAdapter(c, listener);
            // Closing the dialog with back or a tap outside closes the cursor too.
            myversionOfCallLog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    if (callLog_cursor != null) callLog_cursor.close();
                }
            });
            View title = LayoutInflater.from(getActivity()).inflate(R.layout.view_list_title,null);
            myversionOfCallLog.setCustomTitle(title);
            myversionOfCallLog.create().show();
        }
    }

    /**
     * Assumes the fragment is attached to a MainActivity; any other host would fail the cast.
     */
    private void callFullAd() {

        MainActivity ma = (MainActivity)getActivity();
        ma.callFullAd();
    }

    /**
     * Checks run in order: blank input first, then isNumberValid. Each failure marks the field
     * with an error and focuses it, and a task starts only when both checks pass and none is
     * running.
     */
    private void trackNumber() {
        if(myAsynchronousTask == null) {
            String number = mNumber.getText().toString();
            if (TextUtils.isEmpty(number)) {
                mNumber.setValidateResult(false, getString(R.string.error_valid_number_blank));
                mNumber.requestFocus();
            } else if (!isNumberValid(number)) {
                mNumber.requestFocus();
            } else {
                mNumber.setValidateResult(true, null);
                myAsynchronousTask = new MyAsynchronousTask(getContext(), this);
                myAsynchronousTask.execute(number + "");
            }
      }
    }

    /**
     * Returns true, despite the variable name, when the input has at least 10 characters and does
     * not start with 1 through 6, and sets the field's error text otherwise. For example,
     * "9876543210" passes, "5123456789" fails the prefix check, and "98765" fails the length
     * check.
     */
    private boolean isNumberValid(String number) {
        boolean cancel = false;
        if (number.length()  < 10) {
            mNumber.setValidateResult(false, getString(R.string.error_valid_number_10));
        } else if (number.startsWith("1") || number.startsWith("2") || number.startsWith("3") || number.startsWith("4")
                || number.startsWith("5") || number.startsWith("6") ) {
            mNumber.setValidateResult(false, getString(R.string.error_valid_number));
        } else {
            cancel = true;
        }
        return cancel;
    }

    @Override
    public void onPreExecute() {
        // Moves the button from 10 here to 100 in onPostExecute. Both controls are disabled so the
        // number cannot change or be resubmitted mid-lookup.
        btnTrack.setProgress(10);
        btnTrack.setEnabled(false);
        mNumber.setEnabled(false);
    }

    @Override
    public String doInBackground(Context context, String... params) {
        // Waits two seconds after the lookup before returning, so the busy state shows for at
        // least that long; an interruption only prints the trace and the result is still returned.
        String response = searchNumber(context, params[0]);

        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return response;
    };

    @Override
    public void onPostExecute(String result) {
        btnTrack.setProgress(100);
        // The busy flag is cleared before the result is shown, so a new lookup can start right
        // away.
        myAsynchronousTask = null;
        btnTrack.setEnabled(true);
        mNumber.setEnabled(true);
        // Reads the field's current text, which matches the searched number because the field was
        // disabled during the lookup.
        showData(getContext(), mNumber.getText().toString(), result);
    }

    /**
     * Keeps the last 10 characters, then builds the search key from the first four as "AB,CD". For
     * example, "+919876543210" (13 characters) becomes "9876543210" and then the key "98,76". At
     * least four characters are required; calls from trackNumber always have ten or more.
     */
    private String searchNumber(Context context, String number) {
        String phone_details = null;
        if(number == null) return phone_details;
        int len = number.length();
        if (len > 10) {
            number = number.substring(len - 10);
        }
        number = number.substring(0, 2) + "," + number.substring(2, 4);

        String filename = "data.txt";
        String file_contents = Utils.loadAssetTextAsString(context, filename);

        // Only the first match in the asset text is used.
        int index = file_contents.indexOf(number);
        // A prefix missing from the file has no details.
        if (index < 0) return phone_details;
        // Takes the up to 89 characters from 11 past the key's start to 100 past it, and hands
        // them to Utils.getDetails.
        String caller_info = file_contents.substring(index+11, Math.min(index + 100, file_contents.length()));
        phone_details = Utils.getDetails(caller_info);
        return phone_details;
    }

    /**
     * Expects data as network name, a comma, then location, and ignores any further fields. Both
     * parts must be at least four characters to be shown; a null or too-short result shows the
     * unknown-location toast instead.
     */
    private  void showData(Context context, String number, String data) {

        String network_name = null , location = null;
        String[] subdata = null;
        if (data != null) {
            subdata = data.split(",");
            if (subdata != null) {
                if(subdata.length > 0)
                    network_name = subdata[0];
                if(subdata.length > 1)
                    location = subdata[1];
            }
        }

        try {
            // Cleared first so an earlier result does not stay on screen when this lookup only
            // produces a toast.
            tv_location_info.setText("");
            if (network_name != null && location != null
                    && network_name.length() >= 4 && location.length() >= 4) {
                // The country line always shows the india string resource, whatever the number.
                tv_location_info.setText(getResources().getString(R.string.mobile_no)+": "+number+" \n" +
                        getResources().getString(R.string.country)+": "+ getResources().getString(R.string.india) + "\n" +
                        getResources().getString(R.string.network)+": "+network_name + "\n" +
                        getResources().getString(R.string.number_location)+": "+location);

            } else {
                Toast.makeText(context, getResources().getString(R.string.unknown_location), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
        }
    }
}
