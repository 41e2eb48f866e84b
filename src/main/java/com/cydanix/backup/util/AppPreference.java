/*
 * Keeps the app's settings in one private SharedPreferences file named "AllBackupPreference",
 * behind typed public getters and setters that go through private helpers. Every setter, and
 * clear, commits synchronously and then calls writetoSD, which rewrites a plain-text dump of every
 * entry on external storage. Callers get the one shared instance from getInstance. Values for
 * separate slots share a key prefix with the slot number appended, so each slot is read and
 * written on its own key.
 */
package com.cydanix.backup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

public class AppPreference {
	private static final String FETCH_INFO = "fetch_info";
	private static final String KEY_APP_COUNT = "app_count";
	private static final String KEY_LAST_BACKUP = "last_backup_day";
	private static final String KEY_BACKUP_REMINDER = "backup_reminder";
	private static final String KEY_DELETE_OLDAPK = "delete_oldapk";
	private static final String KEY_AUTO_APPBACKUP = "auto_appbackup";
	private static final String KEY_AUTO_BACKUP_TIME = "autobackup_t";
	private static final String KEY_AUTO_BACKUP_SELECTION = "autobackup_s";
	private static final String KEY_MAX_BACKUP_COUNT = "maxbackup_";
	private static final String KEY_BACKUP_ID = "backup_";

	/**
	 * Shared instance, created on the first getInstance call and reused after that.
	 */
	private static AppPreference meRegSharedPref;

	private SharedPreferences share;

	private AppPreference(Context context) {
		share = context.getSharedPreferences("AllBackupPreference",
				Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call's context is used to open the preferences; later calls return the
	 * existing instance whatever context they pass.
	 */
	public static AppPreference getInstance(Context context) {
		if (meRegSharedPref == null)
			meRegSharedPref = new AppPreference(context);
		return meRegSharedPref;
	}

	/**
	 * Each private setter follows the same pattern: it commits synchronously, dumps all
	 * preferences to external storage, and returns the commit result; the dump runs even when the
	 * commit failed.
	 */
	private boolean setString(String strKey, String strValue) {
		SharedPreferences.Editor edit = share.edit();
		edit.putString(strKey, strValue);
		boolean x = edit.commit();
		writetoSD(share);
		return x;
	}

	private boolean setLong(String strKey, long strValue) {
		SharedPreferences.Editor edit = share.edit();
		edit.putLong(strKey, strValue);
		boolean x = edit.commit();
		writetoSD(share);
		return x;
	}

	private boolean setInt(String strKey, int strValue) {
		SharedPreferences.Editor edit = share.edit();
		edit.putInt(strKey, strValue);
		boolean x = edit.commit();
		writetoSD(share);
		return x;
	}

	private boolean setBoolean(String strKey, boolean strValue) {
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean(strKey, strValue);
		boolean x = edit.commit();
		writetoSD(share);
		return x;
	}

	/**
	 * Getters return the given default when the key is absent; the default differs per public
	 * accessor.
	 */
	private String getString(String strKey, String strDefaultValue) {
		return share.getString(strKey, strDefaultValue);
	}

	private long getLong(String strKey, long strDefaultValue) {
		return share.getLong(strKey, strDefaultValue);
	}

	private int getInt(String strKey, int strDefaultValue) {
		return share.getInt(strKey, strDefaultValue);
	}

	private boolean getBoolean(String strKey, boolean strDefaultValue) {
		return share.getBoolean(strKey, strDefaultValue);
	}

	/**
	 * After clear, every getter returns its default, and the dump file is rewritten with no lines.
	 */
	public void clear() {
		SharedPreferences.Editor edit = share.edit();
		edit.clear();
		edit.commit();
		writetoSD(share);
	}

	public void setfetchInfo(boolean strValue) {
		setBoolean(FETCH_INFO, strValue);
	}

	public boolean fetchAppsInfo() {
		return getBoolean(FETCH_INFO, false);
	}

	
	public  void setHideDataWarnings(boolean strValue)
	{
		setBoolean("hideincompletedatawarnings", strValue);
	}

	/**
	 * Defaults to true, unlike the other boolean flags here, which default to false.
	 */
	public  boolean getHideDataWarnings()
	{
		return getBoolean("hideincompletedatawarnings", true);
	}
	
	
	
	public  void setOverrideBackup(boolean strValue)
	{
		setBoolean("overridebackup", strValue);
	}

	public  boolean getOverrideBackup()
	{
		return getBoolean("overridebackup", false);
	}
	
	public void setBackupReminder(boolean strValue) {
		setBoolean(KEY_BACKUP_REMINDER, strValue);
	}

	public boolean getBackupReminder() {
		return getBoolean(KEY_BACKUP_REMINDER, false);
	}

	public void setDeleteOldApk(boolean strValue) {
		setBoolean(KEY_DELETE_OLDAPK, strValue);
	}

	public boolean getDeleteOldApk() {
		return getBoolean(KEY_DELETE_OLDAPK, false);
	}

	public void setAutoAppBackup(boolean strValue) {
		setBoolean(KEY_AUTO_APPBACKUP, strValue);
	}

	public boolean getAutoAppBackup() {
		return getBoolean(KEY_AUTO_APPBACKUP, false);
	}

	public void setLastBackup(long long1) {
		setLong(KEY_LAST_BACKUP, long1);
	}

	/**
	 * Returns 0 when no backup time has been stored.
	 */
	public long getLastBackup() {
		return getLong(KEY_LAST_BACKUP, 0);
	}
	
	public  void setUserImagePath(String strValue)
	{
		setString("user.imagepath", strValue);
	}

	/**
	 * Returns the literal "NA" when no path has been stored.
	 */
	public  String getUserImagePath()
	{
		return getString("user.imagepath", "NA");
	}

	
	/**
	 * The key is the prefix followed by the slot number, so pos 3 writes "maxbackup_3"; unset
	 * slots read back as "No limit".
	 */
	public void setMaxBackup(int pos, String strValue) {
		setString(KEY_MAX_BACKUP_COUNT + pos, strValue);
	}

	public String getMaxBackup(int pos) {
		return getString(KEY_MAX_BACKUP_COUNT + pos, "No limit");
	}

	public void setAutoBackupSelection(int pos, String strValue) {
		setString(KEY_AUTO_BACKUP_SELECTION + pos, strValue);
	}

	/**
	 * An unset slot reads back as "Never".
	 */
	public String getAutoBackupSelection(int pos) {
		return getString(KEY_AUTO_BACKUP_SELECTION + pos, "Never");
	}

	public void setAutoBackupTime(int pos, long long1) {
		setLong(KEY_AUTO_BACKUP_TIME + pos, long1);
	}

	/**
	 * The key is "autobackup_t" plus the slot, for example "autobackup_t1", with a default of 0.
	 */
	public long getAutoBackupTime(int pos) {
		return getLong(KEY_AUTO_BACKUP_TIME + pos, 0);
	}

	public void setAppCount(int long1) {
		setInt(KEY_APP_COUNT, long1);
	}

	public int getAppCount() {
		return getInt(KEY_APP_COUNT, 0);
	}

	public void setCycleCount(String cycleCount) {
		setString("cyclecount", cycleCount);
	}

	/**
	 * The count is stored as text, and "0" is returned when it is unset.
	 */
	public String getCycleCount() {
		return getString("cyclecount", "0");
	}

	// Dumps every preference as a "key: value" line to a file on external storage.
	public static void writetoSD(SharedPreferences data) {
		// The dump goes to the root of external storage, and the FileWriter overwrites the file on
		// each call. Every exception is printed and swallowed, so a failed dump never changes a
		// setter's result.
		File baseDir = new File(Environment.getExternalStorageDirectory()
				.toString());
		File file = new File(baseDir, "AllBackupPreference");
		try {
			FileWriter writer = new FileWriter(file);
			PrintWriter pw = new PrintWriter(writer);
			Set<? extends Map.Entry<String, ?>> entries = data.getAll().entrySet();
			// Each entry becomes one "key: value" line, using the value's toString, in the map's
			// iteration order.
			for (Map.Entry<String, ?> entry : entries)
				pw.println(entry.getKey() + ": " + entry.getValue().toString());
			pw.close();
			writer.close();
		} catch (Exception e) {
			System.out
					.println("<<<checking AppPreference.writetoSD() " + e);
		}
	}

	public void setStorageLocation(String storage_location) {
		setString("storage.location", storage_location);
	}

	public String getStorageLocation() {
		// Falls back to Utility.STANDARD_DIRNAME until a location is stored.
		return getString("storage.location", Utility.STANDARD_DIRNAME);
	}

	public void setLastBackupPath(int m, String pathname) {
		// The key is "backup_" plus m, for example "backup_2", and an unset slot returns "NA".
		setString(KEY_BACKUP_ID + String.valueOf(m), pathname);
	}

	public String getLastBackupPath(int m) {
		return getString(KEY_BACKUP_ID + String.valueOf(m), "NA");
	}

}
