/*
 * Holds one compile-time boolean constant, IS_ADS_FILE, fixed at true.
 */
package com.priveria.allcallrecorder;

public class Constants {
    public static final boolean IS_ADS_FILE = true;
}
