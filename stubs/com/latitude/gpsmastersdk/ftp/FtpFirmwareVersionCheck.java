package com.latitude.gpsmastersdk.ftp;

/**
 * Stand-in for the watch maker's SDK (not the real SDK): holds the watch's firmware number that
 * the FTP firmware check compares with the server's.
 */
public class FtpFirmwareVersionCheck {

    private static String versionString = "";

    /**
     * Sets the watch's two-character firmware number.
     */
    public static void setVersionString(String version) {
        versionString = version;
    }

    /**
     * Returns the watch's firmware number as set by setVersionString.
     */
    public static String getVersionString() {
        return versionString;
    }
}
