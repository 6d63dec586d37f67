/*
 * Order matters here: the ~/.talviren folder before logging, the stage before the main FXML, and
 * mainController before the first setView. LocalisationUtility.setSharedInstance must already have
 * run, because getSharedInstance only returns its stored field.
 */
package com.talviren.search;

import com.talviren.search.constants.LocalisationConstants;
import com.talviren.search.utilities.LocalisationUtility;
import com.talviren.search.utilities.ParentUIUtility;

import java.io.File;
import java.io.IOException;

import javafx.application.HostServices;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts the program: sets up ~/.talviren and its log, opens the main window and shows the login
 * choice screen in it.
 */
public class TalviRenSearch {

    public TalviRenSearch(Stage primaryStage, HostServices hostServices) throws IOException {
        // mkdirs returns false when the folder already exists, and that result is ignored.
        new File(System.getProperty("user.home"), ".talviren").mkdirs();
        Main.setUpLogging();

        ParentUIUtility parentUIUtility = ParentUIUtility.getSharedInstance();
        parentUIUtility.setStageAndHostServices(primaryStage, hostServices);

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/fxml/main.fxml"));
        Scene scene = new Scene(fxmlLoader.load());
        // setView hands each screen to mainController.setContent, so this assignment must come
        // before the setView call below.
        parentUIUtility.mainController = fxmlLoader.getController();

        primaryStage.setTitle(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationMainScreenWindowTitleText));
        primaryStage.setScene(scene);
        primaryStage.show();

        parentUIUtility.setView(ParentUIUtility.View.LOGIN);
    }
}
