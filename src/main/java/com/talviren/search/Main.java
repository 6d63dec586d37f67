package com.talviren.search;

import com.talviren.search.utilities.LocalisationUtility;

import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * JavaFX entry class. It picks the UI language from the default locale and hands the stage and
 * host services to TalviRenSearch.
 */
public class Main extends Application {

    /**
     * Sends all java.util.logging output, and anything printed to System.out or System.err, to a
     * file under ~/.talviren.
     */
    public static void setUpLogging() throws IOException {
        LogManager logManager = LogManager.getLogManager();
        // reset() removes the default console handler, so records go only to the file handler
        // added below.
        logManager.reset();

        // setup logging
        SimpleDateFormat realtimeSDF = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
        // Rotates at about 10000 bytes across 3 files, appending on reopen. With no %g in the
        // pattern, FileHandler adds ".0", ".1" and so on to the name. Throws IOException if the
        // file cannot be opened.
        Handler fileHandler = new FileHandler(System.getProperty("user.home") + "/.talviren/logs_" + realtimeSDF.format(new Date()), 10000, 3, true);
        fileHandler.setFormatter(new SimpleFormatter());
        Logger.getLogger("").addHandler(fileHandler);

        // Start capturing stdout and stderr
        // Both loggers have no handlers of their own, so their records reach the root logger's
        // file handler.
        Logger logger = Logger.getLogger("stdout");
        LoggingOutputStream los = new LoggingOutputStream(logger, Level.SEVERE);
        System.setOut(new PrintStream(los, true));
        logger = Logger.getLogger("stderr");
        los = new LoggingOutputStream(logger, Level.SEVERE);
        System.setErr(new PrintStream(los, true));
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        // detect locale and set LocalisationUtility accordingly
        Locale currentLocale = Locale.getDefault();
        // Only the language is checked, so pt_PT still gets pt_BR texts. Any language not listed
        // falls back to en_AU.
        if (currentLocale.getLanguage().equals("pt")) {
            LocalisationUtility.setSharedInstance("pt","BR");
        } else if (currentLocale.getLanguage().equals("es")) {
            LocalisationUtility.setSharedInstance("es","ES");
        } else if (currentLocale.getLanguage().equals("fr")) {
            LocalisationUtility.setSharedInstance("fr","FR");
        } else {
            LocalisationUtility.setSharedInstance("en", "AU");
        }
        new TalviRenSearch(primaryStage, this.getHostServices());
    }

    public static void main(String[] args) throws Exception {
        // getDisplayName() is rendered in the default locale, so the name-based checks only match
        // English names.
        TimeZone tz = TimeZone.getDefault();
        String id = tz.getID();
        String name = tz.getDisplayName();
        Boolean isAustralia = id.startsWith("Australia/");
        Boolean isUS = id.startsWith("America/") || name.startsWith("Alaska");
        Boolean isNewZeland = name.startsWith("New Z");
        System.out.println("Is Australia: " + isAustralia + ", Is US: " + isUS + ", Is New Zeland: " + isNewZeland + ", timezone: " + name + ", id: " + id);

        // Blocks until the application exits.
        launch(args);
    }
}
