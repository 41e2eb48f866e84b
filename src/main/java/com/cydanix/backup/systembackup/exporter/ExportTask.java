/*
 * Runs a contacts export on a worker thread behind a progress dialog. The file is named from the
 * current time, ContactsExporter fills it and calls progress after each row, and onPostExecute
 * gets the file or null. A null result means the export threw: the partial file has already been
 * deleted, and a failure toast replaces the adapter reset and the listener call.
 */
package com.cydanix.backup.systembackup.exporter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cydanix.backup.AllBackupAdapter;
import com.cydanix.backup.AllBackupFragment;
import com.cydanix.backup.R;
import com.cydanix.backup.util.Utility;

import java.io.File;

public class ExportTask extends AsyncTask<Void, Integer, File> {

  public interface onBackupComplete {
    void onBackupComplete(File file);
  }

  private AllBackupAdapter adapter;
  private ProgressDialog dialog;
  private onBackupComplete listener;
  private Context context;

  public ExportTask(AllBackupAdapter adapter, ProgressDialog dialog, onBackupComplete listener, Context context, int kind) {
    this.adapter = adapter;
    this.dialog = dialog;
    this.listener = listener;
    this.context = context;
    // The message is the label for this backup kind and is set before execute, so it is visible as
    // soon as the dialog shows.
    dialog.setMessage(context.getString(Utility.getBackupName(kind)));
  }

  @Override
  protected void onPreExecute() {
    dialog.show();
  }

  @Override
  protected File doInBackground(Void... params) {
    long date = System.currentTimeMillis();
    AllBackupFragment.DIR.mkdirs();
    // The same timestamp goes into the name and into the root's date attribute, e.g.
    // contacts_export_12345.xml; the "contacts_" prefix is what SimpleParser matches on import.
    File file = new File(AllBackupFragment.DIR, ContactsExporter.NAME + "_export_" + date + ".xml");
    try {
      new ContactsExporter(context).export(file, date, this);
      return file;
    } catch (Exception e) {
      file.delete();
      return null;
    }
  }

  void progress(int done, int total) {
    // Called by export on the worker thread; publishProgress hands the pair to onProgressUpdate on
    // the main thread.
    publishProgress(done, total);
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    // The maximum is set on every update because the row count is known only once the cursor is
    // open.
    dialog.setMax(values[1]);
    dialog.setProgress(values[0]);
  }

  @Override
  protected void onPostExecute(File file) {
    dialog.dismiss();
    if (file == null) {
      Utility.display(context, context.getString(R.string.backup_failed));
      return;
    }
    // Only a successful export resets the adapter and then notifies the listener with the new
    // file.
    adapter.reset();
    listener.onBackupComplete(file);
  }
}
