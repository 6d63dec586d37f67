package com.talviren.search.javafx.controller;

import com.talviren.search.constants.LocalisationConstants;
import com.talviren.search.utilities.LocalisationUtility;
import com.talviren.search.utilities.ParentUIUtility;
import com.talviren.search.utilities.SyncUtility;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.StackPane;

/**
 * Controller for the main window: the menu, the toolbar's sync, user and help buttons, the
 * content area that holds the current screen, and the busy label over it.
 */
public class MainController {

    public enum UserButtonState {
        LOGGED_OUT,
        LOGGED_IN
    }

    public enum SyncButtonState {
        LOGGED_OUT,
        DETECTING_WATCH,
        SYNC_NOW,
        BUSY
    }

    @FXML
    private MenuItem mySurfsMenuItem;
    @FXML
    private MenuItem settingsMenuItem;
    @FXML
    private MenuItem logOutMenuItem;
    @FXML
    private Button syncButton;
    @FXML
    private Button userButton;
    @FXML
    private Button helpButton;
    @FXML
    private StackPane content;
    @FXML
    private StackPane busyPane;
    @FXML
    private Label busyLabel;

    private UserButtonState userButtonState = UserButtonState.LOGGED_OUT;
    private String userName = "";
    private SyncButtonState syncButtonState = SyncButtonState.LOGGED_OUT;

    @FXML
    public void initialize() {
        refreshMainControllerState();
    }

    /**
     * Replaces the screen shown in the content area.
     */
    public void setContent(Node screen) {
        content.getChildren().setAll(screen);
    }

    /**
     * Shows or hides the busy label, which also keeps clicks off the screen below it.
     */
    public void setBusy(boolean busy) {
        busyPane.setVisible(busy);
    }

    /**
     * Shows "Log In", or the name of the logged-in user, on the user button.
     */
    public void changeUserButtonState(UserButtonState state, String name) {
        userButtonState = state;
        userName = name;
        refreshMainControllerState();
    }

    /**
     * Sets the sync button's text and whether it can be pressed.
     */
    public void changeSyncButtonState(SyncButtonState state) {
        syncButtonState = state;
        refreshMainControllerState();
    }

    public SyncButtonState getSyncButtonState() {
        return syncButtonState;
    }

    /**
     * Labels the menu and toolbar in the current language for their current states.
     */
    public void refreshMainControllerState() {
        LocalisationUtility localisation = LocalisationUtility.getSharedInstance();
        mySurfsMenuItem.setText(localisation.getLocalisedVersionOfString(LocalisationConstants.LocalisationMySurfsMenuText));
        settingsMenuItem.setText(localisation.getLocalisedVersionOfString(LocalisationConstants.LocalisationSettingsMenuText));
        logOutMenuItem.setText(localisation.getLocalisedVersionOfString(LocalisationConstants.LocalisationLogOutMenuText));
        helpButton.setText(localisation.getLocalisedVersionOfString(LocalisationConstants.LocalisationHelpButtonText));
        busyLabel.setText(localisation.getLocalisedVersionOfString(LocalisationConstants.LocalisationBusyScreenBusyLabelText));

        boolean loggedIn = userButtonState == UserButtonState.LOGGED_IN;
        userButton.setText(loggedIn ? userName : localisation.getLocalisedVersionOfString(LocalisationConstants.LocalisationUserButtonLogInText));
        mySurfsMenuItem.setDisable(!loggedIn);
        logOutMenuItem.setDisable(!loggedIn);

        switch (syncButtonState) {
            case DETECTING_WATCH:
                syncButton.setText(localisation.getLocalisedVersionOfString(LocalisationConstants.LocalisationSyncButtonDetectingWatchText));
                break;
            case BUSY:
                syncButton.setText(localisation.getLocalisedVersionOfString(LocalisationConstants.LocalisationSyncButtonBusyText));
                break;
            default:
                syncButton.setText(localisation.getLocalisedVersionOfString(LocalisationConstants.LocalisationSyncButtonSyncNowText));
                break;
        }
        syncButton.setDisable(syncButtonState == SyncButtonState.LOGGED_OUT || syncButtonState == SyncButtonState.BUSY);
    }

    public void clickMySurfs(ActionEvent actionEvent) {
        ParentUIUtility.getSharedInstance().showMySurfs();
    }

    public void clickSettings(ActionEvent actionEvent) {
        ParentUIUtility.getSharedInstance().setView(ParentUIUtility.View.SETTINGS);
    }

    public void clickLogOut(ActionEvent actionEvent) {
        ParentUIUtility.getSharedInstance().setView(ParentUIUtility.View.LOGOUT);
    }

    /**
     * Starts the sync when a watch is connected; while none is, shows how to connect one.
     */
    public void clickSyncButton(ActionEvent actionEvent) {
        if (syncButtonState == SyncButtonState.SYNC_NOW) {
            SyncUtility.getSharedInstance().startSync();
        } else if (syncButtonState == SyncButtonState.DETECTING_WATCH) {
            ParentUIUtility.getSharedInstance().setView(ParentUIUtility.View.CONNECT_WATCH);
        }
    }

    /**
     * Opens the login choice screen, or the logged-in screen when a user is logged in.
     */
    public void clickUserButton(ActionEvent actionEvent) {
        if (userButtonState == UserButtonState.LOGGED_IN) {
            ParentUIUtility.getSharedInstance().setView(ParentUIUtility.View.LOGGED_IN);
        } else {
            ParentUIUtility.getSharedInstance().setView(ParentUIUtility.View.LOGIN);
        }
    }

    public void clickHelpButton(ActionEvent actionEvent) {
        ParentUIUtility.getSharedInstance().getHostServices().showDocument("https://searchgps.talviren.com/help");
    }
}
