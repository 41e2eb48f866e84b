/*
 * Lists the backup XML files in AllBackupFragment.DIR as rows of a list view. reset scans the
 * directory, sorts oldest first by the timestamp in each file name, and hands each file to add.
 * add keeps only files whose parsed type equals nameid. reset then reports the kept count through
 * onCountComplete and reallocates mCheckStates to match. getView reads the start of each file to
 * show its item count and a relative time. mCheckStates positions line up with files only until
 * add or remove change files without a following reset.
 */
package com.cydanix.backup;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanix.backup.systembackup.parser.SimpleParser;
import com.cydanix.backup.util.AppPreference;
import com.cydanix.backup.util.TimeAgo;
import com.cydanix.backup.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AllBackupAdapter extends BaseAdapter
{
   /**
    * Selection flags indexed by row position, allocated at files' size at the end of each reset;
    * add and remove change files without resizing this array.
    */
   public boolean[] mCheckStates;

   public Vector<File> files;

   private int nameid;

   private onCountComplete countComplete;

   public boolean isSelectorEnabled = false;

   private Context context;

   private AppPreference preferences;

   private String backup_name;

   private int backup_image;

   /**
    * Static, so all adapters share it, and each constructor run overwrites every entry with
    * strings from its own context's resources.
    */
   public static Map<String, String> times_string = new LinkedHashMap<String, String>();

   public interface onCountComplete
   {
      void onFilesCounterChange(int count);
   }

   /**
    * kind picks the label and icon used on every row, while _nameid is the parser type that add
    * requires. The fields are assigned before reset(false) because reset reads nameid through add
    * and calls countComplete.
    */
   public AllBackupAdapter(Context contexts, onCountComplete _countComplete, int _nameid, int kind)
   {
      this.nameid = _nameid;
      this.countComplete = _countComplete;
      this.context = contexts;
      this.backup_name = context.getResources().getString(Utility.getBackupName(kind));
      this.preferences = AppPreference.getInstance(contexts);
      this.backup_image = Utility.getBackupImage(kind);

      Resources res = contexts.getResources();

      times_string.put("year", res.getString(R.string.year));
      times_string.put("month", res.getString(R.string.month));
      times_string.put("week", res.getString(R.string.week));
      times_string.put("day", res.getString(R.string.day));
      times_string.put("hour", res.getString(R.string.hour));
      times_string.put("minute", res.getString(R.string.minute));
      times_string.put("second", res.getString(R.string.second));
      times_string.put("s", res.getString(R.string.s));
      times_string.put("ago", res.getString(R.string.ago));

      reset(false);
   }

   /**
    * Takes the text between the last underscore and the first ".xml", so "x_export_12345.xml"
    * gives 12345; any parse failure yields 0.
    */
   private static long getFileDate(File file)
   {
      long fileDate = 0;
      try
      {
         String smsFile = file.toString();
         String sBackupDateTime = smsFile.substring(smsFile.lastIndexOf('_') + 1, smsFile.indexOf(".xml"));
         fileDate = Long.parseLong(sBackupDateTime);
      }
      catch (Exception e)
      {
      }
      return fileDate;
   }

   public void reset()
   {
      reset(true);
   }

   /**
    * Sets every flag without changing the array's length, then redraws.
    */
   public void fillCheckbox(boolean status)
   {
      Arrays.fill(mCheckStates, status);
      notifyDataSetChanged();
   }

   private void reset(boolean notify)
   {
      // Created on the constructor's first call; later calls clear the same Vector in place.
      if (files == null)
         files = new Vector<File>();
      else
         files.clear();

      // listFiles returns null when DIR is not a readable directory, which the check below treats
      // like an empty listing.
      File[] filesArray = AllBackupFragment.DIR.listFiles(new BackupFileNameFilter());

      if (filesArray != null && filesArray.length > 0)
      {
         Arrays.sort(filesArray, new Comparator<File>()
         {
            public int compare(File object1, File object2)
            {
               // Sorts oldest first by the timestamp in the file name. Names that cannot be parsed
               // count as 0, so they sort to the front; equal timestamps compare equal.
               long date1 = getFileDate(object1), date2 = getFileDate(object2);
               return (date1 > date2) ? 1 : (date1 < date2) ? -1 : 0;
            }
         });
         // completely skip this part if filesArray does not have anything.
         for (int i = 0, iend = filesArray.length; i < iend; i++)
         {
            add(filesArray[i], false);
         }

         // Reports the count after type filtering in add, which can be smaller than
         // filesArray.length.
         countComplete.onFilesCounterChange(files.size());
      }
      else
      {
         countComplete.onFilesCounterChange(0);
      }
      // The constructor passes false and the public reset() passes true.
      if (notify)
         notifyDataSetChanged();

      // Fresh array, so every selection is cleared to false after a rescan.
      mCheckStates = new boolean[files.size()];
   }

   public void add(File e, boolean notify)
   {
      // A file of another type is silently skipped, but a redraw still happens when notify is
      // true.
      int type = SimpleParser.getTranslatedParserName(e.toString());
      if (this.nameid == type)
      {
         files.add(e);
      }

      if (notify)
      {
         notifyDataSetChanged();
      }
   }

   @Override
   public int getCount()
   {
      return files.size();
   }

   @Override
   public File getItem(int position)
   {
      return files.get(position);
   }

   @Override
   public long getItemId(int position)
   {
      // Every row reports id 0.
      return 0;
   }

   public class AllBackupHolder
   {
      private TextView txt_total;

      private TextView txt_time;

      private TextView txt_path;

      private ImageView backup_image;

      /**
       * Item count parsed from the file, or -1 when none was found.
       */
      public int backup_count;

      public View row_selector;
   }

   @Override
   public View getView(int position, View covertview, ViewGroup parent)
   {
      AllBackupHolder holder;

      if (covertview == null)
      {
         holder = new AllBackupHolder();
         covertview = LayoutInflater.from(context).inflate(R.layout.backup_row, parent, false);
         holder.txt_total = (TextView) covertview.findViewById(R.id.txt_total);
         holder.txt_time = (TextView) covertview.findViewById(R.id.txt_time);
         holder.txt_path = (TextView) covertview.findViewById(R.id.txt_path);
         holder.row_selector = covertview.findViewById(R.id.row_selector);
         holder.backup_image = (ImageView) covertview.findViewById(R.id.backup_image);
         covertview.setTag(holder);
      }
      else
      {
         holder = (AllBackupHolder) covertview.getTag();
      }

      File file = getItem(position);
      long filelastModified = file.lastModified();
      // -1 stays in holder.backup_count when no count attribute is found. In that case txt_total
      // and txt_path stay blank.
      int total_count = -1; // If no total count found

      String filePath = file.toString();
      holder.txt_total.setText("");
      holder.txt_path.setText("");

      try
      {
         // Only the first 100 characters are read, so the count and date attributes must appear in
         // that prefix.
         InputStreamReader reader = new InputStreamReader(new FileInputStream(file));
         char[] data_count = new char[100];
         reader.read(data_count);
         reader.close();
         String datax = new String(data_count);
         int count_index = datax.indexOf("count=\"");
         // Example: in '<smses count="42"', +7 skips 'count="' and the substring up to the next
         // quote gives "42". A match at index 0 is ignored by the > 0 test.
         if (count_index > 0)
         {
            String count_data = datax.substring(count_index + 7, datax.indexOf('\"', count_index + 8));
            total_count = Integer.parseInt(count_data);
            holder.txt_path.setText(filePath);

            holder.txt_total.setText(backup_name + " - " + total_count);
         }
         // The date attribute is taken as milliseconds. Without it, the name's timestamp is used.
         // If an exception occurs before either parse succeeds, the value falls back to
         // file.lastModified(), and a failure in the count parse also skips the date lookup.
         int date_index = datax.indexOf("date=\"");
         if (date_index > 0)
         {
            String date_data = datax.substring(date_index + 6, datax.indexOf('\"', date_index + 7));
            filelastModified = Long.parseLong(date_data);
         }
         else
         {
            filelastModified = Long.parseLong(filePath.substring(filePath.lastIndexOf('_') + 1,
                  filePath.lastIndexOf(".xml")));
         }
      }
      catch (Exception e1)
      {
      }

      holder.backup_count = total_count;
      holder.backup_image.setImageResource(backup_image);
      // Indexes mCheckStates by position, so the array must have at least getCount() entries while
      // the selector is shown.
      if (isSelectorEnabled)
      {
         holder.row_selector.setVisibility(View.VISIBLE);
         holder.row_selector.setSelected(mCheckStates[position]);
      }
      else
      {
         // Clears the selected state as well as hiding the view, because recycled rows keep it
         // from an earlier position.
         holder.row_selector.setSelected(false);
         holder.row_selector.setVisibility(View.GONE);
      }

      String relativeTime = TimeAgo.toRelative(new Date(filelastModified), new Date(System.currentTimeMillis()), 1);

      holder.txt_time.setText(relativeTime);

      return covertview;
   }

   public void enableSelector(boolean status)
   {
      isSelectorEnabled = status;
   }

   public void remove(File file)
   {
      remove(file, true);
   }

   /**
    * Removes every file without redrawing, then notifies once for the whole batch.
    */
   public void remove(List<File> files)
   {
      for (File f : files)
         this.remove(f, false);
      notifyDataSetChanged();
   }

   /**
    * A null file is ignored; mCheckStates is not shrunk.
    */
   public void remove(File file, boolean notify)
   {
      if (file != null)
      {
         files.remove(file);
         if (notify)
            notifyDataSetChanged();
      }
   }

   private static final class BackupFileNameFilter implements FilenameFilter
   {

      @Override
      public boolean accept(File pathname, String filename)
      {
         if (!filename.endsWith(".xml"))
            return false;

         // The > 0 test rejects names that begin with "_export_".
         if (filename.indexOf("_export_") > 0)
            return true;

         return false;
      }
   }
}
