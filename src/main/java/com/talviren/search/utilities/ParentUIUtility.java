package com.talviren.search.utilities;

import com.talviren.search.javafx.controller.MainController;

import java.io.IOException;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.stage.Stage;

/**
 * Owns the main window: its stage, the host services, the main controller and the screen shown
 * in it.
 */
public class ParentUIUtility {

    private static ParentUIUtility sharedInstance = new ParentUIUtility();

    /**
     * The screens, each with its FXML file under /fxml.
     */
    public enum View {
        LOGIN("login1"),
        LOGIN_TALVIREN("login2"),
        LOGGED_IN("loggedIn"),
        LOGOUT("logout"),
        SETTINGS("settings"),
        CONNECT_WATCH("connectWatch"),
        PROGRESS_BAR("progressBar"),
        COMPLETE("success");

        private final String fxmlName;

        View(String fxmlName) {
            this.fxmlName = fxmlName;
        }
    }

    public MainController mainController;

    public View CurrentView;

    private Stage stage;
    private HostServices hostServices;

    public static ParentUIUtility getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Keeps the main window's stage and the host services.
     */
    public void setStageAndHostServices(Stage stage, HostServices hostServices) {
        this.stage = stage;
        this.hostServices = hostServices;
    }

    public Stage getStage() {
        return stage;
    }

    public HostServices getHostServices() {
        return hostServices;
    }

    /**
     * Loads a screen into the main window and returns its controller.
     */
    public <T> T setView(View view) {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/" + view.fxmlName + ".fxml"), LocalisationUtility.getSharedInstance().getResourceBundle());
        try {
            Parent content = fxmlLoader.load();
            CurrentView = view;
            mainController.setContent(content);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load the " + view + " screen", e);
        }
        return fxmlLoader.getController();
    }

    /**
     * Shows or hides the busy label over the screen.
     */
    public void setBusy(boolean busy) {
        mainController.setBusy(busy);
    }

    /**
     * Shows the logged-in user's name on the user button, or "Log In" when nobody is logged in.
     */
    public void displayUserButton() {
        String user = LoginUtility.getSharedInstance().loggedInUser;
        if (user != null) {
            mainController.changeUserButtonState(MainController.UserButtonState.LOGGED_IN, user);
        } else {
            mainController.changeUserButtonState(MainController.UserButtonState.LOGGED_OUT, "");
        }
    }

    /**
     * Opens the logged-in user's surfs on the TalviRen server in the browser.
     */
    public void showMySurfs() {
        hostServices.showDocument(LoginUtility.getServerAddress() + "/surfs?token=" + LoginUtility.getSharedInstance().userToken);
    }

    /**
     * Shows the logged-in user and screen and starts looking for the watch. May be called from
     * any thread.
     */
    public void updateUIAfterSuccessfulLogin() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                displayUserButton();
                setView(View.LOGGED_IN);
                WatchConnectionUtility.getSharedInstance().startConnectionTimer();
            }
        });
    }
}
