/*
 * Opens a directory chooser dialog as soon as it starts and reports the outcome. A chosen path is
 * broadcast locally under the action ACTION_SELECT_PATH with a path extra, while cancelling just
 * closes. Either way the dialog is dismissed and the activity finishes.
 */
package com.priveria.allcallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.priveria.allcallrecorder.R;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class SelectFolderActivity extends AppCompatActivity implements DirectoryChooserFragment.OnFragmentInteractionListener {

    private DirectoryChooserFragment mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_select_directory);
        // The chooser proposes a new folder named Call Recording, lets the user rename it, and
        // accepts read-only directories.
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("Call Recording")
                .allowReadOnlyDirectory(true)
                .allowNewDirectoryNameModification(true)
                .build();

        mDialog = DirectoryChooserFragment.newInstance(config);
        mDialog.show(getFragmentManager(), null);
        // Not cancelable, so the dialog closes only through a selection or the chooser's cancel
        // callback.
        mDialog.setCancelable(false);
    }

    @Override
    public void onSelectDirectory(@NonNull String absolutePath) {
        Log.d("SelectFolderActivity", "Hello SelectFolderActivity.onSelectDirectory " + absolutePath);
        mDialog.dismiss();
        Intent intent = new Intent("ACTION_SELECT_PATH");
        intent.putExtra("path", absolutePath);
        // A local broadcast reaches only receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(SelectFolderActivity.this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onCancelChooser() {
        mDialog.dismiss();
        finish();
    }

}
