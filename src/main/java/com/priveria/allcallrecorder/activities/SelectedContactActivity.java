/*
 * Keeps a user-edited list of chosen contacts, stored through Prefs under PREF_LIST_SELECTED and
 * shown in a ListView through ContactsAdaptor. The floating button opens the system contact
 * picker. onActivityResult passes the picked contact to onContactPicked, which reads its first
 * phone number and appends a new ContactsInfo. updateList then sorts the list, refreshes the
 * adapter, stores a summary text and saves the list. A long press starts a contextual action mode
 * where taps toggle rows, a select-all checkbox selects or clears every row, and any other action
 * item deletes the selected contacts. The activity and its ActionModeCallback both read and
 * rewrite mList.
 */
package com.priveria.allcallrecorder.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.adaptor.ContactsAdaptor;
import com.priveria.allcallrecorder.fragments.SettingsFragment;
import com.priveria.allcallrecorder.models.ContactsInfo;
import com.priveria.allcallrecorder.utils.Prefs;
import com.priveria.allcallrecorder.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectedContactActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    static final int PICK_CONTACT = 1;
    private ListView ls_view;
    private TextView tv_no_data;
    /**
     * Backing list for the adapter. Each contact addition and each deletion is followed by
     * updateList, which sorts it and saves it.
     */
    private ArrayList<ContactsInfo> mList = new ArrayList<>();
    private ContactsAdaptor mContactsAdaptor;
    private FloatingActionButton mAddContacts;
    /**
     * Non-null only while the contextual action mode is open. onDestroyActionMode resets it to
     * null, and plain item taps act only while it is set.
     */
    private ActionMode mActionMode;
    /**
     * Kept so onListItemCheck can update the select-all checkbox, which only exists after
     * onCreateActionMode has run.
     */
    private ActionModeCallback mActionModeCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_contact);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.mAddContacts = (FloatingActionButton) findViewById(R.id.fab);
        this.mAddContacts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PICK_CONTACT);
            }
        });


        this.ls_view = (ListView) findViewById(R.id.ls_view);
        this.tv_no_data = (TextView) findViewById(R.id.tv_no_data);

        this.mContactsAdaptor = new ContactsAdaptor(this);
        this.ls_view.setAdapter(mContactsAdaptor);

        ls_view.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press always toggles the row, and on the first selected row this also
                // opens the action mode. Returning true consumes the press.
                onListItemCheck(position);
                return true;
            }
        });

        ls_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside the action mode a plain tap does nothing.
                if (mActionMode != null) {
                    onListItemCheck(position);
                }
            }
        });
        loadData();
    }

    /**
     * Toggles one row and keeps the action mode in step: the first selected row starts it and
     * hides the add button, and clearing the last row finishes it. The title then shows the count;
     * for example, 2 of 5 rows selected gives "2 selected".
     */
    private void onListItemCheck(int position) {
        ContactsAdaptor adapter = ((ContactsAdaptor) ls_view.getAdapter());
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        if (hasCheckedItems && mActionMode == null) {
            mActionModeCallback = new ActionModeCallback(SelectedContactActivity.this);
            mActionMode = startActionMode(mActionModeCallback);
            mAddContacts.setVisibility(View.GONE);
        } else if (!hasCheckedItems && mActionMode != null) {
            // Finishing the mode invokes onDestroyActionMode, which clears the selection and sets
            // mActionMode back to null.
            mActionMode.finish();
            mAddContacts.setVisibility(View.VISIBLE);
        }
        // The checkbox is changed from code here, so flag is raised to make its listener skip
        // selectAll. The box ends up checked only when every row is selected, for example 5 of 5.
        if (mActionMode != null && mActionModeCallback != null && mActionModeCallback.checkBox != null) {
            mActionModeCallback.flag = true;
            mActionModeCallback.checkBox.setChecked(
                    adapter.getSelectedCount() < adapter.getCount() ? false : true);
            mActionModeCallback.flag = false;
        }

        if (mActionMode != null) {
            mActionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
        }
    }


    /**
     * Copies the stored list into mList only when that list is non-empty, so a null or empty
     * result leaves mList unchanged. When there are no contacts, the empty-state text is shown and
     * the adapter is not given the list.
     */
    private void loadData() {
        ArrayList<ContactsInfo> mList = Prefs.getList(this, Prefs.PREF_LIST_SELECTED);
        if (mList != null && mList.size() > 0) {
            this.mList.clear();
            this.mList.addAll(mList);
        }
        if (this.mList.size() == 0) {
            this.tv_no_data.setVisibility(View.VISIBLE);
        } else {
            this.mContactsAdaptor.setmList(this.mList);
        }

    }

    /**
     * Sorts mList by name, toggles the empty-state text, stores a summary under
     * PREF_SELECTED_CONTACT_TXT, raises SettingsFragment.IS_CONTACT_ADDED and saves the list. It
     * runs after every addition and deletion.
     */
    private void updateList() {
        Collections.sort(this.mList, new Comparator<ContactsInfo>() {
            @Override
            public int compare(ContactsInfo a, ContactsInfo b) {
                // A contact with an empty name is placed after one with a name; two empty names are
                // equal. Otherwise names compare with String.compareTo, which is case-sensitive.
                return a.name.isEmpty() ? (b.name.isEmpty() ? 0 : Integer.MAX_VALUE) :
                        b.name.isEmpty() ? Integer.MIN_VALUE :
                                a.name.compareTo(b.name);
            }
        });
        if (this.mList.size() == 0) {
            this.tv_no_data.setVisibility(View.VISIBLE);
            Prefs.setStringPref(this, Prefs.SETTINGS.PREF_SELECTED_CONTACT_TXT, "0 Contacts Selected");
        } else {
            this.tv_no_data.setVisibility(View.GONE);
            this.mContactsAdaptor.setmList(this.mList);
            // The summary starts from the first name after sorting. For example, three contacts
            // sorted with "Ann" first give "Ann + 2 Contacts Selected", and a single contact gives
            // only its name. That first name is empty only when every name is empty, because empty
            // names sort last.
            StringBuilder	txt=new StringBuilder(this.mList.get(0).name);

            if (this.mList.size()>1){
                txt.append(" + "+ (this.mList.size()-1) + " Contacts Selected");
            }
            Prefs.setStringPref(this, Prefs.SETTINGS.PREF_SELECTED_CONTACT_TXT, txt.toString());
        }
        SettingsFragment.IS_CONTACT_ADDED=true;
        // Saving happens after the sort, so the stored list keeps the sorted order.
        Prefs.saveList(this, Prefs.PREF_LIST_SELECTED, this.mList);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Clears the shared flag that, when set, makes an onRestart show the password
                // page, so leaving through Up does not trigger that.
                MainActivity.isMainMenuPassword = false;
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reads the picked contact's id and HAS_PHONE_NUMBER flag, then queries the phone table by
     * CONTACT_ID. A contact with no number or an empty number gets a "not valid" snackbar, and a
     * duplicate gets an "exists" snackbar. Any other contact is appended, and updateList runs.
     */
    private void onContactPicked(Intent data) {
        Uri result = data.getData();
        Cursor cursor = this.managedQuery(result, null, null, null, null);
        if (cursor.moveToFirst()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            if (hasNumber.equalsIgnoreCase("1")) {
                Cursor phones = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + " = ?", new String[]{id}, null);
                phones.moveToFirst();
                // Only the first phone row is read.
                String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phones.close();
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Log.d("SelectedContactActivity", "Hello SelectedContactActivity.onActivityResult " + cNumber + " " + name);
                if (TextUtils.isEmpty(cNumber)) {
                    Utils.showSnackBar(tv_no_data, R.string.number_not_valid);
                } else {
                    // When the display name is just the number, the name is stored as empty, so
                    // the contact sorts last and its number is not repeated as a name.
                    if (name.equalsIgnoreCase(cNumber)) {
                        name = "";
                    }
                    ContactsInfo contactsInfo = new ContactsInfo();
                    contactsInfo.number = cNumber;
                    contactsInfo.name = name;
                    // The duplicate check uses ContactsInfo.equals through ArrayList.contains.
                    if (mList.contains(contactsInfo)) {
                        Utils.showSnackBar(tv_no_data, R.string.number_exits);
                    } else {
                        this.mList.add(contactsInfo);
                        updateList();
                    }

                }
            } else {
                Utils.showSnackBar(tv_no_data, R.string.number_not_valid);
            }

        }
    }

    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                // Only a successful pick with non-null data is handled; a cancelled pick is
                // ignored.
                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {
                        onContactPicked(data);
                    }
                }
                break;
        }
    }

    /**
     * Sets the adapter's selected count to all rows or to zero, retitles the mode and checks or
     * clears every row through fillCheckbox. It is called only from the select-all checkbox
     * listener, which exists only while the action mode is open.
     */
    private void selectAll(boolean ischecked) {
        if (ischecked) {
            mContactsAdaptor.setSelectedCount(mContactsAdaptor.getCount());
        } else {
            mContactsAdaptor.setSelectedCount(0);
        }

        mActionMode.setTitle(String.valueOf(mContactsAdaptor.getSelectedCount()) + " selected");
        mContactsAdaptor.fillCheckbox(ischecked);


    }

    /**
     * Drives the contextual action bar. It holds the select-all checkbox and the flag that mutes
     * that checkbox's listener, and it reaches back into the activity's fields.
     */
    private static class ActionModeCallback implements ActionMode.Callback {
        CheckBox checkBox;
        boolean flag = false;
        SelectedContactActivity selectedContactActivity;

        public ActionModeCallback(SelectedContactActivity selectedContactActivity) {
            this.selectedContactActivity = selectedContactActivity;
            this.flag = false;
        }


        @Override
        public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.contextual_list_view, menu);
            // The select-all item's action view is a CheckBox, so its checked state drives
            // select-all rather than an item click.
            checkBox = (CheckBox) menu.findItem(R.id.select_all).getActionView();
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // flag is true only while onListItemCheck sets the box from code; user taps
                    // reach selectAll.
                    if (!flag) {
                        selectedContactActivity.selectAll(isChecked);
                    }
                    flag = false;
                }
            });
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // Select-all is handled by the checkbox listener, so a click on the item does
                // nothing here.
                case R.id.select_all:

                    break;
                default:
                    // Every other item deletes. Rows not marked isSelected are kept in their
                    // order, mList is replaced with them, and updateList saves the result; for
                    // example, 5 contacts with 2 selected leave 3.
                    ArrayList<ContactsInfo> mContactsInfos=new ArrayList<>();
                    for (int i = 0; i < selectedContactActivity.mList.size(); i++) {
                        if (!selectedContactActivity.mList.get(i).isSelected){
                            mContactsInfos.add(selectedContactActivity.mList.get(i));
                        }
                    }

                    selectedContactActivity.mList.clear();
                    selectedContactActivity.mList.addAll(mContactsInfos);
                    selectedContactActivity.updateList();
                    Utils.showSnackBar(selectedContactActivity.tv_no_data, R.string.item_deleted);
                    mode.finish();
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends: it clears the adapter's selection, resets mActionMode so
            // plain taps stop toggling, and shows the add button again.
            ContactsAdaptor adapter = ((ContactsAdaptor) selectedContactActivity.ls_view.getAdapter());
            adapter.removeSelection();
            selectedContactActivity.mActionMode = null;
            selectedContactActivity.mAddContacts.setVisibility(View.VISIBLE);
        }
    }


}
