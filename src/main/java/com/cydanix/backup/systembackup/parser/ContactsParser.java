/*
 * Restores contacts by reusing SimpleParser's reading and duplicate check with the element and
 * attribute names that ContactsExporter writes. Only insert differs: each new row becomes a raw
 * contact plus a name data row and a phone data row, all tied together by the raw contact id.
 */
package com.cydanix.backup.systembackup.parser;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.cydanix.backup.systembackup.exporter.ContactsExporter;

public class ContactsParser extends SimpleParser {

  // A contact already holding the same name and number is kept as it is.
  public ContactsParser(Context context, ImportTask importTask) {
    // The keys are name and number only, so a row that differs just in TYPE still counts as
    // existing and is skipped.
    super(context, ContactsExporter.ELEMENT, ContactsExporter.COLUMNS, Phone.CONTENT_URI,
          importTask, new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, false);
  }

  // The provider takes a contact as a raw contact with a name row and a phone row.
  @Override
  protected void insert(ContentValues values) {
    ContentResolver resolver = context.getContentResolver();
    ContentValues raw = new ContentValues();
    // A null account type and name make a raw contact that belongs to no account.
    raw.putNull(RawContacts.ACCOUNT_TYPE);
    raw.putNull(RawContacts.ACCOUNT_NAME);
    // parseId reads the new raw contact's id from the returned uri; both data rows below point at
    // it.
    long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, raw));

    ContentValues name = new ContentValues();
    name.put(Data.RAW_CONTACT_ID, id);
    name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
    name.put(StructuredName.DISPLAY_NAME, values.getAsString(Phone.DISPLAY_NAME));
    resolver.insert(Data.CONTENT_URI, name);

    ContentValues phone = new ContentValues();
    phone.put(Data.RAW_CONTACT_ID, id);
    phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
    phone.put(Phone.NUMBER, values.getAsString(Phone.NUMBER));
    // TYPE is passed as the string read from the file; a missing attribute stores null.
    phone.put(Phone.TYPE, values.getAsString(Phone.TYPE));
    resolver.insert(Data.CONTENT_URI, phone);
  }
}
