package com.talviren.search.utilities;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * Asks the TalviRen server whether a page of the program has a club popup for the logged-in user.
 */
public class ClubUtility {

    private static ClubUtility sharedInstance = new ClubUtility();

    /**
     * The URL that the last check answered, which the club popup shows.
     */
    public String popupURL;

    public static ClubUtility getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Returns the URL of the popup for a page, such as "logbook", or an empty string or null
     * when there is none.
     */
    public String checkPopup(String page) throws IOException, InterruptedException {
        popupURL = null;
        HttpRequest request = HttpRequest.newBuilder(URI.create(LoginUtility.getServerAddress() + "/api/club?page="
                + URLEncoder.encode(page, StandardCharsets.UTF_8) + "&token=" + LoginUtility.getSharedInstance().userToken)).build();
        HttpResponse<String> response = LoginUtility.HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() == 200) {
            popupURL = response.body().trim();
        }
        return popupURL;
    }
}
