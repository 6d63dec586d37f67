/*
 * Backs a completion screen whose labels and image views JavaFX injects from FXML before
 * initialize runs. initialize shows a fixed version string, asks the shared ParentUIUtility to
 * display the user button, and makes pressing the viewMySurfs image open the surfs view. Callers
 * then fill numbered message lines, toggle tick images and load the view-surfs image with its
 * localised caption. Every field is null until injection, so no setter works before the FXML has
 * loaded.
 */
package com.talviren.search.javafx.controller;

import com.talviren.search.utilities.LocalisationUtility;
import com.talviren.search.utilities.ParentUIUtility;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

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

		this.version.setText("v3.2.3 Win32");
		ParentUIUtility.getSharedInstance().displayUserButton();
		
		// The handler fires on press rather than on a full click.
		viewMySurfs.setOnMousePressed(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent evt) {
				ParentUIUtility.getSharedInstance().showMySurfs();

			}
		});
		
	}

	public void setSurfMessageText(String text, Integer lineNumber) {
		// Numbers other than 1 or 2 change nothing, and a null Integer throws NullPointerException
		// when the switch unboxes it.
		switch (lineNumber) {
		case 1:
			surfMessageLabel1.setText(text);
			break;
		case 2:
			surfMessageLabel2.setText(text);
			break;
		}
	}

	public void setFirmwareMessageText(String text, Integer lineNumber) {
		// Only 1 to 3 select a label; other values are ignored.
		switch (lineNumber) {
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
	 * Sets up the image and localised button label for the View MySurfs button
	 */
	public void setUpViewSurfImage() {
		viewMySurfs.setFitHeight(120.0);
		viewMySurfs.setFitWidth(120.0);
		// With no URL scheme, JavaFX resolves this path as a classpath resource.
		viewMySurfs.setImage(new Image("/image/btn_view_surfs.png"));

		// The caption comes from looking up a key in the shared localisation table, not from
		// literal text.
		imageLabel.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString("LocalisationCompleteScreenViewMySurfsButtonText"));

	}
}
