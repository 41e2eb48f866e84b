package com.priveria.allcallrecorder.models;

import com.amulyakhare.textdrawable.TextDrawable;

import java.io.File;
import java.io.Serializable;
import java.sql.Date;

/**
 * One recording as the list and the player show it. Sent to CallPlayerActivity as the intent
 * extra "call_data"; the drawable is not sent.
 */
public class CallRecordInfo implements Serializable {

    public File file;
    public String number;
    public String appName;
    public String appdate;
    public String apptime;
    public boolean isInComming;
    public Date date;
    public String location;
    public transient TextDrawable drawable;
    public boolean isOld;
}
