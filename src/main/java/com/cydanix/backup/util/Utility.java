package com.cydanix.backup.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.cydanix.backup.R;
import com.cydanix.backup.systembackup.exporter.ContactsExporter;

import java.io.File;

public class Utility {

	// The default backup folder on external storage.
	public static final String STANDARD_DIRNAME = new File(Environment.getExternalStorageDirectory(), "AllBackup").getPath();

	// Kind 8 is the contacts backup, the only kind this app makes.
	public static int getBackupName(int kind) {
		return kind == 8 ? ContactsExporter.NAMEID : 0;
	}

	public static int getBackupImage(int kind) {
		return kind == 8 ? R.drawable.backup_contacts : 0;
	}

	public static void display(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
