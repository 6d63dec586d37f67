package com.talviren.search.utilities;

import com.talviren.search.constants.LocalisationConstants;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Logs the user in to the TalviRen server, by email and password or through the server's
 * Facebook page, and out again. The server's address is the talviren.server setting.
 */
public class LoginUtility {

    private static LoginUtility sharedInstance = new LoginUtility();

    static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /**
     * The name of the logged-in user, or null when nobody is logged in.
     */
    public String loggedInUser;

    /**
     * The server's token for the logged-in user's session.
     */
    public String userToken;

    public static LoginUtility getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Returns the TalviRen server's address, without a closing slash.
     */
    public static String getServerAddress() {
        return System.getProperty("talviren.server", "https://searchgps.talviren.com");
    }

    /**
     * Signs in with an email and password. On success loggedInUser holds the user's name; on a
     * refusal, or when the server can't be reached, it stays null.
     */
    public void processManualLogin(String email, String password) {
        try {
            String form = "email=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
            HttpRequest request = HttpRequest.newBuilder(URI.create(getServerAddress() + "/api/login"))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form))
                    .build();
            HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() == 200) {
                String[] tokenAndName = response.body().split("\n", 2);
                userToken = tokenAndName[0];
                loggedInUser = tokenAndName[1];
            } else {
                System.out.println("Login refused: " + response.statusCode());
            }
        } catch (Exception e) {
            System.out.println("Login failed: " + e.getMessage());
        }
    }

    /**
     * Opens the server's Facebook sign-in page in a window of its own. When the page comes back
     * signed in, the window closes and the parent shows the logged-in user; closing the window
     * instead only clears the busy state.
     */
    public void executeFacebookLogin(final ParentUIUtility parent) {
        final Stage stage = new Stage();
        stage.setTitle(LocalisationUtility.getSharedInstance().getLocalisedVersionOfString(LocalisationConstants.LocalisationFacebookLoginScreenTitleText));
        final WebView webView = new WebView();
        final String signedInPage = getServerAddress() + "/facebook/done?";

        webView.getEngine().locationProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null && newValue.startsWith(signedInPage)) {
                    for (String pair : newValue.substring(signedInPage.length()).split("&")) {
                        String[] keyAndValue = pair.split("=", 2);
                        String value = URLDecoder.decode(keyAndValue[1], StandardCharsets.UTF_8);
                        if (keyAndValue[0].equals("token")) {
                            userToken = value;
                        } else if (keyAndValue[0].equals("name")) {
                            loggedInUser = value;
                        }
                    }
                    stage.close();
                    parent.setBusy(false);
                    parent.updateUIAfterSuccessfulLogin();
                }
            }
        });
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                parent.setBusy(false);
            }
        });

        stage.setScene(new Scene(webView, 640, 480));
        stage.show();
        webView.getEngine().load(getServerAddress() + "/facebook");
    }

    /**
     * Forgets the logged-in user.
     */
    public void logout() {
        loggedInUser = null;
        userToken = null;
    }
}
