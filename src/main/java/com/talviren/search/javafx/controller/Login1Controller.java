/*
 * First login screen. On load it resets the main controller's user and sync buttons to their
 * logged-out states, then fills in its localised labels. The TalviRen button only switches the
 * parent UI to the LOGIN_TALVIREN view, where the credentials are entered. The Facebook button
 * marks the UI busy and hands the ParentUIUtility instance to LoginUtility.executeFacebookLogin.
 * The sign-up link opens the sign-up page in the system browser through the application's
 * HostServices.
 */
package com.talviren.search.javafx.controller;

import com.talviren.search.constants.LocalisationConstants;
import com.talviren.search.utilities.LocalisationUtility;
import com.talviren.search.utilities.LoginUtility;
import com.talviren.search.utilities.ParentUIUtility;

import java.io.IOException;

import javafx.application.HostServices;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class Login1Controller {

    @FXML
    private AnchorPane mainPane;

    @FXML
    public Hyperlink signUpLink;

    @FXML
    private Label logInMessageLabel;

    @FXML
    private Button manualLoginButton;

    @FXML
    private Label noAccountLabel;

    @FXML
    private Label loginTitleLabel;

    @FXML
    private Label version;

    @FXML
    public void initialize() {
        // Both buttons are reset every time this screen loads, so coming here after a logout shows
        // logged-out controls. The user button state is passed with an empty string as its second
        // argument.
        ParentUIUtility.getSharedInstance().mainController.changeUserButtonState(MainController.UserButtonState.LOGGED_OUT, "");
        ParentUIUtility.getSharedInstance().mainController.changeSyncButtonState(MainController.SyncButtonState.LOGGED_OUT);

        this.version.setText(LocalisationConstants.Version);

        loginTitleLabel.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationLoginScreenLoginTitleText));
        noAccountLabel.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationLoginScreenNoAccountLabelText));
        signUpLink.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationLoginScreenSignUpLinkText));
        manualLoginButton.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationLoginScreenManualLoginButtonText));

        signUpLink.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // HostServices are fetched from ParentUIUtility when the link is clicked, not
                // stored by this controller.
                HostServices hs = ParentUIUtility.getSharedInstance().getHostServices();
                hs.showDocument("https://searchgps.talviren.com");
            }
        });
    }

    /**
     * Only changes the view; no login is attempted until the next screen submits credentials.
     */
    public void clickLogInWithTalviRenButton(ActionEvent actionEvent) throws IOException {
        ParentUIUtility.getSharedInstance().setView(ParentUIUtility.View.LOGIN_TALVIREN);
    }

    public void clickLogInWithFacebook(ActionEvent actionEvent) throws IOException {
        // Busy is set before the Facebook login starts. Nothing in this controller clears it
        // again.
        ParentUIUtility.getSharedInstance().setBusy(true);
        LoginUtility.getSharedInstance().executeFacebookLogin(ParentUIUtility.getSharedInstance());
    }
}
