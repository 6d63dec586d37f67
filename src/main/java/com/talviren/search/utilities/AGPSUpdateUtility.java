/*
 * Runs an assisted-GPS data update through the GPS SDK and reports its progress to listeners.
 * updateAGPS registers a listener, gives the SDK the remote file paths, starts the SDK update and
 * then starts a timer that polls the SDK's shared transfer status text. Each poll maps a
 * recognised text to an AGPSUpdateStatus and publishes an event with an overall progress fraction.
 * On a final status, or on any exception, the poll clears the listeners and cancels the timer.
 * Listeners are called on the timer's thread, not on the caller's thread.
 */
package com.talviren.search.utilities;

import com.latitude.gpsmastersdk.core.MKT16040Func;
import com.latitude.gpsmastersdk.data.GPSdata;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class AGPSUpdateUtility {

    /**
     * Created eagerly when the class loads, so every caller shares one timer, one status and one
     * listener list.
     */
    private static AGPSUpdateUtility sharedInstance = new AGPSUpdateUtility();
    public static AGPSUpdateUtility getSharedInstance() {
        return sharedInstance;
    }

    public enum AGPSUpdateStatus {
        AGPS_UPDATE_IDLE,
        AGPS_RETRIEVING_FROM_WATCH,
        AGPS_RETRIEVED_FROM_WATCH,
        AGPS_ALREADY_UP_TO_DATE,
        AGPS_NOT_SUPPORTED,
        AGPS_FILE_DOWNLOADING,
        AGPS_FILE_WRITING_TO_WATCH,
        AGPS_UPDATE_COMPLETED,
        AGPS_UPDATE_FAILED_NO_INTERNET_CONNECTION,
        AGPS_UPDATE_FAILED_DOWNLOAD_TIMEOUT,
        AGPS_UPDATE_FAILED_UNKNOWN };

    /**
     * Holds the last status a poll saw, so the retrieving, retrieved and downloading events are
     * published only when that stage is first entered rather than every 500 ms; it starts null and
     * returns to AGPS_UPDATE_IDLE at each final status.
     */
    private AGPSUpdateStatus currentStatus;
    private Timer agpsUpdateTimer;
    private int timerFunctionRunTime;

    /**
     * A copy-on-write list lets the timer thread iterate while another thread adds a listener,
     * without a ConcurrentModificationException.
     */
    private List<AGPSUpdateListener> agpsUpdateListeners = new CopyOnWriteArrayList<AGPSUpdateListener>();

    public void updateAGPS(AGPSUpdateListener listener) {

        // Listeners accumulate: a second call made before the first update ends adds another
        // listener, and both then receive every event.
        addAGPSUpdateListener(listener);

        MKT16040Func.SetFTPAGPSLocat("/AGPS/datetime.txt", "/AGPS/rtAssistance.bin");
        MKT16040Func.AGPSDataUpdate(5000, "agps.example", "FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER");

        // A timer still polling for an earlier request is stopped, so that only one polls.
        if (agpsUpdateTimer != null)
            agpsUpdateTimer.cancel();
        agpsUpdateTimer = new Timer();
        // The first poll runs 2000 ms after this call and then every 500 ms, on the Timer's own
        // background thread.
        agpsUpdateTimer.schedule(new AGPSUpdateTimerTask(), 2000, 500);
    }

    /**
     * Stops polling and drops every listener without publishing anything, so listeners receive no
     * final event after this call.
     */
    public void cancelAGPSUpdate(AGPSUpdateListener listener) {
        agpsUpdateTimer.cancel();
        removeAllAGPSUpdateListeners();
    }

    private class AGPSUpdateTimerTask extends TimerTask {

        @Override
        public void run() {

            try {
                // Text that matches none of the branches below publishes nothing and leaves
                // currentStatus as it was.
                String text = GPSdata.transferText.getText();

                if (text.equals("Data Transfering")) {
                    if (currentStatus != AGPSUpdateStatus.AGPS_RETRIEVING_FROM_WATCH) {
                        publishAGPSUpdateEvent(new AGPSUpdateEvent(AGPSUpdateStatus.AGPS_RETRIEVING_FROM_WATCH, null, 0.1, null), false);
                    }
                    currentStatus = AGPSUpdateStatus.AGPS_RETRIEVING_FROM_WATCH;
                }
                else if (text.equals("Read Settings is completed!")) {
                    if (currentStatus != AGPSUpdateStatus.AGPS_RETRIEVED_FROM_WATCH) {
                        publishAGPSUpdateEvent(new AGPSUpdateEvent(AGPSUpdateStatus.AGPS_RETRIEVED_FROM_WATCH, null, 0.2, null), false);
                    }
                    currentStatus = AGPSUpdateStatus.AGPS_RETRIEVED_FROM_WATCH;
                }
                else if (text.equals("AGPS is up to date")) {
                    // Final statuses pass true so the listeners are cleared after this event, and
                    // cancelling the timer from inside its own task means no further poll runs.
                    publishAGPSUpdateEvent(new AGPSUpdateEvent(AGPSUpdateStatus.AGPS_ALREADY_UP_TO_DATE, null, 1.0, null), true);
                    currentStatus = AGPSUpdateStatus.AGPS_UPDATE_IDLE;
                    agpsUpdateTimer.cancel();
                }
                else if (text.equals("AGPS not support")) {
                    publishAGPSUpdateEvent(new AGPSUpdateEvent(AGPSUpdateStatus.AGPS_NOT_SUPPORTED, null, 1.0, null), true);
                    currentStatus = AGPSUpdateStatus.AGPS_UPDATE_IDLE;
                    agpsUpdateTimer.cancel();
                }
                else if (text.equals("FTP Downloading")) {
                    if (currentStatus != AGPSUpdateStatus.AGPS_FILE_DOWNLOADING) {
                        publishAGPSUpdateEvent(new AGPSUpdateEvent(AGPSUpdateStatus.AGPS_FILE_DOWNLOADING, null, 0.5, null), false);
                    }
                    currentStatus = AGPSUpdateStatus.AGPS_FILE_DOWNLOADING;
                }
                else if (text.equals("No internet connection")) {
                    publishAGPSUpdateEvent(new AGPSUpdateEvent(AGPSUpdateStatus.AGPS_UPDATE_FAILED_NO_INTERNET_CONNECTION, null, 1.0, null), true);
                    currentStatus = AGPSUpdateStatus.AGPS_UPDATE_IDLE;
                    agpsUpdateTimer.cancel();
                }
                else if (text.equals("Time out error")) {
                    publishAGPSUpdateEvent(new AGPSUpdateEvent(AGPSUpdateStatus.AGPS_UPDATE_FAILED_DOWNLOAD_TIMEOUT, null, 1.0, null), true);
                    currentStatus = AGPSUpdateStatus.AGPS_UPDATE_IDLE;
                    agpsUpdateTimer.cancel();
                }
                else if (text.equals("Writing Data")) {

                    double progress = GPSdata.transferProgressBar.getPercentComplete();

                    // Writing is published on every poll, not only when the stage changes, and
                    // maps the SDK's fraction onto the upper half: a reported 0.4 gives 0.5 + 0.2
                    // = 0.7.
                    publishAGPSUpdateEvent(new AGPSUpdateEvent(AGPSUpdateStatus.AGPS_FILE_WRITING_TO_WATCH, null, (0.5 + (progress / 2.0)), null), false);
                    currentStatus = AGPSUpdateStatus.AGPS_FILE_WRITING_TO_WATCH;
                }
                else if (text.equals("Transfer complete")) {
                    // Only the completion event carries an expiry value, read from the SDK at the
                    // moment of publishing.
                    publishAGPSUpdateEvent(new AGPSUpdateEvent(AGPSUpdateStatus.AGPS_UPDATE_COMPLETED, MKT16040Func.getAGPSExp(), 1.0, null), true);
                    currentStatus = AGPSUpdateStatus.AGPS_UPDATE_IDLE;
                    agpsUpdateTimer.cancel();
                }

                // Reset after every poll, whether or not the text matched a branch.
                GPSdata.changed = false;
            }
            catch (Exception e) {

                // Any exception ends the update, including the NullPointerException thrown when
                // the status text is null; the event carries it with progress 0.0.
                publishAGPSUpdateEvent(new AGPSUpdateEvent(AGPSUpdateStatus.AGPS_UPDATE_FAILED_UNKNOWN, null, 0.0, e), true);
                currentStatus = AGPSUpdateStatus.AGPS_UPDATE_IDLE;
                GPSdata.changed = false;
                agpsUpdateTimer.cancel();
            }
        }
    }

    public interface AGPSUpdateListener {
        void onAGPSUpdateEvent(AGPSUpdateEvent updateEvent);
    }

    /**
     * Non-static, so each event is tied to the singleton. fileWritingProgress carries overall
     * progress across all stages, not only writing: 0.1 retrieving, 0.2 retrieved, 0.5
     * downloading, 0.5 to 1.0 writing, 1.0 at the other final statuses.
     */
    public class AGPSUpdateEvent {

        public AGPSUpdateStatus updateStatus;
        public String agpsExpiryDate;
        public Double fileWritingProgress;
        public Exception thrownException;

        public AGPSUpdateEvent(AGPSUpdateStatus status, String expiryDate, Double writingProgress, Exception exception) {
            updateStatus = status;
            agpsExpiryDate = expiryDate;
            fileWritingProgress = writingProgress;
            thrownException = exception;
        }
    }

    private void addAGPSUpdateListener(AGPSUpdateListener listener) {
        agpsUpdateListeners.add(listener);
    }

    private void removeAllAGPSUpdateListeners() {
        // Assigning a new list instead of clearing the old one lets a publish loop that is already
        // running keep iterating its snapshot, so it still reaches all its listeners.
        agpsUpdateListeners = new CopyOnWriteArrayList<AGPSUpdateListener>();
    }

    private void publishAGPSUpdateEvent(AGPSUpdateEvent updateEvent, boolean shouldEndListening) {

        for (AGPSUpdateListener listener : agpsUpdateListeners) {
            listener.onAGPSUpdateEvent(updateEvent);
        }

        if (shouldEndListening)
            removeAllAGPSUpdateListeners();
    }
}
