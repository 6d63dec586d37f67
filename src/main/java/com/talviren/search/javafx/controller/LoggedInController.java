/*
 * Sets up the logged-in screen when it loads. It shows the version, asks the parent UI to display
 * the user button, queues a club check that may open a separate transparent window, and makes a
 * press on the surfs image open the my-surfs view. The club check is queued with
 * Platform.runLater, so it runs on the JavaFX thread after initialize has returned and the screen
 * is in place.
 */
package com.talviren.search.javafx.controller;

import com.talviren.search.constants.LocalisationConstants;
import com.talviren.search.utilities.ClubUtility;
import com.talviren.search.utilities.ParentUIUtility;

import java.io.IOException;
import java.net.URL;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class LoggedInController {

    @FXML
    private ImageView viewSurfsImageView;

    @FXML
    private Label viewSurfsButtonLabel;

    @FXML
    private Label version;

    @FXML
    public void initialize() {
        this.version.setText(LocalisationConstants.Version);

        ParentUIUtility.getSharedInstance().displayUserButton();

        Platform.runLater(new Runnable() {
            public void run() {
                try {
                    // checkPopup is passed "logbook". A null or empty result means there is
                    // nothing to show, and no window opens.
                    String clubURL = ClubUtility.getSharedInstance().checkPopup("logbook");
                    if (clubURL != null && !clubURL.isEmpty()) {
                        System.out.println("Avento club: " + clubURL);

                        URL clubFxml = getClass().getResource("/fxml/club.fxml");
                        FXMLLoader fxmlLoader = new FXMLLoader(clubFxml);
                        // The scene is a fixed 1038 by 327. Its fill is transparent and the stage
                        // style below is transparent too, so only the drawn content of club.fxml
                        // is visible, with no window frame.
                        Scene newScene = new Scene(fxmlLoader.load(), 1038, 327);
                        newScene.setFill(Color.TRANSPARENT);

                        // The club window is a new Stage with no owner set here, so it is shown
                        // apart from the main window.
                        Stage clubStage = new Stage();
                        clubStage.initStyle(StageStyle.TRANSPARENT);
                        clubStage.setScene(newScene);
                        clubStage.show();
                    }
                } catch (IOException e) {
                    System.out.println("IOException: " + e.getMessage());
                } catch (Exception e) {
                    System.out.println("Exception: " + e.getMessage());
                }
            }
        });

        viewSurfsImageView.setOnMousePressed(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent evt) {
                ParentUIUtility.getSharedInstance().showMySurfs();
            }
        });
    }
}
