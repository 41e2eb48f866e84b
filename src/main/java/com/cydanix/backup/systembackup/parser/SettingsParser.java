/*
 * Builds a parser for system settings by handing SimpleParser the "setting" tag, the name and
 * value columns, Settings.System's content URI, the name column and a true flag.
 */
package com.cydanix.backup.systembackup.parser;

import android.content.Context;
import android.provider.Settings;

import com.cydanix.backup.R;

public class SettingsParser extends SimpleParser {

  public static final String NAME = "settings";
  public static final int NAMEID = R.string.settings;

  public SettingsParser(Context context, ImportTask importTask) {
    super(context, "setting", new String[] {"name", "value"},
          Settings.System.CONTENT_URI,
          importTask, new String[] {"name"}, true);
  }  
}
