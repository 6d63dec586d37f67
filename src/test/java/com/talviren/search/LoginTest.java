/*
 * Drives logging in and out through the running program's single window: email login by Enter,
 * failed and unreachable logins, the social login window, the club popup address, the log out
 * menu, and the sync button following the watch folder. Every UI read or action goes through onFx
 * so it runs on the FX thread, and results that arrive later, such as the switch to the logged-in
 * view, are polled with waitUntil. The window and the utility singletons are shared with the other
 * test classes, so each test is put back on the login screen before it runs.
 */
package com.talviren.search;

import static com.talviren.search.ProgramFixture.node;
import static com.talviren.search.ProgramFixture.onFx;
import static com.talviren.search.ProgramFixture.waitForSyncButton;
import static com.talviren.search.ProgramFixture.waitUntil;
import static com.talviren.search.ProgramFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talviren.search.utilities.ClubUtility;
import com.talviren.search.utilities.LoginUtility;
import com.talviren.search.utilities.ParentUIUtility;

import java.io.File;

import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Logging in and out, the club popup and the watch detection, against the server stand-in.
 */
public class LoginTest {

    /**
     * The same singleton the program uses, so CurrentView and the stage seen here are whatever the
     * previous test left.
     */
    private final ParentUIUtility parent = ParentUIUtility.getSharedInstance();

    @BeforeAll
    static void start() throws Exception {
        ProgramFixture.start();
    }

    @BeforeEach
    void logOut() throws Exception {
        // Passing through LOGOUT before LOGIN makes each test begin from the logged-out state and
        // then the login screen, whichever view the previous test ended on.
        onFx(() -> parent.setView(ParentUIUtility.View.LOGOUT));
        onFx(() -> parent.setView(ParentUIUtility.View.LOGIN));
    }

    private String text(String selector) throws Exception {
        Node node = node(selector);
        // Only Button and Label are handled; any other node fails the cast on the FX thread and
        // onFx rethrows that failure to the test.
        return onFx(() -> node instanceof Button ? ((Button) node).getText() : ((Label) node).getText());
    }

    /**
     * Opens the email login screen, types the email and password, and presses Enter.
     */
    private void logInByEnter(String email, String password) throws Exception {
        Button manualLoginButton = node("#manualLoginButton");
        // The id and password fields are looked up only after this FX call has finished, so the
        // screen the button opens is in place by then.
        onFx(() -> {
            manualLoginButton.fire();
            return null;
        });
        TextField idField = node("#idField");
        PasswordField passwordField = node("#passwordField");
        onFx(() -> {
            idField.setText(email);
            passwordField.setText(password);
            // Firing an ActionEvent at the password field is how the test presses Enter; the login
            // then depends on the field's action handler.
            passwordField.fireEvent(new javafx.event.ActionEvent());
            return null;
        });
    }

    @Test
    void emailLoginByEnterReachesLoggedInScreenWithNameAndClubPopup() throws Exception {
        logInByEnter("kai@example.com", "wave123");
        // The login answer comes back later than the Enter press, so the view is polled instead of
        // checked once.
        waitUntil(() -> parent.CurrentView == ParentUIUtility.View.LOGGED_IN);
        assertEquals("Kai Surfer", text("#userButton"));

        // The club popup is picked out as the first showing stage with TRANSPARENT style; window()
        // waits until one exists.
        Stage club = (Stage) window(w -> w instanceof Stage && ((Stage) w).getStyle() == StageStyle.TRANSPARENT);
        // lookup returns the first node with the button style class in the popup, which is treated
        // as its close button.
        Button close = onFx(() -> (Button) club.getScene().getRoot().lookup(".button"));
        onFx(() -> {
            close.fire();
            return null;
        });
        // The fire has already run on the FX thread, so isShowing can be read at once without
        // polling.
        assertTrue(!onFx(club::isShowing));
    }

    @Test
    void wrongEmptyOrUnreachableLoginIsUnsuccessful() throws Exception {
        logInByEnter("kai@example.com", "wrong");
        waitUntil(() -> "Log in unsuccessful. Please check your email and password.".equals(((Label) parent.getStage().getScene().lookup("#logInMessageLabel")).getText()));
        Button manualLoginButton = node("#manualLoginButton");
        // The password and message label are cleared first so the wait below can only be satisfied
        // by a message produced by this empty-password attempt.
        onFx(() -> {
            ((PasswordField) parent.getStage().getScene().lookup("#passwordField")).setText("");
            ((Label) parent.getStage().getScene().lookup("#logInMessageLabel")).setText("");
            manualLoginButton.fire();
            return null;
        });
        waitUntil(() -> !((Label) parent.getStage().getScene().lookup("#logInMessageLabel")).getText().isEmpty());
        assertNull(LoginUtility.getSharedInstance().loggedInUser);

        // The server property is pointed at a local port where nothing is expected to answer and
        // set back right after the call, which runs on the test thread.
        String server = System.getProperty("talviren.server");
        System.setProperty("talviren.server", "http://localhost:9");
        LoginUtility.getSharedInstance().processManualLogin("kai@example.com", "wave123");
        System.setProperty("talviren.server", server);
        assertNull(LoginUtility.getSharedInstance().loggedInUser);
    }

    @Test
    void facebookLoginSignsInAndClosingItsWindowClearsBusy() throws Exception {
        // The first pass closes the window without signing in and the second submits its form;
        // both must end with the busy pane hidden and the window gone.
        for (boolean signIn : new boolean[] {false, true}) {
            onFx(() -> {
                parent.setView(ParentUIUtility.View.LOGIN);
                ((Button) parent.getStage().getScene().lookup("#facebookLoginButton")).fire();
                return null;
            });
            Stage facebook = (Stage) window(w -> w instanceof Stage && "Log in with Facebook".equals(((Stage) w).getTitle()));
            assertTrue(onFx(() -> parent.getStage().getScene().lookup("#busyPane").isVisible()));
            WebView webView = onFx(() -> (WebView) facebook.getScene().getRoot());
            // Waiting for a finished load whose address ends in /facebook makes sure the form
            // exists before it is submitted or the window closed.
            waitUntil(() -> webView.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED && webView.getEngine().getLocation().endsWith("/facebook"));
            onFx(() -> {
                if (signIn) {
                    webView.getEngine().executeScript("document.forms[0].submit()");
                } else {
                    // Stage.close() does not fire WINDOW_CLOSE_REQUEST, so the event is fired by
                    // hand to run the window's close handlers, as a user closing it would.
                    facebook.fireEvent(new WindowEvent(facebook, WindowEvent.WINDOW_CLOSE_REQUEST));
                    facebook.close();
                }
                return null;
            });
            waitUntil(() -> !parent.getStage().getScene().lookup("#busyPane").isVisible() && !facebook.isShowing());
        }
        // Only the second pass signs in, so reaching LOGGED_IN here comes from the submitted form.
        waitUntil(() -> parent.CurrentView == ParentUIUtility.View.LOGGED_IN);
        assertEquals("Mia Facebook", text("#userButton"));
    }

    @Test
    void clubPopupIsAnsweredForTheAccountsPageOnly() throws Exception {
        LoginUtility.getSharedInstance().processManualLogin("kai@example.com", "wave123");
        // For the logbook page checkPopup answers the server address with /club/logbook appended;
        // for settings it answers an empty string.
        assertEquals(System.getProperty("talviren.server") + "/club/logbook", ClubUtility.getSharedInstance().checkPopup("logbook"));
        assertEquals("", ClubUtility.getSharedInstance().checkPopup("settings"));
    }

    @Test
    void logOutMenuLogsOutAndProfileImageOpensLoginChoice() throws Exception {
        ProgramFixture.logIn("kai@example.com", "wave123");
        MenuButton menu = node(".menu-button");
        onFx(() -> {
            // The third menu item is the log out entry; the checks after it read state without
            // waiting, so logging out must finish inside the fired handler.
            menu.getItems().get(2).fire();
            return null;
        });
        assertEquals(ParentUIUtility.View.LOGOUT, parent.CurrentView);
        assertNull(LoginUtility.getSharedInstance().loggedInUser);
        assertEquals("Log In", text("#userButton"));
        assertTrue(onFx(() -> parent.getStage().getScene().lookup("#syncButton").isDisabled()));
        ImageView profile = node("#viewProfileImageView");
        onFx(() -> {
            // The mouse handler is called directly with a null event, which works only while that
            // handler does not use its event.
            profile.getOnMousePressed().handle(null);
            return null;
        });
        assertEquals(ParentUIUtility.View.LOGIN, parent.CurrentView);
    }

    @Test
    void syncButtonFollowsTheWatchFolder() throws Exception {
        ProgramFixture.logIn("kai@example.com", "wave123");
        waitForSyncButton("Sync now");
        File unplugged = new File(ProgramFixture.watch.getPath() + "-unplugged");
        // Renaming the watch folder away makes the next detection fail, so the button must drop
        // back to "Detecting watch"; the finally puts the folder back even if that wait times out,
        // so later tests still find it.
        assertTrue(ProgramFixture.watch.renameTo(unplugged));
        try {
            waitForSyncButton("Detecting watch");
        } finally {
            assertTrue(unplugged.renameTo(ProgramFixture.watch));
        }
        waitForSyncButton("Sync now");
    }
}
