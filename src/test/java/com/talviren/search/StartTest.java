/*
 * Checks what the running program shows and logs: the window title and login choice, standard
 * output reaching a log file, every view and the busy cover, switching languages from the settings
 * screen, that each translation has the English keys, and that LoggingOutputStream logs whole
 * lines only. It shares the one program started by ProgramFixture, so the language test ends back
 * in English and the screen test ends on the login view, leaving later tests the texts and screen
 * they expect.
 */
package com.talviren.search;

import static com.talviren.search.ProgramFixture.node;
import static com.talviren.search.ProgramFixture.onFx;
import static com.talviren.search.ProgramFixture.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talviren.search.utilities.LocalisationUtility;
import com.talviren.search.utilities.ParentUIUtility;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program's start, its screens, its languages and its log.
 */
public class StartTest {

    @BeforeAll
    static void start() throws Exception {
        ProgramFixture.start();
    }

    @Test
    void startOpensTitledWindowWithLoginChoiceAndLogsOutput() throws Exception {
        ParentUIUtility parent = ParentUIUtility.getSharedInstance();
        // The stage title and showing state are read on the FX thread, since the stage belongs to
        // it.
        assertEquals("TalviRen Search", onFx(() -> parent.getStage().getTitle()));
        assertTrue(onFx(() -> parent.getStage().isShowing()));
        Button manualLoginButton = node("#manualLoginButton");
        assertEquals("Log in with TalviRen", onFx(manualLoginButton::getText));

        // The printed line must turn up in the newest log file under the user's .talviren folder
        // whose name starts with logs_ and ends with .0, which holds only while the program sends
        // standard output to that log.
        System.out.println("marker line for the log");
        File[] logs = new File(System.getProperty("user.home"), ".talviren").listFiles((dir, name) -> name.startsWith("logs_") && name.endsWith(".0"));
        // Sorting by modification time, newest first, picks the file the running program is
        // writing.
        Arrays.sort(logs, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        assertTrue(Files.readString(logs[0].toPath()).contains("marker line for the log"));
    }

    @Test
    void everyScreenOpensAndBusyLabelCoversIt() throws Exception {
        ParentUIUtility parent = ParentUIUtility.getSharedInstance();
        // Each view in the enum is set in turn and must become CurrentView right away.
        for (ParentUIUtility.View view : ParentUIUtility.View.values()) {
            onFx(() -> parent.setView(view));
            assertEquals(view, parent.CurrentView);
        }
        onFx(() -> {
            parent.setBusy(true);
            return null;
        });
        Label busyLabel = node("#busyLabel");
        // setBusy(true) shows the busy label's parent, which covers the screen.
        assertTrue(onFx(() -> busyLabel.getParent().isVisible()));
        assertEquals("Please wait...", onFx(busyLabel::getText));
        onFx(() -> {
            // Busy is cleared and the login view restored so later tests start from the screen
            // they expect.
            parent.setBusy(false);
            parent.setView(ParentUIUtility.View.LOGIN);
            return null;
        });
    }

    @Test
    void settingsSwitchesLanguageAndBack() throws Exception {
        List<Throwable> thrown = new ArrayList<Throwable>();
        onFx(() -> {
            // The handler is set on the FX thread itself, so exceptions left uncaught there while
            // the language changes are collected, and the empty list at the end proves there were
            // none.
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> thrown.add(e));
            return null;
        });
        MenuButton menu = node(".menu-button");
        onFx(() -> {
            // The second menu item opens the settings screen.
            menu.getItems().get(1).fire();
            return null;
        });
        ComboBox<String> languages = node("#languageComboBox");
        waitUntil(() -> "English".equals(languages.getValue()));
        onFx(() -> {
            languages.setValue("Portuguese");
            return null;
        });
        // The menu item's new text shows the menu was rebuilt in Portuguese; the settings label
        // below shows the screen was too, while the view stays SETTINGS.
        waitUntil(() -> "Configurações".equals(menu.getItems().get(1).getText()));
        Label settingLabel = node("#settingLabel");
        waitUntil(() -> "Configurações".equals(settingLabel.getText()));
        assertEquals(ParentUIUtility.View.SETTINGS, ParentUIUtility.getSharedInstance().CurrentView);

        // Each language name is given as the combo box lists it in the language then shown:
        // Portuguese lists Espanhol, Spanish lists Francés, French lists Anglais; the second
        // string is the settings text expected after the switch.
        for (String[] language : new String[][] {{"Espanhol", "Ajustes"}, {"Francés", "Paramètres"}, {"Anglais", "Settings"}}) {
            // Looked up afresh each round, so the test acts on whichever combo box the settings
            // screen holds after the last switch.
            ComboBox<String> current = node("#languageComboBox");
            onFx(() -> {
                current.setValue(language[0]);
                return null;
            });
            waitUntil(() -> language[1].equals(menu.getItems().get(1).getText()));
        }
        // Going back to English must restore the en_AU locale that ProgramFixture set as default.
        assertEquals(new Locale("en", "AU"), LocalisationUtility.getSharedInstance().currentLocale);
        onFx(() -> {
            Thread.currentThread().setUncaughtExceptionHandler(null);
            return null;
        });
        assertEquals(List.of(), thrown);
    }

    @Test
    void everyLanguageHasEveryKey() {
        ResourceBundle english = ResourceBundle.getBundle("localisation.Localisation", new Locale("en", "AU"));
        for (String tag : new String[] {"pt-BR", "es-ES", "fr-FR"}) {
            // keySet includes keys inherited from parent bundles, and the tag passed as message
            // names the language whose keys differ.
            assertEquals(english.keySet(), ResourceBundle.getBundle("localisation.Localisation", Locale.forLanguageTag(tag)).keySet(), tag);
        }
    }

    @Test
    void loggingOutputStreamLogsWholeLinesOnly() throws Exception {
        List<String> records = new ArrayList<String>();
        Logger logger = Logger.getLogger("test");
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                records.add(record.getMessage());
            }
            public void flush() { }
            public void close() { }
        });
        LoggingOutputStream stream = new LoggingOutputStream(logger, Level.SEVERE);
        // Tracing it: "one\ntw" then flush logs only "one" and holds "tw"; "o\r\n" completes "two"
        // and the line ending is stripped, so exactly two records come out.
        stream.write("one\ntw".getBytes());
        stream.flush();
        stream.write("o\r\n".getBytes());
        stream.flush();
        assertEquals(List.of("one", "two"), records);
    }
}
