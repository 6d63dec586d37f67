package com.latitude.gpsmastersdk.data;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Stand-in for the watch maker's SDK (not the real SDK): the shared status of the current watch
 * or FTP operation, which the program polls.
 */
public class GPSdata {

    /**
     * Status text of the current operation.
     */
    public static JLabel transferText = new JLabel("");

    /**
     * Progress of the current operation, from 0 to 100.
     */
    public static JProgressBar transferProgressBar = new JProgressBar(0, 100);

    /**
     * Set at each status step; the program clears it after each poll.
     */
    public static boolean changed = false;

    /**
     * Version string of the watch, set when the watch's version is read.
     */
    public static String watchversion = "";
}
