/*
 * Lists call recordings from the recordings folder and lets the user play, delete, call back or
 * share each one, or pick several rows and delete them together. Loading goes through
 * MyAsynchronousTask, which calls back into onPreExecute, doInBackground and onPostExecute here;
 * doInBackground fills mList and onPostExecute sorts it newest first and hands it to the adapter.
 * On the first scan, recording files found anywhere under external storage are moved into the
 * recordings folder (scanFiles, scanDirectory, addFile, moveFiles), and the folder is loaded
 * afterwards. A long press starts an action mode whose callback drives selection and batch delete
 * through islongclick, selected_counter and the adapter's mCheckStates. Files older than the
 * configured age trigger a dialog that can rerun the task in "delete" mode.
 */
package com.priveria.allcallrecorder.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.activities.CallPlayerActivity;
import com.priveria.allcallrecorder.activities.MainActivity;
import com.priveria.allcallrecorder.adaptor.AppListAdaptor;
import com.priveria.allcallrecorder.models.CallRecordInfo;
import com.priveria.allcallrecorder.utils.MyAsynchronousTask;
import com.priveria.allcallrecorder.utils.Prefs;
import com.priveria.allcallrecorder.utils.Utils;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the listener that MyAsynchronousTask reports to and as the swipe-to-refresh listener,
 * which rescans on each pull.
 */
public class RecordedFragment extends Fragment implements MyAsynchronousTask.MyAsynchronousListner, SwipeRefreshLayout.OnRefreshListener {
    private ProgressDialog mProgressDialog;
    private AppListAdaptor appListAdaptor;
    private TextDrawable.IBuilder mDrawableBuilder;
    private TextView textdata;
    /**
     * Loaded records, indexed by list position. Popup actions, selectRow and deleteFiles all use a
     * row position as an index into this list, and into the adapter's mCheckStates array as well.
     */
    private List<CallRecordInfo> mList = new ArrayList<>();
    /**
     * True while multi-select started by a long press is active. While it is set, a tap toggles
     * the row instead of opening the popup menu.
     */
    private boolean islongclick = false;
    private ListView fileList;
    /**
     * Set during a load when any record is older than the configured number of days. Only the
     * dialog's OK button clears it, so choosing Settings leaves it set and the dialog appears
     * again on the next load.
     */
    private boolean haveOldFiles = false;
    private ActionMode mActionMode;
    /**
     * Count of checked rows, kept in step by selectRow and selectAll and reset by
     * disableSelection. It feeds the action-mode title and the select-all checkbox.
     */
    private int selected_counter;
    private ActionModeCallback mActionModeCallback;
    private final ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set by scanFiles and cleared in onPostExecute. While it is true, the popup menu refuses
     * every action and shows a snack bar.
     */
    private boolean isLoading = false;
    /**
     * The current load task, kept so that the next load can cancel it.
     */
    private MyAsynchronousTask myAsynchronousTask;
    private final int[] COLORS = new int[]{Color.parseColor("#800080")};
    public RecordedFragment() {
    }

    /**
     * Arguments are an empty bundle; nothing is read back from them.
     */
    public static RecordedFragment newInstance() {
        RecordedFragment fragment = new RecordedFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * type is passed on as params[0] and picks the mode in doInBackground: "load" reads the
     * folder, "delete" removes old records.
     */
    private void loadRecordingsFromDir(Context context, String type) {
        // Any earlier load task is cancelled before a new one starts. The serial executor runs the
        // new one only after the earlier one returns, so two tasks never fill mList at once.
        if (myAsynchronousTask != null) {
            myAsynchronousTask.cancel(true);
            myAsynchronousTask = null;
        }
        myAsynchronousTask = new MyAsynchronousTask(context, this);
        myAsynchronousTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_record_list, container, false);
    }

    /**
     * The view can be recreated, so the selection flag is reset before listeners are attached;
     * scanFiles then starts the first load.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        islongclick = false;
        textdata = (TextView) rootView.findViewById(R.id.calltextv);
        fileList = (ListView) rootView.findViewById(R.id.play_file_list);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(COLORS);

        appListAdaptor = new AppListAdaptor(getActivity());
        fileList.setAdapter(appListAdaptor);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Both conditions are needed: mActionMode alone is also non-null in other states,
                // and islongclick marks that selection came from a long press.
                if (mActionMode != null && islongclick) {
                    selectRow(view, position);
                    return;
                }
                showPopupMenu(view.findViewById(R.id.iv_menu), position, getActivity());
            }
        });
        fileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first long press enters selection mode; later long presses do nothing.
                // The pressed row's selector view is marked directly here, without changing
                // selected_counter or mCheckStates.
                if (!islongclick) {
                    islongclick = true;
                    enableSelection();

                    AppListAdaptor.ViewHolder holder = (AppListAdaptor.ViewHolder) view.getTag();
                    holder.row_selector.setSelected(true);
                    appListAdaptor.notifyDataSetChanged();
                }
                // Returns false, so the long-press event is left unconsumed.
                return false;
            }
        });
        scanFiles();
    }

    /**
     * Starts the contextual action mode with a fresh callback. Swipe refresh is turned off because
     * a rescan clears and refills mList while rows are checked by position.
     */
    private void enableSelection() {
        appListAdaptor.enableSelector(true);
        mActionModeCallback = new ActionModeCallback(this);
        mActionMode = getActivity().startActionMode(mActionModeCallback);

        mSwipeRefreshLayout.setEnabled(false);
        ((MainActivity) getActivity()).enableSelection();
    }

    /**
     * Runs when the action mode is destroyed. Setting mActionMode to null makes taps open the
     * popup menu again.
     */
    private void disableSelection() {
        Log.d("RecordedFragment", "Hello RecordedFragment.disableSelection ");
        selected_counter = 0;
        appListAdaptor.enableSelector(false);
        appListAdaptor.fillCheckbox(false);
        islongclick = false;
        mActionMode = null;
        mSwipeRefreshLayout.setEnabled(true);

        ((MainActivity) getActivity()).disableSelection();
    }

    /**
     * Toggles a row based on its selector view's current state and records the result in
     * mCheckStates, which deleteFiles reads. Example: with 5 rows and 4 checked, tapping the fifth
     * raises the count to 5; since 5 < 5 is false, the header checkbox becomes checked.
     */
    private void selectRow(View view, int position) {
        AppListAdaptor.ViewHolder holder = (AppListAdaptor.ViewHolder) view.getTag();
        boolean ischecked = false;
        if (!holder.row_selector.isSelected()) {
            ischecked = true;
        }
        appListAdaptor.mCheckStates[position] = ischecked;
        holder.row_selector.setSelected(ischecked);
        if (ischecked) {
            selected_counter++;
        } else
            selected_counter--;

        setPageTitle(selected_counter);
        if (mActionMode != null && mActionModeCallback != null && mActionModeCallback.checkBox != null) {
            // flag makes the callback's checkbox listener skip selectAll for this programmatic
            // change, which would otherwise refill every row. It is also reset here because
            // setChecked fires no listener when the state is unchanged.
            mActionModeCallback.flag = true;
            mActionModeCallback.checkBox.setChecked(!(selected_counter < appListAdaptor.getCount()));
            mActionModeCallback.flag = false;
        }
     }

    private void setPageTitle(int selectedcount) {
        if (mActionMode != null) {
            // The title is built from the field selected_counter; every caller passes that same
            // value.
            mActionMode.setTitle(String.valueOf(selected_counter) + " Selected");
        }
    }

    public void showPopupMenu(View v, final int position, Context context) {
        CharSequence[] items = new CharSequence[]{getResources().getString(R.string.play), getResources().getString(R.string.delete)
                , getResources().getString(R.string.call), getResources().getString(R.string.share_item)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
        builder.setTitle(null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A load clears and refills mList, so a position taken from the list on screen
                // could point at the wrong record until the load finishes.
                if (isLoading) {
                    Utils.showSnackBar(textdata, "Please wait...");
                } else {
                    // which follows the order of items: 0 play, 1 delete, 2 call, 3 share. Each
                    // action then asks the host activity for a full-screen ad.
                    switch (which) {
                        case 0:
                            playNow(position);
                            callFullAd();
                            break;
                        case 1:
                            deleteFile(position);
                            callFullAd();
                            break;
                        case 2:
                            call(mList.get(position).number);
                            callFullAd();
                            break;
                        case 3:
                            shareAll(mList.get(position).file.toString());
                            callFullAd();
                            break;
                        case 4:
                            sharewhatapp(mList.get(position).file.toString());
                            callFullAd();
                            break;
                    }
                }
            }
        });
        builder.show();
    }

    private void callFullAd() {
        // The cast assumes the fragment is hosted by MainActivity; any other host throws
        // ClassCastException here.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.callFullAd();
    }

    private void playNow(int pos) {
        //play the file
        Intent playIntent = new Intent(getActivity(), CallPlayerActivity.class);
        // The whole record goes into the intent, which requires CallRecordInfo to be Serializable
        // or Parcelable.
        playIntent.putExtra("call_data", mList.get(pos));
        startActivity(playIntent);
    }

    private void deleteFile(int pos) {
        // The record is read from the adapter, but the removal uses the same position in mList, so
        // both must list rows in the same order. The list is handed to the adapter again
        // afterwards. If the delete fails, the row stays.
        CallRecordInfo callRecordInfo = (CallRecordInfo) appListAdaptor.getItem(pos);
        if (callRecordInfo != null) {
            boolean deleted = callRecordInfo.file.delete();

            if (deleted) {
                Toast.makeText(getContext(), getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                mList.remove(pos);

                if (appListAdaptor != null)
                    appListAdaptor.setmList(mList);
            } else
                Toast.makeText(getContext(), getResources().getString(R.string.unable_deleted), Toast.LENGTH_SHORT).show();
        }
    }

    private void call(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        // From API 23 on, CALL_PHONE is a runtime permission. Without it, the call is skipped
        // silently, with no request and no message; on older versions the permission is granted at
        // install.
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                getActivity().startActivity(intent);
            }
        } else
            getActivity().startActivity(intent);
    }

    private void shareAll(String path) {
        Uri uri = Uri.fromFile(new File(path));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_recording_via)));
    }

    private void sharewhatapp(String path) {
        Uri uri = Uri.fromFile(new File(path));
        Intent share = new Intent(Intent.ACTION_SEND);
        // Same as shareAll, but limited to one app package before the chooser is built.
        share.setPackage("com.whatsapp");
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_recording_via)));
    }

    //Override Method of AysnTask Class for loading call record
    @Override
    public void onPreExecute() {
        // Posted to the view's message queue so the spinner is set on the UI thread, after any
        // pending layout of the swipe layout.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    //here we check call rocord for old file
    @Override
    public String doInBackground(Context context, String... params) {
        try {
            Thread.sleep(50);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String done = null;
        if (params[0].equals("delete")) {
            // The copy is iterated while mList is refilled. Removing entries from the list being
            // iterated would throw ConcurrentModificationException.
            List<CallRecordInfo> copyList = new ArrayList<>();
            copyList.addAll(mList);
            mList.clear();
            for (CallRecordInfo callRecordInfo : copyList) {
                if (callRecordInfo.isOld) {
                    // The result of delete is ignored, so a record leaves the list even if its
                    // file remains.
                    callRecordInfo.file.delete();
                    mList.remove(callRecordInfo);
                } else {
                    mList.add(callRecordInfo);
                }
            }
            copyList.clear();
            done = "delete";
        } else if (params[0].equals("load")) {
            // moveFiles and the recorder use the same folder, so moved files land where this load
            // looks.
            File dir = new File(Utils.getRecordingsFolder(context));
            Log.d("RecordedFragment", "Hello RecordedFragment.doInBackground " + dir);
            File[] listFiles = dir.listFiles();
            mList.clear();
            // listFiles returns null when the folder is missing or unreadable. The result is then
            // null and the list is empty.
            if (listFiles == null) {
                Log.e("RecordedFragment", "Hello RecordedFragment.doInBackground listFiles null ");
                return done;
            }
            List<File> files = new ArrayList<>();
            if (listFiles != null) {
                files.addAll(Arrays.asList(listFiles));
            }
            int size = files.size();
            if (size == 0) {
                done = null;
            } else {
                // The saved preference is an index into call_delete_values. For example, index 2
                // picks the third value as the age limit in days.
                int[] call_delete_values = context.getResources().getIntArray(R.array.call_delete_values);
                int days = call_delete_values[Prefs.getIntegerPref(context, Prefs.SETTINGS.PREF_RECORD_DELETE, Prefs.SETTINGS.DEFAULT_AUTO_CALL_DELETE)];
                // The asset text is read once per load and searched for every number; entry 1 of
                // the match becomes the location, and a single space is used when nothing matches.
                String filename = Utils.loadAssetTextAsString(context, "data.txt");
                if (mDrawableBuilder == null)
                    mDrawableBuilder = TextDrawable.builder().round();

                for (File file : files) {
                    String data = file.getName();
                    // Names that Utils.getDate cannot parse are skipped, so other files in the
                    // folder never show up in the list.
                    if (file.exists() && !TextUtils.isEmpty(data)) {
                        Date date = Utils.getDate(data);
                        if (date != null) {
                            CallRecordInfo callRecordInfo = new CallRecordInfo();
                            callRecordInfo.file = file;
                            callRecordInfo.number = Utils.getMobileNumber(data);
                            callRecordInfo.appName = Utils.getContactName(context, callRecordInfo.number);
                            callRecordInfo.appdate = Utils.getFormatDate(date);
                            callRecordInfo.apptime = Utils.getTime(data);
                            callRecordInfo.isInComming = Utils.getIsInComing(data);
                            callRecordInfo.date = date;

                            String[] location_array = Utils.getLocation(filename, callRecordInfo.number);
                            if (location_array != null) {
                                callRecordInfo.location = location_array[1];
                            } else
                                callRecordInfo.location = " ";

                            TextDrawable drawable;
                            // Known contacts get their initial on a color keyed on name plus
                            // number, so the same contact keeps the same color. Unknown callers
                            // get a blank label colored by number alone.
                            if (!callRecordInfo.appName.equals(Utils.UNKNOWN)) {
                                drawable = mDrawableBuilder.build(String.valueOf(callRecordInfo.appName.charAt(0)), mColorGenerator.getColor(callRecordInfo.appName + callRecordInfo.number));
                            } else
                                drawable = mDrawableBuilder.build(" ", mColorGenerator.getColor(callRecordInfo.number));

                            callRecordInfo.drawable = drawable;
                            // One old record is enough to make onPostExecute offer the delete
                            // dialog.
                            callRecordInfo.isOld = Utils.isOldFile(date, days);
                            if (callRecordInfo.isOld)
                                haveOldFiles = true;
                            mList.add(callRecordInfo);
                        }
                    }
                }
                // Sorts oldest first. Records without a date compare as equal, though every record
                // added here has one.
                Collections.sort(mList, new Comparator<CallRecordInfo>() {
                    @Override
                    public int compare(CallRecordInfo lhs, CallRecordInfo rhs) {
                        if (lhs.date != null && rhs.date != null)
                            return lhs.date.compareTo(rhs.date);
                        return 0;
                    }
                });
            }
        }
        return done;
    }

    @Override
    public void onPostExecute(String s) {
        // Cleared before the isAdded check, so popup actions are not blocked forever after the
        // screen is left during a load.
        isLoading = false;
        // A screen left or rotated while loading has no views or activity to update.
        if (!isAdded()) return;
        mSwipeRefreshLayout.setRefreshing(false);
        if (mList != null && mList.size() > 0) {
            textdata.setVisibility(View.GONE);
            // Sorts ascending and then reverses, giving newest first. Example: dates 1, 3, 2 sort
            // to 1, 2, 3 and end as 3, 2, 1.
            Collections.sort(mList, new Comparator<CallRecordInfo>() {
                @Override
                public int compare(CallRecordInfo lhs, CallRecordInfo rhs) {
                    if (lhs.date != null && rhs.date != null)
                        return lhs.date.compareTo(rhs.date);
                    return 0;
                }
            });
            Collections.reverse(mList);
        } else {
            try {
                if (textdata != null)
                    textdata.setText(getResources().getString(R.string.no_call_record_found));
            } catch (Exception e) {

            }
            textdata.setVisibility(View.VISIBLE);
        }
        if (appListAdaptor != null)
            appListAdaptor.setmList(mList);

        // Settings switches the pager to page 1. OK clears the flag and starts a "delete" run,
        // which comes back here with the flag false, so the dialog does not reopen. Both buttons
        // dismiss the dialog, and dismissal runs checkCallRecord.
        if (haveOldFiles) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.delete_old_Recording))
                    .setCancelable(false)
                    .setNegativeButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            ((MainActivity) getActivity()).setViewPagerItem(1);
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            haveOldFiles = false;
                            loadRecordingsFromDir(getContext(), "delete");
                        }
                    });
            AlertDialog dialog = builder.create();
            // This overrides the builder's setCancelable(false), so Back closes the dialog;
            // touches outside it still do not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.checkCallRecord();
                }
            });
            dialog.show();
        } else {
            // Without old files, the activity check runs directly; any exception from it,
            // including a missing activity, is swallowed.
            try {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.checkCallRecord();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The pref is set before the move starts, so the storage scan runs only once, even if it is
     * interrupted or moves nothing. Later calls, including swipe refresh, only reload the folder.
     */
    private void scanFiles() {
        isLoading = true;

        if (Prefs.getBooleanPref(getContext(), Prefs.IS_FILE_MOVED, false)) {
            loadRecordingsFromDir(getContext(), "load");
        } else {
            Prefs.setBooleanPref(getContext(), Prefs.IS_FILE_MOVED, true);
            movingList.clear();

            new AsyncTask<String, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    mSwipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(true);
                        }
                    });
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    mSwipeRefreshLayout.setRefreshing(false);
                    // moveFiles shows a dialog and uses resources, so it is skipped once the
                    // fragment is detached.
                    if (isAdded())
                        moveFiles();
                }

                @Override
                protected String doInBackground(String... params) {
                    // Lists the external storage root. Folders are walked by scanDirectory and
                    // files are checked by addFile, filling movingList on the pool thread before
                    // onPostExecute reads it.
                    File home = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                    Log.d("RecordedFragment", "Hello RecordedFragment.doInBackground " + home);
                    File[] list = home.listFiles();
                    if (list != null) {
                        for (File f : list) {
                            if (f.isDirectory()) {
                                scanDirectory(f);
                            } else {
                                addFile(f);
                            }
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * Walks folders depth first. listFiles returns null for unreadable folders, and those, like
     * empty ones, are skipped.
     */
    private void scanDirectory(File directory) {
        if (directory != null) {
            File[] list = directory.listFiles();
            if (list != null && list.length > 0) {
                for (File file : list) {
                    if (file.isDirectory()) {
                        scanDirectory(file);
                    } else {
                        addFile(file);
                    }
                }
            }
        }
    }

    private void addFile(File file) {
        String name = file.getAbsolutePath();
        // The prefix may appear anywhere in the absolute path, so every file under a folder whose
        // name contains it is also collected.
        if (name.contains(Utils.FILE_PREFIX)) {
            movingList.add(file);
        }
    }

    /**
     * Files found by the storage scan that are waiting to be moved. scanFiles clears it before
     * each scan.
     */
    private List<File> movingList = new ArrayList<>();

    /**
     * With nothing found, the folder is loaded at once. Otherwise a progress dialog is shown and
     * the move runs on the thread pool, with the recordings folder passed as params[0].
     */
    private void moveFiles() {
        if (movingList.size() <= 0) {
            loadRecordingsFromDir(getContext(), "load");
        } else {
            String destination = Prefs.getRecordingFolder(getContext(), Prefs.SETTINGS.PREF_RECORDING_PATH);
            onPreExecuteSetting(destination);
            new AsyncTask<String, Integer, String>() {
                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    // The value passed in is ignored; each call adds 1. Example: with 3 files and
                    // max 3, the bar reads 1/3, 2/3 and then full.
                    if (mProgressDialog != null)
                        mProgressDialog.incrementProgressBy(1);
                }

                @Override
                protected String doInBackground(String... params) {
                    if (movingList.size() > 0) {
                        String destination = params[0];
                        int processed = 0;
                        // The result of mkdirs is ignored; an existing folder is fine.
                        new File(destination).mkdirs();
                        for (File file : movingList) {
                            File new_file = new File(destination + File.separator + file.getName());
                            // A rename only works within one file system. When it fails,
                            // Utils.moveFile is used instead, for example when the target is on
                            // another mount.
                            if (!file.renameTo(new_file))
                                Utils.moveFile(file, new_file);
                            processed++;
                            publishProgress(processed);
                            try {
                                // Adds at least 10 ms per file, about 2 s for 200 files.
                                Thread.sleep(10);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        // The dialog is dismissed inside a try, so a failure such as a null dialog
                        // does not stop the reload below.
                        mProgressDialog.dismiss();
                    } catch (Exception e) {

                    }
                    // Reloads the folder whether or not any move succeeded, unless the screen was
                    // left. This runs on the UI thread after the dialog is dismissed.
                    if (isAdded())
                        loadRecordingsFromDir(getContext(), "load");
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Utils.getRecordingsFolder(getContext()));
        }
    }

    /**
     * The dialog is built only when files are waiting. It cannot be cancelled, so the user cannot
     * leave mid-move, and its max is the file count that onProgressUpdate counts up to.
     */
    public void onPreExecuteSetting(String destination) {
        int min = 0;
        int max = movingList.size();
        if (max > 0) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle(null);
            mProgressDialog.setMessage(getResources().getString(R.string.moving) + " " + destination);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setProgress(min);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMax(max);
            mProgressDialog.show();
        }
    }

    /**
     * Reads mCheckStates by index against mList, so the array must be at least as long as the list
     * and in the same order. Checked records have their files deleted, with the result ignored;
     * unchecked ones form the new list.
     */
    public void deleteFiles() {
        new AsyncTask<String, Void, List<CallRecordInfo>>() {

            @Override
            protected List<CallRecordInfo> doInBackground(String... params) {
                List<CallRecordInfo> newList = new ArrayList<CallRecordInfo>();
                for (int i = 0; i < mList.size(); i++) {
                    if (appListAdaptor.mCheckStates[i]) {
                        CallRecordInfo callRecordInfo = mList.get(i);
                        callRecordInfo.file.delete();
                    } else {
                        newList.add(mList.get(i));
                    }
                }
                return newList;
            }

            @Override
            protected void onPostExecute(List<CallRecordInfo> newList) {
                super.onPostExecute(newList);


                // Finishing the action mode triggers onDestroyActionMode and thus
                // disableSelection, which clears the counter and the checkboxes.
                mActionMode.finish();
                Utils.showSnackBar(textdata, R.string.item_deleted);

                // The contents are replaced in place, so the adapter receives the same list object
                // again.
                mList.clear();
                mList.addAll(newList);
                if (mList == null || mList.size() <= 0) {
                    if (textdata != null)
                        textdata.setText(getResources().getString(R.string.no_call_record_found));
                    textdata.setVisibility(View.VISIBLE);
                }

                if (appListAdaptor != null)
                    appListAdaptor.setmList(mList);

                // Scrolls back to the top, since the removed rows may have been above the visible
                // ones.
                fileList.setSelection(0);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    @Override
    public void onRefresh() {
        scanFiles();
    }

    /**
     * Called from the header checkbox when the change came from the user. Example: with 7 rows,
     * checking it sets the count to 7 and fills every checkbox.
     */
    private void selectAll(boolean ischecked) {
        if (ischecked)
            selected_counter = appListAdaptor.getCount();
        else
            selected_counter = 0;

        setPageTitle(selected_counter);
        appListAdaptor.fillCheckbox(ischecked);
    }

    CompoundButton.OnCheckedChangeListener selectallListner = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
            if (ischecked) {
                enableSelection();
                selected_counter = appListAdaptor.getCount();
            } else {
                selected_counter = 0;
                if (!islongclick)
                    disableSelection();
            }
            setPageTitle(selected_counter);
            appListAdaptor.fillCheckbox(ischecked);
        }
    };

    /**
     * Static nested class that holds the fragment explicitly. The menu supplies a select-all
     * checkbox as an action view; every other action item deletes the checked rows.
     */
    private static class ActionModeCallback implements ActionMode.Callback {

        CheckBox checkBox;
        RecordedFragment recordedFragment;
        /**
         * Set by selectRow around a programmatic setChecked so that the next checkbox change does
         * not call selectAll.
         */
        boolean flag = false;

        public ActionModeCallback(RecordedFragment recordedFragment) {
            this.recordedFragment = recordedFragment;
            flag = false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.contextual_list_view, menu);
            // The select_all item's action view must be a CheckBox; any other view fails the cast.
            checkBox = (CheckBox) menu.findItem(R.id.select_all).getActionView();
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!flag)
                        recordedFragment.selectAll(isChecked);

                    // Reset after each change, so only the one change that selectRow flagged is
                    // skipped.
                    flag = false;
                }
            });
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false, so the menu is left unchanged on each prepare.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // select_all does nothing on click; its checkbox listener handles the change.
                case R.id.select_all:
                    break;
                default:
                    recordedFragment.deleteFiles();
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            recordedFragment.disableSelection();
        }

    }

}
