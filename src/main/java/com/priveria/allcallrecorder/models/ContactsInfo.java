package com.priveria.allcallrecorder.models;

/**
 * A contact picked for selective recording. Stored with Gson by Prefs.saveList. Two entries are
 * equal when their numbers are equal, whatever their names.
 */
public class ContactsInfo {

    public String name;
    public String number;
    public boolean isSelected;

    @Override
    public boolean equals(Object o) {
        return o instanceof ContactsInfo && number.equals(((ContactsInfo) o).number);
    }

    @Override
    public int hashCode() {
        return number.hashCode();
    }
}
