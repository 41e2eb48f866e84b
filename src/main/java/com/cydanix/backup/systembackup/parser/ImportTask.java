/*
 * Imports one backup file on a worker thread behind a progress dialog whose maximum is the element
 * count the caller gives. The parser is chosen from the file name, progress is published for each
 * matched element, and a toast reports either how many rows were written or that the restore
 * failed.
 */
package com.cydanix.backup.systembackup.parser;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cydanix.backup.R;
import com.cydanix.backup.util.Utility;

import java.io.File;

// Restores a backup file; it starts as soon as it is made.
public class ImportTask extends AsyncTask<Void, Integer, Integer> {

  private ProgressDialog dialog;
  private File file;
  private Context context;

  /**
   * count should equal the number of elements in the file, since the dialog's maximum is never
   * changed afterwards.
   */
  public ImportTask(ProgressDialog dialog, File file, int count) {
    this.dialog = dialog;
    this.file = file;
    this.context = dialog.getContext();
    dialog.setMax(count);
    dialog.setMessage(file.getName());
    dialog.show();
    execute();
  }

  @Override
  protected Integer doInBackground(Void... params) {
    // Any name that does not map to the settings id, including one that maps to 0, gets the
    // contacts parser.
    SimpleParser parser = SimpleParser.getTranslatedParserName(file.getPath()) == SettingsParser.NAMEID
        ? new SettingsParser(context, this) : new ContactsParser(context, this);
    try {
      return parser.parse(file);
    } catch (Exception e) {
      // null rather than 0 marks a failure, so onPostExecute can tell it apart from a file that
      // had nothing new.
      return null;
    }
  }

  void progress(int done) {
    publishProgress(done);
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    dialog.setProgress(values[0]);
  }

  @Override
  protected void onPostExecute(Integer restored) {
    dialog.dismiss();
    // restored is the count of rows written, which leaves out skipped duplicates.
    Utility.display(context, restored == null ? context.getString(R.string.backup_restore_failed)
        : context.getString(R.string.backup_restored, restored));
  }
}
