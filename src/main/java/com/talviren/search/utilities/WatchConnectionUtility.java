package com.talviren.search.utilities;

import com.latitude.gpsmastersdk.core.MKT16040Func;
import com.talviren.search.javafx.controller.MainController;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

/**
 * Looks for the watch every few seconds while a user is logged in, and shows on the sync button
 * whether one is connected.
 */
public class WatchConnectionUtility {

    private static WatchConnectionUtility sharedInstance = new WatchConnectionUtility();

    private static final long CHECK_PERIOD_MILLIS = 3000;

    private Timer connectionTimer;

    public static WatchConnectionUtility getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Starts looking for the watch; the sync button says "Detecting watch" until one answers.
     */
    public void startConnectionTimer() {
        cancelConnectionTimer();
        ParentUIUtility.getSharedInstance().mainController.changeSyncButtonState(MainController.SyncButtonState.DETECTING_WATCH);

        final Timer timer = new Timer(true);
        connectionTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final boolean watchFound = MKT16040Func.ReadWatchVersion();
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        MainController mainController = ParentUIUtility.getSharedInstance().mainController;
                        // A sync in progress keeps its busy button.
                        if (timer == connectionTimer && mainController.getSyncButtonState() != MainController.SyncButtonState.BUSY) {
                            mainController.changeSyncButtonState(watchFound ? MainController.SyncButtonState.SYNC_NOW : MainController.SyncButtonState.DETECTING_WATCH);
                        }
                    }
                });
            }
        }, 0, CHECK_PERIOD_MILLIS);
    }

    /**
     * Stops looking for the watch and sets the sync button back to its logged-out state.
     */
    public void cancelConnectionTimer() {
        if (connectionTimer != null) {
            connectionTimer.cancel();
            connectionTimer = null;
        }
        ParentUIUtility.getSharedInstance().mainController.changeSyncButtonState(MainController.SyncButtonState.LOGGED_OUT);
    }
}
