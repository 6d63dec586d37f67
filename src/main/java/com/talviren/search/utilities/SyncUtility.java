/*
 * A sync is a chain of steps on several threads. On the FX thread, startSync resets the tallies
 * and opens the progress screen. A daemon thread then reads and uploads the surfs, and
 * FirmwareUpdateUtility and AGPSUpdateUtility drive the rest through the two listener fields. The
 * sync ends in showError or showComplete, and each of them moves the sync button out of BUSY. The
 * counters and flags are written on these threads and read by showComplete.
 */
package com.talviren.search.utilities;

import com.latitude.gpsmastersdk.core.MKT16040Func;
import com.talviren.search.constants.LocalisationConstants;
import com.talviren.search.javafx.controller.MainController;
import com.talviren.search.javafx.controller.ProgressBarController;
import com.talviren.search.javafx.controller.SuccessController;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Syncs the watch: uploads its surfs to the TalviRen server, offers and installs newer firmware,
 * updates its AGPS data, and shows the result on the complete screen. Progress and results are
 * shown on the FX thread; the listeners are called on timer threads.
 */
public class SyncUtility {

    /**
     * One shared instance holds all the state of the sync, so each sync reuses the same fields.
     */
    private static SyncUtility sharedInstance = new SyncUtility();

    /**
     * Set by startSync from the progress screen it loads, and used by every showProgress call
     * until the next sync.
     */
    private ProgressBarController progressBarController;

    /**
     * Each upload answer adds one to exactly one of the next three counters, so after the loop
     * new, duplicate and failed add up to surfCount.
     */
    private int surfCount;
    private int newSurfCount;
    private int duplicateSurfCount;
    private int failedSurfCount;
    /**
     * Both firmware flags stay false when no newer firmware is found or the user declines it;
     * showComplete then writes no firmware lines.
     */
    private boolean firmwareUpdated;
    private boolean firmwareFailed;
    private boolean agpsUpdated;

    public static SyncUtility getSharedInstance() {
        return sharedInstance;
    }

    private static String localised(String key) {
        return LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(key);
    }

    /**
     * Starts the sync with the progress screen. Call it on the FX thread.
     */
    public void startSync() {
        // The instance outlives each sync, so without this reset the totals of the last sync would
        // be added into this one's complete screen.
        surfCount = 0;
        newSurfCount = 0;
        duplicateSurfCount = 0;
        failedSurfCount = 0;
        firmwareUpdated = false;
        firmwareFailed = false;
        agpsUpdated = false;

        // BUSY disables the sync button and makes clickSyncButton do nothing, which keeps a second
        // sync from starting over these shared fields.
        ParentUIUtility.getSharedInstance().mainController.changeSyncButtonState(MainController.SyncButtonState.BUSY);
        // The controller type is inferred from this assignment, so the progressBar FXML must name
        // a ProgressBarController or this line throws ClassCastException.
        progressBarController = ParentUIUtility.getSharedInstance().setView(ParentUIUtility.View.PROGRESS_BAR);
        // Steps of unknown length pass -1.0: this one and the steps before the firmware check and
        // the download. Measured steps pass a fraction from 0 to 1.
        showProgress(LocalisationConstants.LocalisationProgressBarMessageDownloadingSurfsFromWatchText, -1.0, ProgressBarController.ProgressBarStyle.PROGRESS_BAR_BLUE);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                syncSurfs();
            }
        });
        // Reading and uploading run off the FX thread so the window stays responsive; as a daemon
        // thread it won't keep the JVM alive if the window is closed mid-sync.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Reads the surfs from the watch and uploads them one by one, then checks for new firmware.
     */
    private void syncSurfs() {
        // ReadSurfData is called only when ReadWatchVersion returns true; a false there or a null
        // list both end in the no-watch error. An empty list goes on, with surfCount 0.
        List<byte[]> surfs = MKT16040Func.ReadWatchVersion() ? MKT16040Func.ReadSurfData() : null;
        if (surfs == null) {
            showError(true);
            return;
        }
        surfCount = surfs.size();
        for (int i = 0; i < surfs.size(); i++) {
            // The fraction is taken before each upload, so four surfs show 0, 0.25, 0.5 and 0.75;
            // the cast keeps i / size from integer division, which would give 0.
            showProgress(LocalisationConstants.LocalisationProgressBarMessageUploadingSurfsToCloudText, (double) i / surfs.size(), ProgressBarController.ProgressBarStyle.PROGRESS_BAR_BLUE);
            String answer = uploadSurf(surfs.get(i));
            if (answer.equals("new")) {
                newSurfCount++;
            } else if (answer.equals("duplicate")) {
                duplicateSurfCount++;
            } else {
                // Any other answer counts as failed, including the "rejected" that uploadSurf
                // returns on an exception.
                failedSurfCount++;
            }
        }

        showProgress(LocalisationConstants.LocalisationProgressBarMessageCheckingForNewFirmwareText, -1.0, ProgressBarController.ProgressBarStyle.PROGRESS_BAR_BLUE);
        // From here the sync goes on only through firmwareUpdateListener's callbacks.
        FirmwareUpdateUtility.getSharedInstance().checkForFirmwareUpdate(firmwareUpdateListener);
    }

    /**
     * Sends one surf to the server, which answers "new", "duplicate" or "rejected".
     */
    private String uploadSurf(byte[] surf) {
        try {
            // The surf's bytes are the raw POST body, and the session token from LoginUtility goes
            // in the query.
            HttpRequest request = HttpRequest.newBuilder(URI.create(LoginUtility.getServerAddress() + "/api/surfs?token=" + LoginUtility.getSharedInstance().userToken))
                    .POST(HttpRequest.BodyPublishers.ofByteArray(surf))
                    .build();
            // The trimmed body alone is the answer, so a trailing newline still matches "new", and
            // a body other than "new" or "duplicate" counts as failed.
            return LoginUtility.HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body().trim();
        } catch (Exception e) {
            System.out.println("Surf upload failed: " + e.getMessage());
            return "rejected";
        }
    }

    /**
     * The same listener goes to the check, the download and the install, so all their events
     * arrive in these two methods.
     */
    private final FirmwareUpdateUtility.FirmwareUpdateListener firmwareUpdateListener = new FirmwareUpdateUtility.FirmwareUpdateListener() {

        @Override
        public void onFirmwareUpdateCheckEvent(FirmwareUpdateUtility.FirmwareUpdateCheckEvent firmwareUpdateCheckEvent) {
            switch (firmwareUpdateCheckEvent.updateCheckStatus) {
                case FIRMWARE_UPDATE_CHECK_UPDATE_REQUIRED:
                    // askToInstallFirmware calls showAndWait, which must run on the FX thread; the
                    // other branches call methods that queue their own UI work.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            askToInstallFirmware();
                        }
                    });
                    break;
                case FIRMWARE_UPDATE_CHECK_NO_UPDATE_REQUIRED:
                    updateAGPS();
                    break;
                // A watch error leads to the no-watch dialog and the connect-watch screen; the
                // other failures lead to the unknown-error dialog and the logged-in screen.
                // Neither shows the surf totals, though the uploads are already done.
                case FIRMWARE_UPDATE_CHECK_FAILED_WATCH_COMMS_ERROR:
                    showError(true);
                    break;
                case FIRMWARE_UPDATE_CHECK_FAILED_FTP_ERROR:
                case FIRMWARE_UPDATE_CHECK_FAILED_NO_INTERNET_CONNECTION:
                case FIRMWARE_UPDATE_CHECK_FAILED_UNKNOWN:
                    showError(false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFirmwareInstallEvent(FirmwareUpdateUtility.FirmwareInstallEvent firmwareInstallEvent) {
            String messageKey = null;
            switch (firmwareInstallEvent.installStatus) {
                // Completion and every listed failure skip the progress display and go on to AGPS,
                // so a failed install still reaches the complete screen with firmwareFailed set.
                case FIRMWARE_INSTALL_UPDATE_COMPLETE:
                    firmwareUpdated = true;
                    updateAGPS();
                    return;
                case FIRMWARE_INSTALL_FAILED_WATCH_COMMS_ERROR:
                case FIRMWARE_INSTALL_FAILED_FTP_ERROR:
                case FIRMWARE_INSTALL_FAILED_NO_INTERNET_CONNECTION:
                case FIRMWARE_INSTALL_FAILED_UNKNOWN:
                    firmwareFailed = true;
                    updateAGPS();
                    return;
                // Each remaining listed status picks a message; red marks firmware steps, set
                // against the blue of the other steps.
                case FIRMWARE_INSTALL_CONNECTING_TO_WATCH:
                    messageKey = LocalisationConstants.LocalisationProgressBarMessageConnectingToWatchText;
                    break;
                case FIRMWARE_INSTALL_FTP_DOWNLOADING:
                    messageKey = LocalisationConstants.LocalisationProgressBarMessageDownloadingFirmwareText;
                    break;
                case FIRMWARE_INSTALL_ERASING_FLASH:
                    messageKey = LocalisationConstants.LocalisationProgressBarMessageErasingFlashText;
                    break;
                case FIRMWARE_INSTALL_WRITING_FIRMWARE_TO_WATCH:
                    messageKey = LocalisationConstants.LocalisationProgressBarMessageWritingFirmwareText;
                    break;
                case FIRMWARE_INSTALL_WRITING_DATABASE_TO_WATCH:
                    messageKey = LocalisationConstants.LocalisationProgressBarMessageWritingDatabaseText;
                    break;
                case FIRMWARE_INSTALL_WRITING_TO_WATCH:
                    messageKey = LocalisationConstants.LocalisationProgressBarMessageSendingFirmwareToWatchText;
                    break;
                case FIRMWARE_INSTALL_INSTALLING_FIRMWARE:
                    messageKey = LocalisationConstants.LocalisationProgressBarMessageUpdatingFirmwareText;
                    break;
                case FIRMWARE_INSTALL_WAITING_FOR_REBOOT:
                    messageKey = LocalisationConstants.LocalisationProgressBarMessageWaitingForWatchRebootText;
                    break;
                // Unlisted statuses return here, so messageKey is never null when showProgress is
                // reached.
                default:
                    return;
            }
            showProgress(messageKey, firmwareInstallEvent.fileWritingProgress, ProgressBarController.ProgressBarStyle.PROGRESS_BAR_RED);
        }
    };

    /**
     * Asks whether to install the newer firmware; on yes downloads and installs it, on no goes on
     * with the AGPS update.
     */
    private void askToInstallFirmware() {
        // Only a YES answer installs; NO, or a dialog closed without an answer, counts as
        // declining.
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, localised(LocalisationConstants.LocalisationProgressBarPopupNewFirmwareAvailableWindowText), ButtonType.YES, ButtonType.NO);
        alert.setTitle(localised(LocalisationConstants.LocalisationProgressBarPopupNewFirmwareAvailableTitleText));
        alert.setHeaderText(null);
        alert.initOwner(ParentUIUtility.getSharedInstance().getStage());
        Optional<ButtonType> answer = alert.showAndWait();
        if (!answer.isPresent() || answer.get() != ButtonType.YES) {
            updateAGPS();
            return;
        }

        showProgress(LocalisationConstants.LocalisationProgressBarMessageDownloadingFirmwareText, -1.0, ProgressBarController.ProgressBarStyle.PROGRESS_BAR_RED);
        // The download and install run on a new daemon thread, since this method runs on the FX
        // thread and blocking there would freeze the window.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // When the download succeeds, the install's progress and result come back through
                // onFirmwareInstallEvent; when it fails, the sync marks the firmware failed and
                // goes on to AGPS.
                if (FirmwareUpdateUtility.getSharedInstance().downloadFirmwareUpdate(firmwareUpdateListener)) {
                    FirmwareUpdateUtility.getSharedInstance().installFirmwareToWatch(firmwareUpdateListener);
                } else {
                    // Drops the listener that the download registered.
                    FirmwareUpdateUtility.getSharedInstance().firmwareInstallCompleteOrCancelled();
                    firmwareFailed = true;
                    updateAGPS();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void updateAGPS() {
        // AGPS progress is measured, so the bar starts at 0.0 and each progress event moves it.
        showProgress(LocalisationConstants.LocalisationProgressBarMessageUpdatingAGPSText, 0.0, ProgressBarController.ProgressBarStyle.PROGRESS_BAR_BLUE);
        AGPSUpdateUtility.getSharedInstance().updateAGPS(agpsUpdateListener);
    }

    private final AGPSUpdateUtility.AGPSUpdateListener agpsUpdateListener = new AGPSUpdateUtility.AGPSUpdateListener() {

        @Override
        public void onAGPSUpdateEvent(AGPSUpdateUtility.AGPSUpdateEvent updateEvent) {
            // Only AGPS_UPDATE_COMPLETED sets the tick; the other listed final statuses end the
            // sync without it, and any unlisted status is shown as progress.
            switch (updateEvent.updateStatus) {
                case AGPS_UPDATE_COMPLETED:
                    agpsUpdated = true;
                    showComplete();
                    break;
                case AGPS_ALREADY_UP_TO_DATE:
                case AGPS_NOT_SUPPORTED:
                case AGPS_UPDATE_FAILED_NO_INTERNET_CONNECTION:
                case AGPS_UPDATE_FAILED_DOWNLOAD_TIMEOUT:
                case AGPS_UPDATE_FAILED_UNKNOWN:
                    showComplete();
                    break;
                default:
                    showProgress(LocalisationConstants.LocalisationProgressBarMessageUpdatingAGPSText, updateEvent.fileWritingProgress, ProgressBarController.ProgressBarStyle.PROGRESS_BAR_BLUE);
                    break;
            }
        }
    };

    /**
     * Updates are queued with Platform.runLater and run in order, so a later message replaces an
     * earlier one; the parameters are final so the anonymous class can capture them.
     */
    private void showProgress(final String messageKey, final double progress, final ProgressBarController.ProgressBarStyle style) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                progressBarController.setMainMessageLabelText(localised(messageKey));
                progressBarController.setProgressBarProgress(progress);
                progressBarController.setProgressBarStyle(style);
            }
        });
    }

    /**
     * Shows the "No watch found" or the "Unknown error" dialog and ends the sync.
     */
    private void showError(final boolean noWatchFound) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                ParentUIUtility parent = ParentUIUtility.getSharedInstance();
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.initOwner(parent.getStage());
                // No watch found sets the button to DETECTING_WATCH, where clicking it opens the
                // connect-watch screen; other errors set SYNC_NOW so the user can retry at once.
                if (noWatchFound) {
                    alert.setTitle(localised(LocalisationConstants.LocalisationProgressBarErrorNoWatchFoundErrorTitleText));
                    alert.setHeaderText(localised(LocalisationConstants.LocalisationProgressBarErrorNoWatchFoundErrorWindowText));
                    alert.setContentText(localised(LocalisationConstants.LocalisationProgressBarErrorNoWatchFoundErrorMessageText));
                    parent.mainController.changeSyncButtonState(MainController.SyncButtonState.DETECTING_WATCH);
                    parent.setView(ParentUIUtility.View.CONNECT_WATCH);
                } else {
                    alert.setTitle(localised(LocalisationConstants.LocalisationProgressBarErrorUnknownErrorTitleText));
                    alert.setHeaderText(localised(LocalisationConstants.LocalisationProgressBarErrorUnknownErrorWindowText));
                    alert.setContentText(localised(LocalisationConstants.LocalisationProgressBarErrorUnknownErrorMessageText));
                    parent.mainController.changeSyncButtonState(MainController.SyncButtonState.SYNC_NOW);
                    parent.setView(ParentUIUtility.View.LOGGED_IN);
                }
                alert.show();
            }
        });
    }

    /**
     * Shows the complete screen with a line and a tick for each part of the sync.
     */
    private void showComplete() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                ParentUIUtility parent = ParentUIUtility.getSharedInstance();
                SuccessController successController = parent.setView(ParentUIUtility.View.COMPLETE);

                // The checks run in order. Five surfs with one failed give the error lines with 1,
                // and three duplicates give the duplicate lines with 3. Two new and one duplicate
                // give the success line with 2, leaving the duplicate unmentioned.
                if (surfCount == 0) {
                    successController.setSurfMessageText(localised(LocalisationConstants.LocalisationCompleteScreenSurfsNoSurfFoundText), 1);
                } else if (failedSurfCount > 0) {
                    successController.setSurfMessageText(String.format(localised(LocalisationConstants.LocalisationCompleteScreenSurfsErrorLineOneText), failedSurfCount), 1);
                    successController.setSurfMessageText(localised(LocalisationConstants.LocalisationCompleteScreenSurfsErrorLineTwoText), 2);
                } else if (newSurfCount == 0) {
                    successController.setSurfMessageText(String.format(localised(LocalisationConstants.LocalisationCompleteScreenSurfsDuplicateLineOneText), duplicateSurfCount), 1);
                    successController.setSurfMessageText(localised(LocalisationConstants.LocalisationCompleteScreenSurfsDuplicateLineTwoText), 2);
                } else {
                    successController.setSurfMessageText(String.format(localised(LocalisationConstants.LocalisationCompleteScreenSurfsSuccessfullySyncedText), newSurfCount), 1);
                }
                // The tick shows whenever surfs were found and none failed, so an all-duplicate
                // sync also gets it.
                successController.setCompleteSurfTickVisible(surfCount > 0 && failedSurfCount == 0);

                // With neither flag set, no firmware lines are written and the tick stays hidden.
                if (firmwareUpdated) {
                    successController.setFirmwareMessageText(localised(LocalisationConstants.LocalisationCompleteScreenFirmwareUpdatedText), 1);
                    successController.setFirmwareMessageText(localised(LocalisationConstants.LocalisationCompleteScreenFirmwareSetTimeText), 2);
                } else if (firmwareFailed) {
                    successController.setFirmwareMessageText(localised(LocalisationConstants.LocalisationCompleteScreenFirmwareCouldNotBeUpdatedText), 1);
                    successController.setFirmwareMessageText(localised(LocalisationConstants.LocalisationCompleteScreenFirmwarePleaseResetWatchText), 2);
                }
                successController.setCompleteFirmwareTickVisible(firmwareUpdated);

                if (agpsUpdated) {
                    successController.setAGPSMessageText(localised(LocalisationConstants.LocalisationCompleteScreenAGPSUpdatedText));
                }
                successController.setCompleteAGPSTickVisible(agpsUpdated);

                successController.setUpViewSurfImage();
                // Returning the button to SYNC_NOW ends the BUSY state set in startSync.
                parent.mainController.changeSyncButtonState(MainController.SyncButtonState.SYNC_NOW);
            }
        });
    }
}
