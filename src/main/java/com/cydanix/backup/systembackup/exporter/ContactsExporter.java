/*
 * Dumps the phone rows of the contacts provider into an XML file: one root element, then one
 * element per row with each non-null column as an attribute. ExportTask.progress is called after
 * each row. The cursor and the writer are closed in a finally block, so a failure partway still
 * releases both and leaves a partial file for the caller to handle.
 */
package com.cydanix.backup.systembackup.exporter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Xml;

import com.cydanix.backup.R;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class ContactsExporter {

  public static final String NAME = "contacts";
  /**
   * String resource for this kind's label; SimpleParser maps a file name starting with "contacts_"
   * back to this id.
   */
  public static final int NAMEID = R.string.backup_contacts;
  // Each phone row is written as a "contact" element whose attributes are these columns.
  public static final String ELEMENT = "contact";
  /**
   * The order matters because export reads cursor column i as COLUMNS[i], and the parser reads
   * these same names back as attributes.
   */
  public static final String[] COLUMNS = {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE};

  private Context context;

  public ContactsExporter(Context context) {
    this.context = context;
  }

  // The root element carries count and date first, so they fall within the file's first 100 characters.
  void export(File file, long date, ExportTask task) throws IOException {
    // The projection is COLUMNS, so the cursor's columns line up index for index with that array.
    Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, COLUMNS, null, null, null);
    Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
    try {
      XmlSerializer xml = Xml.newSerializer();
      xml.setOutput(writer);
      xml.startDocument("UTF-8", null);
      xml.startTag(null, NAME);
      xml.attribute(null, "count", String.valueOf(cursor.getCount()));
      xml.attribute(null, "date", String.valueOf(date));
      while (cursor.moveToNext()) {
        xml.startTag(null, ELEMENT);
        for (int i = 0; i < COLUMNS.length; i++) {
          // A null column is left out as an attribute; on import, getAttributeValue then yields
          // null for it.
          if (!cursor.isNull(i)) {
            xml.attribute(null, COLUMNS[i], cursor.getString(i));
          }
        }
        xml.endTag(null, ELEMENT);
        // The cursor position is zero-based, so three rows report 1/3, then 2/3, then 3/3.
        task.progress(cursor.getPosition() + 1, cursor.getCount());
      }
      xml.endTag(null, NAME);
      xml.endDocument();
    } finally {
      // The cursor is closed before the writer; if the writer's close throws, that exception
      // replaces any earlier one.
      cursor.close();
      writer.close();
    }
  }
}
