package com.talviren.search.javafx.controller;

import com.talviren.search.utilities.ClubUtility;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.web.WebView;

/**
 * Controller for the club popup: it shows the page that the last club check answered.
 */
public class ClubController {

    @FXML
    private WebView webView;

    @FXML
    public void initialize() {
        webView.getEngine().load(ClubUtility.getSharedInstance().popupURL);
    }

    public void clickCloseButton(ActionEvent actionEvent) {
        webView.getScene().getWindow().hide();
    }
}
