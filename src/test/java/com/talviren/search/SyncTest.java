/*
 * Presses the sync button on the sample watch and checks what the complete screen and error
 * dialogs report, plus how the AGPS updater treats its listeners. Each test begins with fresh
 * copies of the sample watch and FTP folders, so files one test writes, renames or deletes never
 * reach the next. The sync tests log in first and then wait for detection to show "Sync now"
 * before pressing, because the button only syncs in that state.
 */
package com.talviren.search;

import static com.talviren.search.ProgramFixture.dialog;
import static com.talviren.search.ProgramFixture.onFx;
import static com.talviren.search.ProgramFixture.waitForSyncButton;
import static com.talviren.search.ProgramFixture.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.latitude.gpsmastersdk.data.GPSdata;
import com.talviren.search.utilities.AGPSUpdateUtility;
import com.talviren.search.utilities.ParentUIUtility;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Syncing the sample watch with the server and FTP stand-ins.
 */
public class SyncTest {

    /**
     * The program's own singleton, shared with the other test classes.
     */
    private final ParentUIUtility parent = ParentUIUtility.getSharedInstance();

    @BeforeAll
    static void start() throws Exception {
        ProgramFixture.start();
    }

    @BeforeEach
    void freshWatch() throws Exception {
        // Fresh sample folders for each test, since syncing rewrites files on the watch and the
        // tests delete firmware files.
        ProgramFixture.resetSamples();
    }

    /**
     * Presses the sync button once it says "Sync now".
     */
    private void pressSync() throws Exception {
        // Waits for detection to report the watch before firing; the button does not sync in any
        // other state.
        waitForSyncButton("Sync now");
        onFx(() -> {
            ((Button) parent.getStage().getScene().lookup("#syncButton")).fire();
            return null;
        });
    }

    /**
     * Waits for the complete screen and returns its lines and ticks in one string.
     */
    private String completeScreen() throws Exception {
        waitUntil(() -> parent.CurrentView == ParentUIUtility.View.COMPLETE);
        return onFx(() -> {
            Parent root = parent.getStage().getScene().getRoot();
            // Builds the five label texts, each followed by '|', then one Y or N for the surf,
            // firmware and AGPS ticks in that order; "…|YNN", for example, means only the surf
            // tick shows.
            StringBuilder text = new StringBuilder();
            for (String id : new String[] {"surfMessageLabel1", "surfMessageLabel2", "firmwareMessageLabel1", "firmwareMessageLabel2", "agpsMessageLabel"}) {
                text.append(((Label) root.lookup("#" + id)).getText()).append('|');
            }
            for (String id : new String[] {"tickSurfImageView", "tickFirmImageView", "tickAgpsImageView"}) {
                text.append(root.lookup("#" + id).isVisible() ? 'Y' : 'N');
            }
            return text.toString();
        });
    }

    private String dialogTitle() throws Exception {
        DialogPane pane = dialog();
        return onFx(() -> {
            String title = ((javafx.stage.Stage) pane.getScene().getWindow()).getTitle();
            ((Button) pane.lookupButton(ButtonType.OK)).fire();
            return title;
        });
    }

    @Test
    void syncUploadsSurfsUpdatesFirmwareAndAGPSThenFindsDuplicates() throws Exception {
        ProgramFixture.logIn("kai@example.com", "wave123");
        pressSync();
        DialogPane prompt = dialog();
        onFx(() -> {
            ((Button) prompt.lookupButton(ButtonType.YES)).fire();
            return null;
        });
        assertEquals("2 surf(s) successfully synced.||The firmware has been updated.|Please set the time on your watch.|The AGPS data has been updated.|YYY", completeScreen());
        // The sync rewrites the watch's version and agps files, which is how the firmware and AGPS
        // updates are seen on disk.
        assertEquals("SURFWATCH_FW_08", Files.readString(new File(ProgramFixture.watch, "version").toPath()));
        assertEquals("2026-12-15", Files.readString(new File(ProgramFixture.watch, "agps").toPath()));

        pressSync();
        // The same two surfs synced again are reported as already uploaded, the firmware and AGPS
        // lines stay empty, and only the surf tick shows.
        assertEquals("2 surf(s) were already uploaded,|so they were not uploaded again.||||YNN", completeScreen());
    }

    @Test
    void missingWatchOrFtpFolderEndsInADialog() throws Exception {
        ProgramFixture.logIn("mia@example.com", "swell456");
        File unplugged = new File(ProgramFixture.watch.getPath() + "-unplugged");
        ProgramFixture.watch.renameTo(unplugged);
        onFx(() -> {
            // The button state is forced to SYNC_NOW because detection no longer finds the renamed
            // folder and would keep the button away from syncing.
            parent.mainController.changeSyncButtonState(com.talviren.search.javafx.controller.MainController.SyncButtonState.SYNC_NOW);
            ((Button) parent.getStage().getScene().lookup("#syncButton")).fire();
            return null;
        });
        assertEquals("No watch found", dialogTitle());
        assertEquals(ParentUIUtility.View.CONNECT_WATCH, parent.CurrentView);
        unplugged.renameTo(ProgramFixture.watch);

        new File(ProgramFixture.ftp, "firmware/08.bin").delete();
        new File(ProgramFixture.ftp, "firmware/07.bin").delete();
        // A folder can only be deleted once empty, so both firmware files go first; the sync then
        // ends in the "Unknown error" dialog and detection brings the button back to "Sync now".
        new File(ProgramFixture.ftp, "firmware").delete();
        pressSync();
        assertEquals("Unknown error", dialogTitle());
        waitForSyncButton("Sync now");
    }

    @Test
    void rejectedSurfAndFailedFirmwareDownloadShowTheirErrorLines() throws Exception {
        ProgramFixture.logIn("mia@example.com", "swell456");
        // A file in the surfs folder that is not a surf gives the one rejected upload seen on the
        // complete screen.
        Files.writeString(new File(ProgramFixture.watch, "surfs/broken.csv").toPath(), "not a surf");
        pressSync();
        DialogPane prompt = dialog();
        // The firmware files are deleted only after the prompt appears and before YES, so the
        // firmware step fails and only the AGPS tick shows.
        new File(ProgramFixture.ftp, "firmware/08.bin").delete();
        new File(ProgramFixture.ftp, "firmware/07.bin").delete();
        onFx(() -> {
            ((Button) prompt.lookupButton(ButtonType.YES)).fire();
            return null;
        });
        assertEquals("1 surf(s) could not be uploaded.|Please sync again later.|The firmware could not be updated.|Please reset your watch and sync again.|The AGPS data has been updated.|NNY", completeScreen());
    }

    @Test
    void agpsAlreadyUpToDateReachesEachListenerOnce() throws Exception {
        // The agps file already holds the content the update writes, so the updater reports
        // AGPS_ALREADY_UP_TO_DATE.
        Files.writeString(new File(ProgramFixture.watch, "agps").toPath(), "2026-12-15");
        List<String> first = new ArrayList<String>();
        List<String> second = new ArrayList<String>();
        AGPSUpdateUtility.getSharedInstance().updateAGPS(event -> first.add(event.updateStatus.name()));
        waitUntil(() -> first.contains("AGPS_ALREADY_UP_TO_DATE"));
        // A copy of the first listener's events is kept; if the second update reached the first
        // listener too, the list would grow and the last assertion would fail.
        List<String> firstEvents = new ArrayList<String>(first);
        AGPSUpdateUtility.getSharedInstance().updateAGPS(event -> second.add(event.updateStatus.name()));
        waitUntil(() -> second.contains("AGPS_ALREADY_UP_TO_DATE"));
        assertEquals(firstEvents, first);
    }

    @Test
    void agpsUpdateStartedTwiceStopsPollingWhenItEnds() throws Exception {
        Files.writeString(new File(ProgramFixture.watch, "agps").toPath(), "2026-12-15");
        List<String> events = new ArrayList<String>();
        AGPSUpdateUtility.getSharedInstance().updateAGPS(event -> events.add(event.updateStatus.name()));
        // A second update started while the first still runs must not leave polling going after
        // both end.
        AGPSUpdateUtility.getSharedInstance().updateAGPS(event -> { });
        waitUntil(() -> events.contains("AGPS_ALREADY_UP_TO_DATE"));
        // The second of waiting stops polling left over from the update that just ended from
        // clearing the flag set below.
        Thread.sleep(1000);
        // Each poll clears this flag, so it stays set only once nothing polls any more.
        GPSdata.changed = true;
        Thread.sleep(1000);
        // The flag still set after another second means nothing polled once the update ended.
        assertTrue(GPSdata.changed);
    }
}
