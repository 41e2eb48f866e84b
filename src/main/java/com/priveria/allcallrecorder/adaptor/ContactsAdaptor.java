/*
 * Shows contacts with a checkbox each. Selection is kept on the ContactsInfo objects themselves,
 * with a running selectedCount beside them. toggleSelection flips one item and adjusts the count.
 * fillCheckbox sets every item but leaves the count alone, so it has to be paired with
 * setSelectedCount, as removeSelection does for zero.
 */
package com.priveria.allcallrecorder.adaptor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.models.ContactsInfo;

import java.util.ArrayList;

/**
 * Rows of SelectedContactActivity. The list is the activity's own, so its changes show after a
 * notify. A row's selection is its ContactsInfo.isSelected, which the delete action reads.
 */
public class ContactsAdaptor extends BaseAdapter {

    private Context mContext;
    private ArrayList<ContactsInfo> mList = new ArrayList<>();
    /**
     * Not derived from the list; it stays in step only through toggleSelection, setSelectedCount
     * and removeSelection.
     */
    private int selectedCount = 0;

    public ContactsAdaptor(Context context) {
        this.mContext = context;
    }

    /**
     * selectedCount is left as it was, so items already flagged in the new list are not counted.
     */
    public void setmList(ArrayList<ContactsInfo> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        ContactsInfo contactsInfo = mList.get(position);
        contactsInfo.isSelected = !contactsInfo.isSelected;
        // E.g. a count of 2 and an unselected item toggled gives 3; toggling the same item again
        // gives 2.
        selectedCount += contactsInfo.isSelected ? 1 : -1;
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void fillCheckbox(boolean status) {
        // selectedCount is not touched here, so after a select-all it needs
        // setSelectedCount(getCount()) to match.
        for (ContactsInfo contactsInfo : mList) {
            contactsInfo.isSelected = status;
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        // The count is zeroed before the flags are cleared, matching a list with nothing selected.
        selectedCount = 0;
        fillCheckbox(false);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ContactsInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No holder is kept, so the views are looked up on every call, whether the row is
            // recycled or not.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_list_contact_item, parent, false);
        }
        // Every view is refilled from this item on each call, so a recycled row never keeps
        // another contact's name, number or checkbox state.
        ContactsInfo contactsInfo = mList.get(position);
        // A contact stored without a name shows its number in the name line.
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(
                TextUtils.isEmpty(contactsInfo.name) ? contactsInfo.number : contactsInfo.name);
        ((TextView) convertView.findViewById(R.id.tv_phone)).setText(contactsInfo.number);
        ((CheckBox) convertView.findViewById(R.id.row_selector)).setChecked(contactsInfo.isSelected);
        return convertView;
    }
}
