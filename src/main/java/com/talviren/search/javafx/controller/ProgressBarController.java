/*
 * Backs the progress screen. Other code drives the screen through three setters: the bar's fill
 * fraction, its accent colour, and the message text. initialize only sets the version, asks the
 * parent UI to display the user button, and hides the image.
 */
package com.talviren.search.javafx.controller;

import com.talviren.search.constants.LocalisationConstants;
import com.talviren.search.utilities.ParentUIUtility;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class ProgressBarController {

    public enum ProgressBarStyle {
        PROGRESS_BAR_RED,
        PROGRESS_BAR_BLUE
    }

    @FXML
    private AnchorPane content;

    /**
     * FXMLLoader injects its own ProgressBar after construction when the FXML has this fx:id,
     * replacing the one created here.
     */
    @FXML
    private ProgressBar pb = new ProgressBar();

    @FXML
    private Label messageLabel;

    @FXML
    private Label version;

    @FXML
    private ImageView imageView;

    @FXML
    public void initialize() {
        this.version.setText(LocalisationConstants.Version);

        ParentUIUtility.getSharedInstance().displayUserButton();

        imageView.setVisible(false);
    }

    /**
     * JavaFX ProgressBar takes 0 to 1 as the filled fraction, so 0.25 fills a quarter of the bar.
     * A negative value shows the indeterminate animation instead.
     */
    public void setProgressBarProgress(double progressBarProgress) {
        pb.setProgress(progressBarProgress);
    }

    /**
     * Each call replaces the bar's whole inline style, so only one accent colour is ever in
     * effect. A null style throws when the switch runs.
     */
    public void setProgressBarStyle(ProgressBarStyle style) {
        switch(style)
        {
            case PROGRESS_BAR_BLUE:
                pb.setStyle("-fx-accent: #0098d5;");
                break;
            case PROGRESS_BAR_RED:
                pb.setStyle("-fx-accent: #df1b00;");
                break;
        }
    }

    /**
     * The text is set as given, with no lookup, so callers pass strings that are already
     * localised.
     */
    public void setMainMessageLabelText(String text) {
        messageLabel.setText(text);
    }
}
