/*
 * Keeps its own copy of the records and a parallel array of check states indexed by row position,
 * so mCheckStates[i] belongs to item i of mList. getView reuses rows through ViewHolder tags and
 * shows the selector only while enableSelector(true) is in effect; fillCheckbox sets every state
 * at once.
 */
package com.priveria.allcallrecorder.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.models.CallRecordInfo;
import com.priveria.allcallrecorder.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows of the recordings list. setmList takes a copy, so a reload filling the caller's list on a
 * worker thread does not change what the ListView shows until setmList is called again.
 */
public class AppListAdaptor extends BaseAdapter {

    /**
     * Public so the owner can set single rows. It starts empty like mList and matches mList's size
     * after each setmList; an index past its length throws.
     */
    public boolean[] mCheckStates = new boolean[0];
    private List<CallRecordInfo> mList = new ArrayList<>();
    /**
     * enableSelector does not notify, so a change shows on the next redraw or notify call.
     */
    private boolean isSelectorEnabled = false;
    private Context mContext;

    public AppListAdaptor(Context context) {
        mContext = context;
    }

    public void setmList(List<CallRecordInfo> list) {
        mList = new ArrayList<>(list);
        // A new list clears the selection.
        mCheckStates = new boolean[mList.size()];
        notifyDataSetChanged();
    }

    public void fillCheckbox(boolean status) {
        // Sets every row, as for select-all or clear; the array length stays the same.
        Arrays.fill(mCheckStates, status);
        notifyDataSetChanged();
    }

    public void enableSelector(boolean status) {
        isSelectorEnabled = status;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across setmList.
        return position;
    }

    /**
     * Stored in the row's tag so the findViewById lookups run once per inflated row.
     */
    public static class ViewHolder {
        public View row_selector;
        private ImageView iv_contact;
        private TextView tv_name;
        private TextView tv_date_time;
        private TextView tv_location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and lookups happen only for a fresh row; a recycled row brings its holder in
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_call_record, parent, false);
            holder = new ViewHolder();
            holder.row_selector = convertView.findViewById(R.id.row_selector);
            holder.iv_contact = (ImageView) convertView.findViewById(R.id.iv_contact);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_date_time = (TextView) convertView.findViewById(R.id.tv_date_time);
            holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every view below is set on each call, because a recycled row still shows its previous
        // item.
        CallRecordInfo info = mList.get(position);
        holder.iv_contact.setImageDrawable(info.drawable);
        // Numbers with no contact show the number instead of the unknown marker.
        holder.tv_name.setText(Utils.UNKNOWN.equals(info.appName) ? info.number : info.appName);
        holder.tv_date_time.setText(info.appdate + " " + info.apptime);
        holder.tv_location.setText(info.location);
        // The direction icon sits left of the location text: received for incoming calls, made for
        // outgoing.
        holder.tv_location.setCompoundDrawablesWithIntrinsicBounds(info.isInComming ? R.drawable.ic_communication_call_received : R.drawable.ic_communication_call_made, 0, 0, 0);

        if (isSelectorEnabled) {
            holder.row_selector.setVisibility(View.VISIBLE);
            // Reads the state at this position, so the array must cover every row.
            holder.row_selector.setSelected(mCheckStates[position]);
        } else {
            // A hidden selector is also unselected, so a recycled row carries no old state.
            holder.row_selector.setSelected(false);
            holder.row_selector.setVisibility(View.GONE);
        }
        return convertView;
    }
}
