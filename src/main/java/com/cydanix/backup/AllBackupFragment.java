/*
 * Shows the saved backup files of one kind in a list and lets the user start a new export, import
 * a backup by tapping its row, or select rows to share or delete. The list runs in one of two
 * modes: import mode, where a tap starts an ImportTask, and selection mode, where a tap toggles a
 * row; enableSelection and disableSelection swap the row click listener. The selection is kept in
 * adapter.mCheckStates and mirrored in selected_counter, which is kept in step with the select-all
 * checkbox and the header text. The adapter reports file counts through onFilesCounterChange,
 * which switches between the list and the empty-state layout, and the export task reports its
 * finished file through onBackupComplete. Handled button clicks are also passed on to an optional
 * BackUpViewClick listener.
 */
package com.cydanix.backup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.backup.systembackup.exporter.ContactsExporter;
import com.cydanix.backup.systembackup.exporter.ExportTask;
import com.cydanix.backup.systembackup.parser.ImportTask;
import com.cydanix.backup.util.AppPreference;
import com.cydanix.backup.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AllBackupFragment extends Fragment
        implements View.OnClickListener, AllBackupAdapter.onCountComplete,
        ExportTask.onBackupComplete {

    /**
     * Static handle to the most recently created fragment, assigned in onCreate, so a newer
     * instance replaces an older one.
     */
    public static AllBackupFragment INSTANCE;
    public static final int API_LEVEL = Build.VERSION.SDK_INT;
    public static boolean CANHAVEROOT = false;
    /**
     * Backup storage folder read from AppPreference in onCreate; being static, every instance
     * shares the value last read.
     */
    public static File DIR;
    public static final Uri SMS_URI = Uri.parse("content://sms");
    public AllBackupAdapter adapter;
    private Button btn_backup;
    private CheckBox btn_selectall;
    private ImageButton btn_share, btn_delete;
    private Button btn_first_backup;
    private TextView txt_backupname;
    private ListView backup_list;
    private TextView total_backups, no_backup_msg;

    private ProgressDialog importDialog, exportDialog;
    private Typeface typeface;
    private RelativeLayout backup_layout;
    private LinearLayout no_backup_layout;
    private View relativeLayoutForHeader;

    /**
     * Both are set once in onCreate and passed to the adapter; backup_kind also picks the share
     * subject, the empty-state name and the kind given to ExportTask.
     */
    private int nameid, backup_kind;

    /**
     * Adapter positions of the rows picked by the last getList call, rebuilt on each call.
     */
    private ArrayList<Integer> selected_pos = new ArrayList<>();

    private AlertDialog deleteFileDialog;
    private AlertDialog overridewarning;
    private AlertDialog onbackupComplete;

    /**
     * Holds only the file from the latest finished export, so the share button of the completion
     * dialog shares just that file.
     */
    private List<File> backup_cmplte_file = new ArrayList<>();

    /**
     * Count of checked rows; it has to match the true entries of adapter.mCheckStates for the
     * select-all checkbox to show the right state.
     */
    private int selected_counter;
    /**
     * True while selection mode was entered by a long press; it keeps selection mode open when
     * select-all is unchecked.
     */
    private boolean islongclick = false;

    private BackUpViewClick backUpViewClick;

    /**
     * The arguments bundle is empty; the fragment reads none of its settings from it.
     */
    public static AllBackupFragment newInstance() {

        AllBackupFragment fragment = new AllBackupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The storage location is read when the fragment is created, so a later change in
        // preferences shows up only in a newly created fragment.
        DIR = new File(AppPreference.getInstance(getContext()).getStorageLocation());
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/simple.otf");
        INSTANCE = this;
        nameid = ContactsExporter.NAMEID;
        // Kinds 1, 2, 3, 5 and 6 have their own case in setKindTypeface, so this value falls
        // through to its default branch.
        backup_kind = 8;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.allbackup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        islongclick = false;
        total_backups = (TextView) view.findViewById(R.id.total_backups);
        no_backup_msg = (TextView) view.findViewById(R.id.no_backup_msg);
        no_backup_layout = (LinearLayout) view.findViewById(R.id.no_backup_layout);
        relativeLayoutForHeader = view.findViewById(R.id.relativeLayoutForHeader);
        backup_layout = (RelativeLayout) view.findViewById(R.id.backup_layout);

        // Share and delete buttons and the adapter are set up before initViews, because initViews
        // registers listeners on these buttons and attaches the adapter to the list.
        btn_share = (ImageButton) view.findViewById(R.id.btn_share);
        btn_delete = (ImageButton) view.findViewById(R.id.btn_delete);
        adapter = new AllBackupAdapter(getActivity(), this, nameid, backup_kind);

        initViews(view);
        // Starts with an empty header because no row is selected yet.
        setPageTitle(0);
    }

    /**
     * Sends the files to another app as file URIs through a chooser. With one file the subject
     * reads "All Backup Files"; with two or more it uses the name for backup_kind.
     */
    @SuppressLint("NewApi")
    private void MultiShare(final List<File> filestoshare) {
        String name = "All";
        if (filestoshare.size() > 1) {
            name = getString(Utility.getBackupName(backup_kind));
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application");
        intent.putExtra(Intent.EXTRA_SUBJECT, name + " Backup Files");
        intent.setType("text/xml");
        ArrayList<Uri> files = new ArrayList<>();
        Uri uri = null;
        for (File file : filestoshare) {
            // Makes each file readable by every app, since the receiving app opens it through a
            // plain file URI.
            file.setReadable(true, false);
            uri = Uri.fromFile(file);
            files.add(uri);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        //A dialog will appear asking the user to choose an app to share the files with
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void initViews(View view) {
        backup_list = (ListView) view.findViewById(R.id.backup_list);
        btn_selectall = (CheckBox) view.findViewById(R.id.btn_selectall);
        txt_backupname = (TextView) view.findViewById(R.id.txt_backupname);
        btn_backup = (Button) view.findViewById(R.id.btn_backup);
        btn_first_backup = (Button) view.findViewById(R.id.btn_first_backup);

        backup_list.setAdapter(adapter);
        btn_backup.setOnClickListener(this);
        btn_selectall.setOnCheckedChangeListener(selectallListner);
        btn_share.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_first_backup.setOnClickListener(this);
        backup_list.setOnItemClickListener(importlistener);

        // A long press switches the list to selection mode and marks the pressed row's selector,
        // then redraws the rows.
        backup_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                islongclick = true;
                enableSelection();
                AllBackupAdapter.AllBackupHolder holder = (AllBackupAdapter.AllBackupHolder) view.getTag();
                holder.row_selector.setSelected(true);
                adapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    /**
     * With select-all checked every row is marked and the counter set to the adapter count;
     * unchecking clears the counter and leaves selection mode unless a long press opened it.
     * Example: with 4 rows, checking sets selected_counter to 4 and the header to the select-all
     * text.
     */
    CompoundButton.OnCheckedChangeListener selectallListner = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {

            if (ischecked) {
                enableSelection();
                selected_counter = adapter.getCount();
            } else {
                selected_counter = 0;
                if (!islongclick) {
                    disableSelection();
                }
            }
            setPageTitle(selected_counter);
            adapter.fillCheckbox(ischecked);
            callFullClick(buttonView);
        }
    };

    /**
     * List click handler in import mode: it resets the shared progress dialog and hands the tapped
     * file and the row's count view to a new ImportTask.
     */
    AdapterView.OnItemClickListener importlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            AllBackupAdapter.AllBackupHolder holder = (AllBackupAdapter.AllBackupHolder) view.getTag();

            // A single progress dialog is created lazily and reused for every import.
            if (importDialog == null) {
                importDialog = new ProgressDialog(getActivity());
            }
            checkProgressDialog(importDialog);

            new ImportTask(importDialog, adapter.files.get(position), holder.backup_count);

        }
    };

    /**
     * List click handler in selection mode; swapped in by enableSelection and out again by
     * disableSelection.
     */
    AdapterView.OnItemClickListener selectlistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectRow(view, position);
        }
    };

    /**
     * Toggles one row's checked state in both the adapter array and the row view, then updates the
     * counter and the select-all checkbox to match.
     */
    private void selectRow(View view, int pos) {
        AllBackupAdapter.AllBackupHolder holder = (AllBackupAdapter.AllBackupHolder) view.getTag();
        boolean key = false;
        if (!holder.row_selector.isSelected()) {
            key = true;
        }

        adapter.mCheckStates[pos] = key;
        holder.row_selector.setSelected(key);

        if (key) {
            selected_counter++;
        } else {
            selected_counter--;
        }
        setPageTitle(selected_counter);

        // The listener is detached while the checkbox is set from code; otherwise selectallListner
        // would run and mark or clear every row and reset the counter.
        btn_selectall.setOnCheckedChangeListener(null);

        // Example: with 3 rows and 2 already checked, checking the third makes the counter 3,
        // which equals the count, so select-all becomes checked; unchecking any row then drops it
        // to 2 and select-all is cleared.
        if (selected_counter < adapter.getCount()) {
            btn_selectall.setChecked(false);
        } else {
            btn_selectall.setChecked(true);
        }

        btn_selectall.setOnCheckedChangeListener(selectallListner);
    }

    /**
     * Leaves selection mode first, so rows go back to import on tap, then resets the shared export
     * dialog and runs an ExportTask for the given kind with this fragment as its completion
     * callback.
     */
    private void takeBackup(int id) {

        disableSelection();
        if (exportDialog == null) {
            exportDialog = new ProgressDialog(getActivity());

        }
        checkProgressDialog(exportDialog);

        checkExportTaskForIncompleteData(new ExportTask(adapter, exportDialog, this, getActivity(), id));

    }

    // Resets the dialog to an empty horizontal progress bar from 0 to 100
    private void checkProgressDialog(ProgressDialog dialog) {
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setMessage("");
    }

    /**
     * Only starts the task; no check is made here before execute.
     */
    private void checkExportTaskForIncompleteData(ExportTask exportTask) {
        exportTask.execute();
    }

    /**
     * Handles each button and then forwards the click through callFullClick. When the
     * override-backup preference is on, a backup waits for the warning dialog's confirmation.
     */
    @Override
    public void onClick(View v) {
        if (v == btn_backup) {

            if (AppPreference.getInstance(getActivity()).getOverrideBackup()) {
                showOverrideWarning();
            } else {
                takeBackup(backup_kind);
            }
            callFullClick(v);
        } else if (v == btn_share) {
            List<File> selList = getList();
            if (selList.size() > 0) {
                // getList is called again here, which rebuilds selected_pos and returns the same
                // selection.
                MultiShare(getList());
            } else {
                Utility.display(getActivity(), getString(R.string.share_steps));
            }
            callFullClick(v);
        } else if (v == btn_selectall) {
            // This branch tracks its own state with isSelected, which is separate from the
            // checkbox's checked state used by selectallListner.
            boolean key = false;
            if (!btn_selectall.isSelected()) {
                key = true;
            }
            adapter.fillCheckbox(key);
            btn_selectall.setSelected(key);

            if (key) {
                selected_counter = adapter.getCount();
            } else {
                selected_counter = 0;
            }
            setPageTitle(selected_counter);
            callFullClick(v);
        } else if (v == btn_delete) {
            List<File> selList = getList();
            if (selList.size() > 0) {
                deleteMultiple(selList);
            } else {
                Utility.display(getActivity(),
                        getString(R.string.delete_steps));
            }
            callFullClick(v);
        } else if (v == btn_first_backup) {
            takeBackup(backup_kind);
            callFullClick(v);
        }
    }

    /**
     * Passes the clicked view on to the outside listener; with no listener set the click is simply
     * not forwarded.
     */
    private void callFullClick(View view) {
        if (backUpViewClick != null) {
            backUpViewClick.onViewCLick(view);
        }
    }

    /**
     * Same share-or-delete logic as the button branch in onClick, for callers outside the
     * fragment; it does not forward the click.
     */
    public void onClickDelete() {
        List<File> selList = getList();
        if (selList.size() > 0) {
            deleteMultiple(selList);
        } else {
            Utility.display(getActivity(), getString(R.string.delete_steps));
        }
    }

    public void onClickShare() {
        List<File> selList = getList();
        if (selList.size() > 0) {
            MultiShare(getList());
        } else {
            Utility.display(getActivity(), getString(R.string.share_steps));
        }
    }

    /**
     * Called by the adapter when its file count is known or changes, and by the delete
     * confirmation after removal. A positive count shows the list, header and action buttons with
     * the total; zero hides them and shows the empty message naming the backup kind.
     */
    @Override
    public void onFilesCounterChange(int backup_count) {
        if (backup_count > 0) {
            no_backup_layout.setVisibility(View.GONE);
            relativeLayoutForHeader.setVisibility(View.VISIBLE);
            backup_layout.setVisibility(View.VISIBLE);
            total_backups.setVisibility(View.VISIBLE);
            btn_share.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.VISIBLE);
            total_backups
                    .setText(Html.fromHtml(String.format(getResources()
                                    .getString(R.string.total_backups),
                            String.valueOf(backup_count))));
        } else {
            no_backup_layout.setVisibility(View.VISIBLE);
            relativeLayoutForHeader.setVisibility(View.GONE);
            backup_layout.setVisibility(View.GONE);
            total_backups.setVisibility(View.GONE);
            btn_share.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);
            no_backup_msg
                    .setText(Html.fromHtml(String.format(getResources()
                            .getString(R.string.no_backup_found), getString(Utility.getBackupName(backup_kind)))));
        }
    }


    /**
     * Returns false when the back press was used to leave selection mode, and true when the caller
     * should handle it as usual. The null check covers a back press before onViewCreated has built
     * the adapter.
     */
    public boolean onBackPressed() {
        boolean key = true;
        if (adapter != null && adapter.isSelectorEnabled) {
            disableSelection();
            key = false;
        }
        return key;
    }

    /**
     * Any nonzero count, including a negative one, shows the select-all text; only zero clears the
     * header.
     */
    private void setPageTitle(int counter) {
        if (counter == 0) {
            txt_backupname.setText("");
        } else {
            txt_backupname.setText(getString(R.string.select_all));
        }

    }

    /**
     * Picks a font asset for the current backup kind; kinds without a case keep the typeface
     * loaded in onCreate.
     */
    void setKindTypeface() {

        switch (backup_kind) {

            case 1:
                typeface = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/e.otf");
                break;
            case 2:
                typeface = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/c.ttf");
                break;
            case 3:
                typeface = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/a.ttf");
                break;
            case 5:
                typeface = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/d.ttf");
                break;
            case 6:
                typeface = Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/g.ttf");
                break;
            default:
                break;
        }
    }

    /**
     * Turns on the adapter's row selectors, shows the delete button and makes row taps toggle
     * selection.
     */
    private void enableSelection() {
        adapter.enableSelector(true);
        btn_delete.setVisibility(View.VISIBLE);
        backup_list.setOnItemClickListener(selectlistener);
    }

    /**
     * Clears every checked row and the counter, returns rows to import on tap, and unchecks
     * select-all with its listener detached so the listener's own logic does not run again.
     */
    private void disableSelection() {
        selected_counter = 0;
        btn_delete.setSelected(false);
        adapter.enableSelector(false);
        adapter.fillCheckbox(false);

        backup_list.setOnItemClickListener(importlistener);
        setPageTitle(0);
        btn_selectall.setOnCheckedChangeListener(null);

        btn_selectall.setChecked(false);

        btn_selectall.setOnCheckedChangeListener(selectallListner);

        islongclick = false;


    }

    /**
     * Walks the adapter's rows in order and returns the checked files, recording their positions
     * in selected_pos. Example: with check states false, true, true the result holds files 1 and 2
     * and selected_pos becomes [1, 2].
     */
    public List<File> getList() {
        selected_pos.clear();
        List<File> selec = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.mCheckStates[i]) {
                selec.add(adapter.files.get(i));
                selected_pos.add(i);
            }
        }

        return selec;
    }

    /**
     * Asks for confirmation, then deletes the given files. The dialog is built once and reused;
     * the confirm handler is attached again on each call so it uses the current list.
     */
    private void deleteMultiple(final List<File> deletingfiles) {

        if (deleteFileDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(android.R.string.dialog_alert_title);

            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            builder.setNegativeButton(android.R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            builder.setMessage("");
            deleteFileDialog = builder.create();
        }

        // The dialog must be shown before getButton, which returns the button only once the dialog
        // exists on screen.
        deleteFileDialog.show();

        // Setting the listener on the button itself replaces the dialog's default handling, so the
        // dialog stays open until dismiss is called below.
        deleteFileDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Vector<File> filesToRemove = new Vector<File>();
                        for (File file : deletingfiles) {
                            // A file counts as removed if it is already gone or its delete
                            // succeeds; a file whose delete fails stays in the list.
                            if (!file.exists() || file.delete()) {
                                filesToRemove.add(file);
                            }

                        }
                        adapter.remove(filesToRemove);
                        disableSelection();
                        // Refreshes the header and empty-state layout from the count left after
                        // removal.
                        onFilesCounterChange(adapter.getCount());
                        deleteFileDialog.dismiss();
                    }
                });
        deleteFileDialog.setMessage(getString(R.string.delete_alert));
    }

    /**
     * Asks before a backup when the override preference is set; confirming runs takeBackup, and
     * the neutral button only closes the dialog.
     */
    private void showOverrideWarning() {

        if (overridewarning == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(android.R.string.dialog_alert_title);

            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            builder.setNeutralButton(R.string.action_settings,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            builder.setMessage("");
            overridewarning = builder.create();
        }

        overridewarning.show();

        overridewarning.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takeBackup(backup_kind);
                        overridewarning.dismiss();
                    }
                });
        overridewarning.setMessage(getString(R.string.override_message));

    }

    /**
     * Offers to share the file just exported; the positive button shares backup_cmplte_file and
     * the neutral button closes the dialog.
     */
    private void showOnBackupComplete() {
        if (onbackupComplete == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.backup_complete);

            builder.setPositiveButton(R.string.share_msg,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            builder.setNeutralButton(R.string.done,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            builder.setMessage("");
            onbackupComplete = builder.create();
        }

        onbackupComplete.show();

        onbackupComplete.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MultiShare(backup_cmplte_file);
                        onbackupComplete.dismiss();
                    }
                });
        onbackupComplete.setMessage(getString(R.string.backup_complete_dialog));

    }

    /**
     * Callback from ExportTask with the finished backup file; it replaces any earlier file so the
     * dialog shares only this one.
     */
    @Override
    public void onBackupComplete(File file) {
        backup_cmplte_file.clear();
        backup_cmplte_file.add(file);

        showOnBackupComplete();

    }

    public void setBackUpViewClick(BackUpViewClick backUpViewClick) {
        this.backUpViewClick = backUpViewClick;
    }

    /**
     * Receives every button click the fragment handles, after the fragment has acted on it.
     */
    public interface BackUpViewClick {
        void onViewCLick(View view);
    }

}
