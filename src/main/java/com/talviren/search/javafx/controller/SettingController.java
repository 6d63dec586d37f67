/*
 * Backs the settings screen: it shows the version text, localises the screen's labels and lets the
 * user switch the application language from a combo box. initialize fills the screen through
 * setLanguage, then attaches a listener that maps the chosen localised entry to a language and
 * country in LocalisationUtility. On a real change the listener reruns setLanguage, which relabels
 * this screen and rebuilds the combo items in the new language; it also asks ParentUIUtility to
 * show its current view again and translates the window title. setLanguage always defers its work
 * to the JavaFX application thread through Platform.runLater.
 */
package com.talviren.search.javafx.controller;

import com.talviren.search.constants.LocalisationConstants;
import com.talviren.search.utilities.LocalisationUtility;
import com.talviren.search.utilities.ParentUIUtility;

import java.util.Locale;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class SettingController {

    @FXML
    private ComboBox<String> languageComboBox;
    @FXML
    private AnchorPane content;
    @FXML
    private Label settingLabel;
    @FXML
    private Label languageLabel;
    @FXML
    private Label version;

    private ChangeListener<String> changeListener;

    @FXML
    public void initialize() {

        version.setText(LocalisationConstants.Version);

        // The runnable posted here runs after this method has attached the listener below, so its
        // first setValue already reaches the listener; at that point oldValue is null, so the
        // current language is only reapplied and nothing is reloaded.
        setLanguage();

        changeListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                // Rebuilding the items clears the selection first, which arrives here as a null
                // newValue; the setValue that follows brings the language to match.
                if (newValue == null)
                    return;

                // Each entry is compared with the localised string of the current language, which
                // is the same string setLanguage put into the items; a value that matches no entry
                // leaves the language unchanged.
                if (newValue.equals(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationEnglishDropdownText)))
                    LocalisationUtility.getSharedInstance().setLanguage("en", "AU");
                else if (newValue.equals(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationPortugueseDropdownText)))
                    LocalisationUtility.getSharedInstance().setLanguage("pt", "BR");
                else if (newValue.equals(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationSpanishDropdownText)))
                    LocalisationUtility.getSharedInstance().setLanguage("es", "ES");
                else if (newValue.equals(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationFrenchDropdownText)))
                    LocalisationUtility.getSharedInstance().setLanguage("fr", "FR");

                // The oldValue null check also stops recursion: the setLanguage below rebuilds the
                // items, which clears the selection (null, ignored above), and its later setValue
                // arrives with oldValue null, so it does not trigger another reload.
                if (!newValue.equals(oldValue) && oldValue != null) {
                    setLanguage();
                    ParentUIUtility.getSharedInstance().setView(ParentUIUtility.getSharedInstance().CurrentView);
                    ParentUIUtility.getSharedInstance().getStage().setTitle(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationMainScreenWindowTitleText));
                }
            }
        };

        languageComboBox.getSelectionModel().selectedItemProperty().addListener(changeListener);
    }

    private void setLanguage() {

        // Work is queued on the JavaFX application thread and runs after the caller returns, so
        // labels and items change a moment later, not during this call.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                settingLabel.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationSettingsScreenTitleText));
                languageLabel.setText(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationLanguageDropdownText));

                // Runs on every relabel, including the first one from initialize, so the main
                // controller is refreshed even when the language has not changed.
                ParentUIUtility.getSharedInstance().mainController.refreshMainControllerState();



                // setAll replaces all four entries at once, so the list always holds the names in
                // the current language, in English, Portuguese, Spanish, French order.
                languageComboBox.getItems().setAll(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationEnglishDropdownText),
                        LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationPortugueseDropdownText),
                        LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationSpanishDropdownText),
                        LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationFrenchDropdownText));

                // The selected entry follows the locale's language code alone: a pt_BR locale
                // gives "pt" and selects the Portuguese entry, while a null locale or any code not
                // listed, "en" included, selects English.
                Locale currentLocale = LocalisationUtility.getSharedInstance().currentLocale;

                if (currentLocale != null && currentLocale.getLanguage().equals("pt")) {
                    languageComboBox.setValue(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationPortugueseDropdownText));
                }
                else if (currentLocale != null && currentLocale.getLanguage().equals("es")) {
                    languageComboBox.setValue(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationSpanishDropdownText));
                }
                else if (currentLocale != null && currentLocale.getLanguage().equals("fr")) {
                    languageComboBox.setValue(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationFrenchDropdownText));
                }
                else {
                    languageComboBox.setValue(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationEnglishDropdownText));
                }
            }
        });
    }
}
