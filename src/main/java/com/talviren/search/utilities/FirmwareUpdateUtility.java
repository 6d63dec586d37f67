package com.talviren.search.utilities;

import com.latitude.gpsmastersdk.core.MKT16040Func;
import com.latitude.gpsmastersdk.data.GPSdata;
import com.latitude.gpsmastersdk.ftp.FtpFirmwareVersionCheck;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.talviren.search.utilities.FirmwareUpdateUtility.FirmwareInstallStatus.*;
import static com.talviren.search.utilities.FirmwareUpdateUtility.FirmwareUpdateCheckStatus.*;

/**
 * The FirmwareUpdateUtility class is responsible for checking for firmware updates,
 * downloading firmware updates from the FTP server, and installing firmware updates to the
 * watch.
 */
public class FirmwareUpdateUtility {

    // <editor-fold defaultstate="collapsed" desc="Constants and Variables">

    private static FirmwareUpdateUtility sharedInstance = new FirmwareUpdateUtility();

    private Timer firmwareUpdateCheckTimer;
    private Timer firmwareInstallationTimer;

    private FirmwareUpdateCheckStatus currentUpdateCheckStatus;
    private FirmwareInstallStatus currentInstallStatus;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Parent Methods">

    /**
     * Method used to return the shared instance of this class
     * @return FirmwareUpdateUtility
     */
    public static FirmwareUpdateUtility getSharedInstance() {
        return sharedInstance;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Inner Classes">

    /**
     * The FirmwareUpdateListener interface declares methods to notify listeners of important
     * events during the firmware update check process and the firmware installation process.
     */
    public interface FirmwareUpdateListener {
        public void onFirmwareUpdateCheckEvent(FirmwareUpdateCheckEvent firmwareUpdateCheckEvent);
        public void onFirmwareInstallEvent(FirmwareInstallEvent firmwareInstallEvent);
    }

    /**
     * The FirmwareUpdateCheckStatus enum declares the different states of the firmware update check process.
     */
    public enum FirmwareUpdateCheckStatus {
        FIRMWARE_UPDATE_CHECK_IDLE,
        FIRMWARE_UPDATE_CHECK_RETRIEVING_WATCH_FIRMWARE_VERSION,
        FIRMWARE_UPDATE_CHECK_RETRIEVED_WATCH_FIRMWARE_VERSION,
        FIRMWARE_UPDATE_CHECK_UPDATE_REQUIRED,
        FIRMWARE_UPDATE_CHECK_NO_UPDATE_REQUIRED,
        FIRMWARE_UPDATE_CHECK_FAILED_WATCH_COMMS_ERROR,
        FIRMWARE_UPDATE_CHECK_FAILED_FTP_ERROR,
        FIRMWARE_UPDATE_CHECK_FAILED_NO_INTERNET_CONNECTION,
        FIRMWARE_UPDATE_CHECK_FAILED_UNKNOWN
    };

    /**
     * The FirmwareInstallStatus enum declares the different states of the firmware installation process.
     */
    public enum FirmwareInstallStatus {
        FIRMWARE_INSTALL_IDLE,
        FIRMWARE_INSTALL_CONNECTING_TO_WATCH,
        FIRMWARE_INSTALL_FTP_DOWNLOADING,
        FIRMWARE_INSTALL_ERASING_FLASH,
        FIRMWARE_INSTALL_WRITING_FIRMWARE_TO_WATCH,
        FIRMWARE_INSTALL_WRITING_DATABASE_TO_WATCH,
        FIRMWARE_INSTALL_WRITING_TO_WATCH,
        FIRMWARE_INSTALL_INSTALLING_FIRMWARE,
        FIRMWARE_INSTALL_WAITING_FOR_REBOOT,
        FIRMWARE_INSTALL_UPDATE_COMPLETE,
        FIRMWARE_INSTALL_FAILED_WATCH_COMMS_ERROR,
        FIRMWARE_INSTALL_FAILED_FTP_ERROR,
        FIRMWARE_INSTALL_FAILED_NO_INTERNET_CONNECTION,
        FIRMWARE_INSTALL_FAILED_UNKNOWN

    };

    /**
     * The FirmwareUpdateCheckEvent class declares a pre-defined set of values to convey information
     * about a firmware check event.
     *
     */
    public class FirmwareUpdateCheckEvent {
        public FirmwareUpdateCheckStatus updateCheckStatus;
        public Exception thrownException;
        public FirmwareUpdateCheckEvent(FirmwareUpdateCheckStatus updateCheckStatus, Exception thrownException) {
            this.updateCheckStatus = updateCheckStatus;
            this.thrownException = thrownException;
        }
    };

    /**
     * The FirmwareInstallEvent class declares a pre-defined set of values to convey information about
     * a firmware install event.
     */
    public class FirmwareInstallEvent {
        public FirmwareInstallStatus installStatus;
        public Double fileWritingProgress;
        public Exception thrownException;
        public FirmwareInstallEvent(FirmwareInstallStatus installStatus, Double fileWritingProgress, Exception thrownException) {
            this.installStatus = installStatus;
            this.fileWritingProgress = fileWritingProgress;
            this.thrownException = thrownException;
        }
    };

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Listener Implementation">

    private List<FirmwareUpdateListener> firmwareUpdateListeners = new CopyOnWriteArrayList<FirmwareUpdateListener>();

    /**
     * Method used to add a listener for firmware process events to the utility.
     * @param listener
     */
    private void addFirmwareUpdateListener(FirmwareUpdateListener listener) {
        firmwareUpdateListeners.add(listener);
    }

    /**
     * Method used to remove all listeners of the current firmware process.
     */
    private void removeAllFirmwareUpdateListeners() {
        firmwareUpdateListeners = new CopyOnWriteArrayList<FirmwareUpdateListener>();
    }

    /**
     * Method used to publish FirmwareUpdateCheckEvent items to all the registered listeners.
     * @param updateCheckEvent The result of the update check process.
     * @param endListening A boolean value to indicate whether listeners should be removed when
     *                     the event is published to them.
     */
    private void publishFirmwareUpdateCheckEvent(FirmwareUpdateCheckEvent updateCheckEvent, boolean endListening) {
        for (final FirmwareUpdateListener firmwareUpdateListener : firmwareUpdateListeners) {
            firmwareUpdateListener.onFirmwareUpdateCheckEvent(updateCheckEvent);
        }
        if (endListening) {
            removeAllFirmwareUpdateListeners();
        }
    }

    /**
     * Method used to publish FirmwareInstallEvent items to all the registered listeners.
     * @param installEvent The current status of the installation process.
     * @param endListening A boolean value to indicate whether listeners should be removed when
     *                     the event is published to them.
     */
    private void publishFirmwareInstallEvent(FirmwareInstallEvent installEvent, boolean endListening) {
        for (final FirmwareUpdateListener firmwareUpdateListener : firmwareUpdateListeners) {
            firmwareUpdateListener.onFirmwareInstallEvent(installEvent);
        }
        if (endListening) {
            removeAllFirmwareUpdateListeners();
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Firmware Update Methods">

    /**
     * Method used to check for firmware updates.
     * @param updateListener A firmware update listener to listen for firmware events
     */
    public void checkForFirmwareUpdate(FirmwareUpdateListener updateListener) {

        // Checking whether the provided listener is already registered. If not,
        // it will be added to firmware update listeners.
        if (!firmwareUpdateListeners.contains(updateListener)) {
            addFirmwareUpdateListener(updateListener);
        }

        // Setting up the firmware version check process.
        int positionAfterLastUnderscore;
        String checkedVersion;
        String watchversion = GPSdata.watchversion;
        positionAfterLastUnderscore = watchversion.lastIndexOf('_') + 1;

        // Firmware version check
        checkedVersion = watchversion.substring(positionAfterLastUnderscore,positionAfterLastUnderscore+2);


        // Telling the MKT16040Func object that it needs to check for firmware update
        FtpFirmwareVersionCheck.setVersionString(checkedVersion);
        MKT16040Func.CheckFirmwareUpdate(5000,
                "www.firmware-host.example",
                "FTP_USER_PLACEHOLDER",
                "FTP_PASSWORD_PLACEHOLDER");


        // Stopping a check timer still running from an earlier request, then creating and
        // scheduling the firmware update check timer.
        if (firmwareUpdateCheckTimer != null) {
            firmwareUpdateCheckTimer.cancel();
        }
        firmwareUpdateCheckTimer = new Timer();
        firmwareUpdateCheckTimer.schedule(new FirmwareUpdateCheckTimerTask(), 2000, 250);

    }


    /**
     * Method used to download firmware from FTP server.
     * @param updateListener A listener to listen for firmware download events.
     * @return True if the file was successfully downloaded, false if not.
     */
    public boolean downloadFirmwareUpdate(FirmwareUpdateListener updateListener) {
        // Checking whether the provided listener is already registered. If not,
        // it will be added to firmware update listeners.
        if (!firmwareUpdateListeners.contains(updateListener)) {
            addFirmwareUpdateListener(updateListener);
        }

        // Setting up the firmware version check process.
        int positionAfterLastUnderscore;
        String checkedVersion;
        String watchversion = GPSdata.watchversion;
        positionAfterLastUnderscore = watchversion.lastIndexOf('_') + 1;

        // Firmware version check
        checkedVersion = watchversion.substring(positionAfterLastUnderscore,positionAfterLastUnderscore+2);


        // Telling the MKT16040Func object that it needs to download firmware
        FtpFirmwareVersionCheck.setVersionString(checkedVersion);
        return MKT16040Func.DownloadFirmwareUpdate(8000,
                "www.firmware-host.example",
                "FTP_USER_PLACEHOLDER",
                "FTP_PASSWORD_PLACEHOLDER");

    }

    /**
     * Method used to perform the firmware update process. If the file has been downloaded, the
     * firmware will be written to the watch, updated, and the watch will reboot.
     * @param updateListener A listener to listen for firmware installation events
     */
    public void installFirmwareToWatch(FirmwareUpdateListener updateListener) {

        // Checking whether the provided listener is already registered. If not,
        // it will be added to firmware update listeners.
        if (!firmwareUpdateListeners.contains(updateListener)) {
            addFirmwareUpdateListener(updateListener);
        }

        MKT16040Func.FirmwareUpdateTempLocation();

        // Stopping an installation timer still running from an earlier request, then creating
        // and scheduling the firmware installation timer.
        if (firmwareInstallationTimer != null) {
            firmwareInstallationTimer.cancel();
        }
        firmwareInstallationTimer = new Timer();
        firmwareInstallationTimer.schedule(new FirmwareInstallTimerTask(), 2000, 250);

    }


    /**
     * Method used to perform post-firmware update tasks. This will shut down the firmware update
     * check timer if it has not already been completed and stop listening to updates on this
     * check.
     */
    public void firmwareUpdateCheckCompleteOrCancelled() {

        // Stopping the firmware check timer if it is still running.
        if (firmwareUpdateCheckTimer != null) {
            firmwareUpdateCheckTimer.cancel();
        }

        // Removing firmware listeners so they will stop receiving updates.
        removeAllFirmwareUpdateListeners();

    }


    /**
     * Method used to perform post-firmware install tasks. This will shut down the firmware install
     * timer if it has not already been completed and stop listening to updates on this
     * installation.
     */
    public void firmwareInstallCompleteOrCancelled() {

        // Stopping the firmware installation timer if it is still running.
        if (firmwareInstallationTimer != null) {
            firmwareInstallationTimer.cancel();
        }

        // Removing firmware listeners so they will stop receiving updates.
        removeAllFirmwareUpdateListeners();

    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Timer Tasks">

    /**
     * The FirmwareUpdateCheckTimerTask class is responsible for tracking the check of the watch's
     * firmware version against the FTP server. Once the timer task has determined whether an
     * update is required, or an error occurs, it will cancel the timer.
     */
    private class FirmwareUpdateCheckTimerTask extends TimerTask {

        @Override
        public void run() {
            try {

                // Checking the status of the data transfer to determine what stage the firmware
                // update check is currently at, and event logging accordingly.
                String activityString = GPSdata.transferText.getText();

                if (activityString.equals("Data Transfering") || activityString.equals("Checking for a firmware update")) {

                    publishFirmwareUpdateCheckEvent(new FirmwareUpdateCheckEvent(FIRMWARE_UPDATE_CHECK_RETRIEVING_WATCH_FIRMWARE_VERSION, null), false);
                    currentUpdateCheckStatus = FIRMWARE_UPDATE_CHECK_RETRIEVING_WATCH_FIRMWARE_VERSION;

                } else if(activityString.equals("Watch version retrieved")){

                    publishFirmwareUpdateCheckEvent(new FirmwareUpdateCheckEvent(FIRMWARE_UPDATE_CHECK_RETRIEVED_WATCH_FIRMWARE_VERSION, null), false);
                    currentUpdateCheckStatus = FIRMWARE_UPDATE_CHECK_RETRIEVED_WATCH_FIRMWARE_VERSION;

                } else if(activityString.equals("No update required")){

                    publishFirmwareUpdateCheckEvent(new FirmwareUpdateCheckEvent(FIRMWARE_UPDATE_CHECK_NO_UPDATE_REQUIRED, null), true);
                    currentUpdateCheckStatus = FIRMWARE_UPDATE_CHECK_NO_UPDATE_REQUIRED;
                    firmwareUpdateCheckCompleteOrCancelled();

                } else if(activityString.equals("Firmware update required")){

                    publishFirmwareUpdateCheckEvent(new FirmwareUpdateCheckEvent(FIRMWARE_UPDATE_CHECK_UPDATE_REQUIRED, null), true);
                    currentUpdateCheckStatus = FIRMWARE_UPDATE_CHECK_UPDATE_REQUIRED;
                    firmwareUpdateCheckCompleteOrCancelled();

                } else if(activityString.equals("Watch connection problem")){

                    publishFirmwareUpdateCheckEvent(new FirmwareUpdateCheckEvent(FIRMWARE_UPDATE_CHECK_FAILED_WATCH_COMMS_ERROR, null), true);
                    currentUpdateCheckStatus = FIRMWARE_UPDATE_CHECK_IDLE;
                    firmwareUpdateCheckCompleteOrCancelled();

                } else if(activityString.equals("Error checking FTP") || activityString.equals("FTP connection error")) {

                    publishFirmwareUpdateCheckEvent(new FirmwareUpdateCheckEvent(FIRMWARE_UPDATE_CHECK_FAILED_FTP_ERROR, null), true);
                    currentUpdateCheckStatus = FIRMWARE_UPDATE_CHECK_IDLE;
                    firmwareUpdateCheckCompleteOrCancelled();

                } else if(activityString.equals("No internet connection")){

                    publishFirmwareUpdateCheckEvent(new FirmwareUpdateCheckEvent(FIRMWARE_UPDATE_CHECK_FAILED_NO_INTERNET_CONNECTION, null), true);
                    currentUpdateCheckStatus = FIRMWARE_UPDATE_CHECK_IDLE;
                    firmwareUpdateCheckCompleteOrCancelled();

                }

                // Resetting the 'changed' flag after handling the current transfer status.
                GPSdata.changed = false;

            } catch (Exception e) {

                // Firmware update check error. Cancelling the timer and publishing an error
                // notification to all listeners.
                publishFirmwareUpdateCheckEvent(new FirmwareUpdateCheckEvent(FIRMWARE_UPDATE_CHECK_FAILED_UNKNOWN, e), true);
                currentUpdateCheckStatus = FIRMWARE_UPDATE_CHECK_IDLE;
                GPSdata.changed = false;
                firmwareUpdateCheckCompleteOrCancelled();

            }

        }

    }


    /**
     * The FirmwareInstallTimerTask class is responsible for tracking the firmware installation process
     * once a user has confirmed they want to perform a firmware update. Once the firmware update
     * is complete, or has produced an error, it will cancel the timer.
     */
    private class FirmwareInstallTimerTask extends TimerTask {

        @Override
        public void run() {
            try {

                // Checking the status of the data transfer to determine what stage the firmware
                // update process is currently at, and event logging accordingly.
                String activityString = GPSdata.transferText.getText();

                if (activityString.contains("Connecting to watch")) {

                    publishFirmwareInstallEvent(new FirmwareInstallEvent(FIRMWARE_INSTALL_CONNECTING_TO_WATCH, GPSdata.transferProgressBar.getPercentComplete(), null), false);
                    currentInstallStatus = FIRMWARE_INSTALL_CONNECTING_TO_WATCH;

                } else if(activityString.contains("Downloading firmware from server")){

                    publishFirmwareInstallEvent(new FirmwareInstallEvent(FIRMWARE_INSTALL_FTP_DOWNLOADING, GPSdata.transferProgressBar.getPercentComplete(), null), false);
                    currentInstallStatus = FIRMWARE_INSTALL_FTP_DOWNLOADING;

                } else if(activityString.contains("Erasing flash memory")){

                    publishFirmwareInstallEvent(new FirmwareInstallEvent(FIRMWARE_INSTALL_ERASING_FLASH, GPSdata.transferProgressBar.getPercentComplete(), null), false);
                    currentInstallStatus = FIRMWARE_INSTALL_ERASING_FLASH;

                } else if(activityString.contains("Writing firmware to watch")){

                    publishFirmwareInstallEvent(new FirmwareInstallEvent(FIRMWARE_INSTALL_WRITING_FIRMWARE_TO_WATCH, GPSdata.transferProgressBar.getPercentComplete(), null), false);
                    currentInstallStatus = FIRMWARE_INSTALL_WRITING_FIRMWARE_TO_WATCH;

                } else if(activityString.contains("Writing database to watch") || activityString.contains("Uploading database to watch")){

                    publishFirmwareInstallEvent(new FirmwareInstallEvent(FIRMWARE_INSTALL_WRITING_DATABASE_TO_WATCH, GPSdata.transferProgressBar.getPercentComplete(), null), false);
                    currentInstallStatus = FIRMWARE_INSTALL_WRITING_DATABASE_TO_WATCH;

                } else if(activityString.startsWith("Uploading firmware to watch") || activityString.equals("File Loading")) {

                    publishFirmwareInstallEvent(new FirmwareInstallEvent(FIRMWARE_INSTALL_WRITING_TO_WATCH, GPSdata.transferProgressBar.getPercentComplete(), null), false);
                    currentInstallStatus = FIRMWARE_INSTALL_WRITING_TO_WATCH;

                } else if(activityString.contains("FIRMWARE_UPDATING")){

                    publishFirmwareInstallEvent(new FirmwareInstallEvent(FIRMWARE_INSTALL_INSTALLING_FIRMWARE, GPSdata.transferProgressBar.getPercentComplete(), null), false);
                    currentInstallStatus = FIRMWARE_INSTALL_INSTALLING_FIRMWARE;

                } else if(activityString.contains("Waiting for watch to reboot")){

                    publishFirmwareInstallEvent(new FirmwareInstallEvent(FIRMWARE_INSTALL_WAITING_FOR_REBOOT, GPSdata.transferProgressBar.getPercentComplete(), null), false);
                    currentInstallStatus = FIRMWARE_INSTALL_WAITING_FOR_REBOOT;

                } else if(activityString.equals("Firmware Update complete") || activityString.toLowerCase().contains("update completed")) {

                    publishFirmwareInstallEvent(new FirmwareInstallEvent(FIRMWARE_INSTALL_UPDATE_COMPLETE, 1d, null), true);
                    currentInstallStatus = FIRMWARE_INSTALL_UPDATE_COMPLETE;
                    firmwareInstallCompleteOrCancelled();

                } else if(activityString.equals("Watch connection problem")){

                    publishFirmwareInstallEvent(new FirmwareInstallEvent(FIRMWARE_INSTALL_FAILED_WATCH_COMMS_ERROR, 0d, null), true);
                    currentInstallStatus = FIRMWARE_INSTALL_IDLE;
                    firmwareInstallCompleteOrCancelled();

                } else if(activityString.equals("Error checking FTP") || activityString.equals("FTP connection error")) {

                    publishFirmwareInstallEvent(new FirmwareInstallEvent(FIRMWARE_INSTALL_FAILED_FTP_ERROR, 0d, null), true);
                    currentInstallStatus = FIRMWARE_INSTALL_IDLE;
                    firmwareInstallCompleteOrCancelled();

                } else if(activityString.equals("No internet connection")) {

                    publishFirmwareInstallEvent(new FirmwareInstallEvent(FIRMWARE_INSTALL_FAILED_NO_INTERNET_CONNECTION, 0d, null), true);
                    currentInstallStatus = FIRMWARE_INSTALL_IDLE;
                    firmwareInstallCompleteOrCancelled();

                }


                // Resetting the 'changed' flag after handling the current transfer status.
                GPSdata.changed = false;

            } catch (Exception e) {

                // Firmware install error. Cancelling the timer and publishing an error
                // notification to all listeners.
                publishFirmwareInstallEvent(new FirmwareInstallEvent(FIRMWARE_INSTALL_FAILED_UNKNOWN, 0d, e), true);
                currentInstallStatus = FIRMWARE_INSTALL_IDLE;
                GPSdata.changed = false;
                firmwareInstallCompleteOrCancelled();

            }

        }

    }

    // </editor-fold>

}
