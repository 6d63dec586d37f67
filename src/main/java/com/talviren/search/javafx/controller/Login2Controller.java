/*
 * Credential login screen. It takes an email and password, runs the login off the JavaFX thread,
 * then goes back to that thread to clear the busy state and show a failure message if the login
 * failed. Both fields start empty on each load. Pressing Enter in the password field and clicking
 * the login button both call loginWithTalviRen. The shared state is the LoginUtility singleton,
 * whose loggedInUser decides both whether a login is tried and whether it succeeded. The Facebook
 * button and the sign-up link behave as on the first login screen.
 */
package com.talviren.search.javafx.controller;

import com.talviren.search.constants.LocalisationConstants;
import com.talviren.search.utilities.LocalisationUtility;
import com.talviren.search.utilities.LoginUtility;
import com.talviren.search.utilities.ParentUIUtility;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

public class Login2Controller {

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
    private PasswordField passwordField;

    @FXML
    private TextField idField;

    @FXML
    private Label version;

    @FXML
    private Label logInFacebookMessageLabel;

    @FXML
    public void initialize() {
        // Only the prompt text is localised. The field contents are reset to empty straight after
        // each prompt is set.
        idField.setPromptText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationLoginFormEmailFieldPlaceholderText));
        idField.setText("");
        passwordField.setPromptText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationLoginFormPasswordFieldPlaceholderText));
        passwordField.setText("");
        // this fires when ENTER key is hit
        passwordField.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent e) {
                loginWithTalviRen();
            }
        });

        this.version.setText(LocalisationConstants.Version);

        loginTitleLabel.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationLoginScreenLoginTitleText));
        noAccountLabel.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationLoginScreenNoAccountLabelText));
        signUpLink.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationLoginScreenSignUpLinkText));
        manualLoginButton.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationLoginScreenManualLoginButtonText));

        signUpLink.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                HostServices hs = ParentUIUtility.getSharedInstance().getHostServices();
                hs.showDocument("https://searchgps.talviren.com");
            }
        });
    }

    public void clickLogInWithTalviRenButton(ActionEvent actionEvent) {
        loginWithTalviRen();
    }

    /**
     * Busy is set on the calling JavaFX thread first. The blocking login then runs on a new thread
     * so the window keeps responding while credentials are checked.
     */
    private void loginWithTalviRen() {
        ParentUIUtility.getSharedInstance().setBusy(true);
        // create a new thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A login is attempted only while no user is logged in. If loggedInUser is already
                // set, the thread goes straight to the success branch without sending the fields
                // again. The field text is read from the worker thread.
                if (LoginUtility.getSharedInstance().loggedInUser == null) {
                    LoginUtility.getSharedInstance().processManualLogin(idField.getText(), passwordField.getText());
                }

                // Busy is cleared whatever the outcome. This goes through runLater because the
                // worker thread must not change JavaFX nodes directly.
                Platform.runLater(new Runnable() {
                    public void run() {
                        ParentUIUtility.getSharedInstance().setBusy(false);
                    }
                });

                // loggedInUser is checked again after processManualLogin returns; for example, a
                // wrong password leaves it null and leads to the failure message.
                // updateUIAfterSuccessfulLogin is called here on the worker thread itself, not
                // through runLater.
                if (LoginUtility.getSharedInstance().loggedInUser != null) {
                    ParentUIUtility.getSharedInstance().updateUIAfterSuccessfulLogin();
                } else {
                    // The "Log in unsuccessful", message will be shown on the UI
                    Platform.runLater(new Runnable() {
                        public void run() {
                            logInMessageLabel.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationLoginUnsuccessfulErrorMessageText));
                        }
                    });
                }
            }
        });
        // A new thread is started for each submission, and no reference to it is kept.
        thread.start();
    }

    public void clickLogInWithFacebook(ActionEvent actionEvent) {
        ParentUIUtility.getSharedInstance().setBusy(true);
        LoginUtility.getSharedInstance().executeFacebookLogin(ParentUIUtility.getSharedInstance());
    }
}
