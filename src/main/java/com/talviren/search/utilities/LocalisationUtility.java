package com.talviren.search.utilities;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up the program's texts in the current language. Each language has its own properties
 * file under /localisation.
 */
public class LocalisationUtility {

    private static LocalisationUtility sharedInstance;

    public Locale currentLocale;

    private ResourceBundle bundle;

    private LocalisationUtility(String language, String country) {
        setLanguage(language, country);
    }

    /**
     * Returns the shared instance, created by setSharedInstance.
     */
    public static LocalisationUtility getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Creates the shared instance for a language and country, such as "en" and "AU".
     */
    public static void setSharedInstance(String language, String country) {
        sharedInstance = new LocalisationUtility(language, country);
    }

    /**
     * Switches the texts to another language and country.
     */
    public void setLanguage(String language, String country) {
        currentLocale = new Locale(language, country);
        bundle = ResourceBundle.getBundle("localisation.Localisation", currentLocale);
    }

    /**
     * Returns the text for a key of LocalisationConstants in the current language.
     */
    public String getLocalisedVersionOfString(String key) {
        return bundle.getString(key);
    }

    /**
     * Returns the current language's texts, for the %key texts of the FXML files.
     */
    public ResourceBundle getResourceBundle() {
        return bundle;
    }
}
