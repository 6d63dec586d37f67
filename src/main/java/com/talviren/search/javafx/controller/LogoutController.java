/*
 * Logout screen. Showing it performs the logout: it sets the version and a localised prompt, logs
 * out through LoginUtility, cancels the watch connection timer, and has the parent UI redisplay
 * the user button. Pressing the profile image returns to the LOGIN view.
 */
package com.talviren.search.javafx.controller;

import com.talviren.search.constants.LocalisationConstants;
import com.talviren.search.utilities.LocalisationUtility;
import com.talviren.search.utilities.LoginUtility;
import com.talviren.search.utilities.ParentUIUtility;
import com.talviren.search.utilities.WatchConnectionUtility;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

public class LogoutController {

    @FXML
    private AnchorPane mainPane;

    @FXML
    private ImageView viewProfileImageView;

    @FXML
    private Label loginTextLabel;

    @FXML
    private Label version;

    @FXML
    public void initialize() {
        this.version.setText(LocalisationConstants.Version);

        loginTextLabel.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationLogoutScreenLoginLabelText));

        // Logout and the timer cancel both run before displayUserButton, so the user button is
        // redrawn only after the logged-out state is in place.
        LoginUtility.getSharedInstance().logout();
        // Stop trying to connect to watch
        WatchConnectionUtility.getSharedInstance().cancelConnectionTimer();

        ParentUIUtility.getSharedInstance().displayUserButton();

        viewProfileImageView.setOnMousePressed(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent evt) {
                ParentUIUtility.getSharedInstance().setView(ParentUIUtility.View.LOGIN);
            }
        });
    }
}
