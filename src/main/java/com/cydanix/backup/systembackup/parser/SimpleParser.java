/*
 * Streams a backup XML file, turns each matching element's attributes into ContentValues and
 * stores them in one content uri. Before storing, write queries that uri on the key columns to
 * choose between insert, update or skip. Subclasses change only how a new row is inserted. The
 * ImportTask is told after every matched element, whether or not it was written.
 */
package com.cydanix.backup.systembackup.parser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Xml;

import com.cydanix.backup.systembackup.exporter.ContactsExporter;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SimpleParser {

  protected Context context;
  private String element;
  private String[] attributes;
  private Uri uri;
  private ImportTask importTask;
  /**
   * Columns that identify a row as already present; a key missing from attributes is read as null
   * and matched with IS NULL.
   */
  private String[] keys;
  /**
   * When true, a matching row is updated with the file's values; when false, it is left untouched.
   */
  private boolean replace;

  public SimpleParser(Context context, String element, String[] attributes, Uri uri,
                      ImportTask importTask, String[] keys, boolean replace) {
    this.context = context;
    this.element = element;
    this.attributes = attributes;
    this.uri = uri;
    this.importTask = importTask;
    this.keys = keys;
    this.replace = replace;
  }

  // The kind of a backup file, read from the start of its name ("contacts_export_1.xml"); 0 for none.
  public static int getTranslatedParserName(String path) {
    String name = new File(path).getName();
    // The trailing underscore stops a longer word that merely starts with the name from matching.
    if (name.startsWith(ContactsExporter.NAME + "_")) {
      return ContactsExporter.NAMEID;
    }
    if (name.startsWith(SettingsParser.NAME + "_")) {
      return SettingsParser.NAMEID;
    }
    return 0;
  }

  // Writes every element's attributes as a row of the uri; returns how many rows were written.
  int parse(File file) throws Exception {
    InputStream in = new FileInputStream(file);
    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(in, "UTF-8");
      int done = 0, written = 0;
      // Only START_TAG events of the configured element are handled; the root and any other tags
      // pass by.
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlPullParser.START_TAG && element.equals(parser.getName())) {
          ContentValues values = new ContentValues();
          for (String attribute : attributes) {
            // An absent attribute gives null, which is stored as a null column value.
            values.put(attribute, parser.getAttributeValue(null, attribute));
          }
          if (write(values)) {
            written++;
          }
          // done counts every matched element and written only the stored ones; e.g. 5 elements
          // with 2 duplicates and replace false give progress up to 5 and a return of 3.
          importTask.progress(++done);
        }
      }
      return written;
    } finally {
      in.close();
    }
  }

  // A row whose key columns match an existing one replaces it, or is skipped when replace is false.
  private boolean write(ContentValues values) {
    ContentResolver resolver = context.getContentResolver();
    StringBuilder where = new StringBuilder();
    List<String> args = new ArrayList<>();
    // Builds e.g. "name=? AND number IS NULL" for a row with a name and no number; null values use
    // IS NULL because "=?" never matches NULL in SQL, and they add no argument.
    for (String key : keys) {
      String value = values.getAsString(key);
      where.append(where.length() > 0 ? " AND " : "").append(key).append(value == null ? " IS NULL" : "=?");
      if (value != null) {
        args.add(value);
      }
    }
    String[] whereArgs = args.toArray(new String[args.size()]);
    Cursor cursor = resolver.query(uri, keys, where.toString(), whereArgs, null);
    // Only whether any row matches matters, so the cursor is closed after the first move.
    boolean exists = cursor.moveToFirst();
    cursor.close();
    if (!exists) {
      insert(values);
    } else if (replace) {
      resolver.update(uri, values, where.toString(), whereArgs);
    }
    // True means a row was inserted or updated; a skipped duplicate returns false.
    return !exists || replace;
  }

  /**
   * The default writes the values straight into the uri; ContactsParser overrides it.
   */
  protected void insert(ContentValues values) {
    context.getContentResolver().insert(uri, values);
  }
}
