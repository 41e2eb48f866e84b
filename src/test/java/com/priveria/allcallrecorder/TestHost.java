/*
 * Prepares the shared test environment and adds phone data to it. setUp clears a cached
 * broadcast-manager singleton, registers one DeviceProvider under the contacts, call log and
 * settings authorities, and grants every permission the app's manifest requests. addContact and
 * addCall then write rows into that provider through the application's ContentResolver, so setUp
 * runs first in a test. A test that wants a permission refused denies it after setUp.
 */
package com.priveria.allcallrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import host.DeviceProvider;

/**
 * Shared test setup: the phone's contacts, call log and settings providers (the host's
 * DeviceProvider stand-in) and the manifest's permissions granted, as on a phone.
 */
public class TestHost {

    public static void setUp() {
        // LocalBroadcastManager keeps the first test's application, whose main looper no longer runs.
        try {
            // Reflection on the private static field "mInstance": setting it to null lets the next
            // getInstance build a manager bound to the current application.
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked so setUp needs no throws clause and any test that calls it fails
            // at once.
            throw new IllegalStateException(e);
        }
        ProviderInfo info = new ProviderInfo();
        // Android reads a ProviderInfo authority as a semicolon-separated list, so this one
        // provider instance answers all three authorities.
        info.authority = "com.android.contacts;call_log;settings";
        // create(info) instantiates the provider and attaches it with this info, so resolver calls
        // to those authorities reach it.
        Robolectric.buildContentProvider(DeviceProvider.class).create(info);
        Application app = RuntimeEnvironment.getApplication();
        try {
            // GET_PERMISSIONS makes requestedPermissions hold the manifest's permission list, and
            // all of it is granted, so runtime permission checks pass as if the user had allowed
            // each one.
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapped unchecked, like the reflection failure above.
            throw new IllegalStateException(e);
        }
    }

    // A contact as the phone holds it: a raw contact with a name row and a mobile number row.
    public static long addContact(String name, String number) {
        Application app = RuntimeEnvironment.getApplication();
        // Inserts an empty raw contact; the id parsed from the returned URI links the two data
        // rows below to it.
        long id = ContentUris.parseId(app.getContentResolver().insert(
                ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        // The same ContentValues is reused: RAW_CONTACT_ID stays, MIMETYPE is overwritten, and the
        // DISPLAY_NAME key is still present, so the phone row carries the name column as well.
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        // The tests use this raw contact id as the contact id when they build a Contacts URI.
        return id;
    }

    /**
     * Inserts one call-log row; the name goes into CACHED_NAME, and a null name is stored as a
     * null value, which tests use to check the number-only display.
     */
    public static void addCall(String number, int type, long date, String name) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.CACHED_NAME, name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }
}
