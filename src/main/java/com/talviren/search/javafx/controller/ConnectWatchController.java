/*
 * Fills the connect-watch screen once FXML injection is done: the version label gets the fixed
 * version string and the two instruction labels get text in the language chosen at startup.
 */
package com.talviren.search.javafx.controller;

import com.talviren.search.constants.LocalisationConstants;
import com.talviren.search.utilities.LocalisationUtility;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class ConnectWatchController {

    @FXML
    private AnchorPane mainPane;
    @FXML
    public Label connectLabel;
    @FXML
    public Label yourWatchLabel;
    @FXML
    private Label version;

    @FXML
    public void initialize() {
        this.version.setText(LocalisationConstants.Version);

        // Uses the shared LocalisationUtility instance, which Main.start sets before it builds
        // TalviRenSearch.
        connectLabel.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationConnectWatchScreenConnectLabelText));
        yourWatchLabel.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationConnectWatchScreenYourWatchLabelText));
    }
}
