/*
 * Holds the fixed version string shown on every screen, plus the string keys that controllers pass
 * to LocalisationUtility.getLocalisedVersionOfString to get text in the language Main.start chose.
 * Every key's value is the same text as its field name, so a key reads the same in code and in any
 * lookup output. Controllers read these fields during their FXML initialize methods, and nothing
 * here is localised by itself. The keys are plain strings, so a mistyped value still compiles and
 * only shows up when the lookup runs.
 */
package com.talviren.search.constants;

public class LocalisationConstants {

    /**
     * Shown as-is in the version label of each controller here; it is set directly and never
     * passed through the localisation lookup.
     */
    public static final String Version = "v3.3";

    // Constants

    public static final String LocalisationCompassPointNorthText = "LocalisationCompassPointNorthText";
    public static final String LocalisationCompassPointSouthText = "LocalisationCompassPointSouthText";
    public static final String LocalisationCompassPointEastText = "LocalisationCompassPointEastText";
    public static final String LocalisationCompassPointWestText = "LocalisationCompassPointWestText";

    // UI Elements

    // Combined
    public static final String LocalisationMainScreenWindowTitleText = "LocalisationMainScreenWindowTitleText";
    public static final String LocalisationFacebookLoginScreenTitleText = "LocalisationFacebookLoginScreenTitleText";
    public static final String LocalisationSettingsScreenTitleText = "LocalisationSettingsScreenTitleText";

    // Menu
    public static final String LocalisationMySurfsMenuText = "LocalisationMySurfsMenuText";
    public static final String LocalisationSettingsMenuText = "LocalisationSettingsMenuText";
    public static final String LocalisationLogOutMenuText = "LocalisationLogOutMenuText";

    // Toolbar
    public static final String LocalisationSyncButtonSyncNowText = "LocalisationSyncButtonSyncNowText";
    public static final String LocalisationSyncButtonDetectingWatchText = "LocalisationSyncButtonDetectingWatchText";
    public static final String LocalisationSyncButtonBusyText = "LocalisationSyncButtonBusyText";

    public static final String LocalisationUserButtonLogInText = "LocalisationUserButtonLogInText";

    public static final String LocalisationHelpButtonText = "LocalisationHelpButtonText";

    /**
     * The dropdown label is followed by one entry per language, and these four languages match the
     * four branches in Main.start (pt, es, fr, and en for anything else).
     */
    public static final String LocalisationLanguageDropdownText = "LocalisationLanguageDropdownText";
    public static final String LocalisationEnglishDropdownText = "LocalisationEnglishDropdownText";
    public static final String LocalisationPortugueseDropdownText = "LocalisationPortugueseDropdownText";
    public static final String LocalisationSpanishDropdownText = "LocalisationSpanishDropdownText";
    public static final String LocalisationFrenchDropdownText = "LocalisationFrenchDropdownText";

    // Login
    public static final String LocalisationLoginFormEmailFieldPlaceholderText = "LocalisationLoginFormEmailFieldPlaceholderText";
    public static final String LocalisationLoginFormPasswordFieldPlaceholderText = "LocalisationLoginFormPasswordFieldPlaceholderText";
    public static final String LocalisationLoginScreenLoginTitleText = "LocalisationLoginScreenLoginTitleText";
    public static final String LocalisationLoginScreenFacebookLoginButtonText = "LocalisationLoginScreenFacebookLoginButtonText";
    public static final String LocalisationLoginScreenManualLoginButtonText = "LocalisationLoginScreenManualLoginButtonText";
    public static final String LocalisationLoginScreenNoAccountLabelText = "LocalisationLoginScreenNoAccountLabelText";
    public static final String LocalisationLoginScreenSignUpLinkText = "LocalisationLoginScreenSignUpLinkText";
    /**
     * The busy label key sits with the login group even though it is named for the busy screen.
     */
    public static final String LocalisationBusyScreenBusyLabelText = "LocalisationBusyScreenBusyLabelText";
    public static final String LocalisationLoginUnsuccessfulErrorMessageText = "LocalisationLoginUnsuccessfulErrorMessageText";
    /**
     * LogoutController reads this key for its login prompt label.
     */
    public static final String LocalisationLogoutScreenLoginLabelText = "LocalisationLogoutScreenLoginLabelText";

    // Progress Bar
    public static final String LocalisationProgressBarMessageDownloadingSurfsFromWatchText = "LocalisationProgressBarMessageDownloadingSurfsFromWatchText";
    public static final String LocalisationProgressBarMessageUploadingSurfsToCloudText = "LocalisationProgressBarMessageUploadingSurfsToCloudText";
    public static final String LocalisationProgressBarMessageCheckingForNewFirmwareText = "LocalisationProgressBarMessageCheckingForNewFirmwareText";
    public static final String LocalisationProgressBarMessageConnectingToWatchText = "LocalisationProgressBarMessageConnectingToWatchText";
    public static final String LocalisationProgressBarMessageDownloadingFirmwareText = "LocalisationProgressBarMessageDownloadingFirmwareText";
    public static final String LocalisationProgressBarMessageErasingFlashText = "LocalisationProgressBarMessageErasingFlashText";
    public static final String LocalisationProgressBarMessageWritingFirmwareText = "LocalisationProgressBarMessageWritingFirmwareText";
    public static final String LocalisationProgressBarMessageWritingDatabaseText = "LocalisationProgressBarMessageWritingDatabaseText";
    public static final String LocalisationProgressBarMessageSendingFirmwareToWatchText = "LocalisationProgressBarMessageSendingFirmwareToWatchText";
    public static final String LocalisationProgressBarMessageUpdatingFirmwareText = "LocalisationProgressBarMessageUpdatingFirmwareText";
    public static final String LocalisationProgressBarMessageWaitingForWatchRebootText = "LocalisationProgressBarMessageWaitingForWatchRebootText";
    public static final String LocalisationProgressBarMessageUpdatingAGPSText = "LocalisationProgressBarMessageUpdatingAGPSText";

    /**
     * Each error comes as a triple of keys: a title, the window text and the message body. A new
     * error type needs all three keys.
     */
    public static final String LocalisationProgressBarErrorNoWatchFoundErrorTitleText = "LocalisationProgressBarErrorNoWatchFoundErrorTitleText";
    public static final String LocalisationProgressBarErrorNoWatchFoundErrorWindowText = "LocalisationProgressBarErrorNoWatchFoundErrorWindowText";
    public static final String LocalisationProgressBarErrorNoWatchFoundErrorMessageText = "LocalisationProgressBarErrorNoWatchFoundErrorMessageText";

    public static final String LocalisationProgressBarErrorUnknownErrorTitleText = "LocalisationProgressBarErrorUnknownErrorTitleText";
    public static final String LocalisationProgressBarErrorUnknownErrorWindowText = "LocalisationProgressBarErrorUnknownErrorWindowText";
    public static final String LocalisationProgressBarErrorUnknownErrorMessageText = "LocalisationProgressBarErrorUnknownErrorMessageText";

    /**
     * The new-firmware popup has only a title key and a window key, with no separate message key.
     */
    public static final String LocalisationProgressBarPopupNewFirmwareAvailableTitleText = "LocalisationProgressBarPopupNewFirmwareAvailableTitleText";
    public static final String LocalisationProgressBarPopupNewFirmwareAvailableWindowText = "LocalisationProgressBarPopupNewFirmwareAvailableWindowText";

    // Complete
    public static final String LocalisationCompleteScreenFirmwareCouldNotBeUpdatedText = "LocalisationCompleteScreenFirmwareCouldNotBeUpdatedText";
    public static final String LocalisationCompleteScreenFirmwarePleaseResetWatchText = "LocalisationCompleteScreenFirmwarePleaseResetWatchText";
    public static final String LocalisationCompleteScreenFirmwareUpdatedText = "LocalisationCompleteScreenFirmwareUpdatedText";
    public static final String LocalisationCompleteScreenFirmwareSetTimeText = "LocalisationCompleteScreenFirmwareSetTimeText";
    public static final String LocalisationCompleteScreenAGPSUpdatedText = "LocalisationCompleteScreenAGPSUpdatedText";

    /**
     * Sync results: no surf found, error and duplicate (each split into two lines), success, and
     * the button that leads to the surfs view.
     */
    public static final String LocalisationCompleteScreenSurfsNoSurfFoundText = "LocalisationCompleteScreenSurfsNoSurfFoundText";
    public static final String LocalisationCompleteScreenSurfsErrorLineOneText = "LocalisationCompleteScreenSurfsErrorLineOneText";
    public static final String LocalisationCompleteScreenSurfsErrorLineTwoText = "LocalisationCompleteScreenSurfsErrorLineTwoText";
    public static final String LocalisationCompleteScreenSurfsDuplicateLineOneText = "LocalisationCompleteScreenSurfsDuplicateLineOneText";
    public static final String LocalisationCompleteScreenSurfsDuplicateLineTwoText = "LocalisationCompleteScreenSurfsDuplicateLineTwoText";
    public static final String LocalisationCompleteScreenSurfsSuccessfullySyncedText = "LocalisationCompleteScreenSurfsSuccessfullySyncedText";
    public static final String LocalisationCompleteScreenViewMySurfsButtonText = "LocalisationCompleteScreenViewMySurfsButtonText";

    // Connect Watch
    public static final String LocalisationConnectWatchScreenConnectLabelText = "LocalisationConnectWatchScreenConnectLabelText";
    public static final String LocalisationConnectWatchScreenYourWatchLabelText = "LocalisationConnectWatchScreenYourWatchLabelText";
}
