/*
 * Shows the outcome of the finished tasks. On load it shows the version text, asks the shared UI
 * utility to display the user button, and makes the image button open the surfs view. Callers then
 * fill numbered message lines, set the text of the single AGPS line, and show or hide the three
 * tick images. setUpViewSurfImage sizes, loads and labels the button image separately from
 * initialize.
 */
package com.talviren.search.javafx.controller;

import com.talviren.search.constants.LocalisationConstants;
import com.talviren.search.utilities.LocalisationUtility;
import com.talviren.search.utilities.ParentUIUtility;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

/**
 * Controller for the completion screen. Callers fill in the per-task messages and tick marks
 * through the setters below.
 */
public class SuccessController {


    @FXML
    private Label surfMessageLabel1;
    @FXML
    private Label surfMessageLabel2;
    @FXML
    private Label agpsMessageLabel;
    @FXML
    private Label firmwareMessageLabel1;
    @FXML
    private Label firmwareMessageLabel2;
    @FXML
    private Label firmwareMessageLabel3;
    @FXML
    private Label imageLabel;

    @FXML
    private Label version;

    @FXML
    private ImageView tickFirmImageView;
    @FXML
    private ImageView tickSurfImageView;

    @FXML
    private ImageView tickAgpsImageView;

    @FXML
    private ImageView viewMySurfs;

    @FXML
    public void initialize() {

        version.setText(LocalisationConstants.Version);

        ParentUIUtility.getSharedInstance().displayUserButton();


        // The handler fires on mouse press, not on click or release.
        viewMySurfs.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent evt) {
                ParentUIUtility.getSharedInstance().showMySurfs();
            }
        });

    }

    public void setSurfMessageText(String text, Integer lineNumber) {

        // The Integer is unboxed by the switch, so a null lineNumber throws NullPointerException,
        // while any number other than 1 or 2 matches no case and leaves both labels unchanged.
        switch(lineNumber) {
            case 1:
                surfMessageLabel1.setText(text);
                break;
            case 2:
                surfMessageLabel2.setText(text);
                break;
        }
    }

    public void setFirmwareMessageText(String text, Integer lineNumber) {

        // As with the surf lines, only 1, 2 and 3 pick a label; any other number is ignored and
        // null throws on unboxing.
        switch(lineNumber) {
            case 1:
                firmwareMessageLabel1.setText(text);
                break;
            case 2:
                firmwareMessageLabel2.setText(text);
                break;
            case 3:
                firmwareMessageLabel3.setText(text);
                break;
        }
    }

    public void setAGPSMessageText(String text) {
        agpsMessageLabel.setText(text);
    }

    /**
     * setVisible only hides or shows the image; whether a hidden tick still takes layout space
     * depends on its managed flag, which this code does not change.
     */
    public void setCompleteSurfTickVisible(boolean visible) {
        tickSurfImageView.setVisible(visible);
    }

    public void setCompleteFirmwareTickVisible(boolean visible) {
        tickFirmImageView.setVisible(visible);
    }

    public void setCompleteAGPSTickVisible(boolean visible) {
        tickAgpsImageView.setVisible(visible);
    }

    /**
     * Fits the button image into a 120 by 120 box and loads it from the classpath root.
     */
    public void setUpViewSurfImage() {
        viewMySurfs.setFitHeight(120.0);
        viewMySurfs.setFitWidth(120.0);
        viewMySurfs.setImage(new Image("/image/btn_view_surfs.png"));
        imageLabel.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationCompleteScreenViewMySurfsButtonText));
    }
}
