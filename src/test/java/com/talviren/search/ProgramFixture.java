/*
 * Starts the program once per JVM and gives the tests helpers that run code on the FX thread and
 * wait for UI conditions. start lays fresh sample folders in a temporary directory, starts the
 * local test server on a free port, passes its address and the folder paths to the program as
 * system properties, and then starts the FX toolkit and Main on a new stage. onFx is the base of
 * the other helpers: waitUntil repeats it, and node, window, dialog, waitForSyncButton and logIn
 * build on those two.
 */
package com.talviren.search;

import com.talviren.search.utilities.LoginUtility;
import com.talviren.search.utilities.ParentUIUtility;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import server.TalviRenServer;

/**
 * Starts the program once for all tests, through Main.start, with the server stand-in and copies
 * of the sample watch and FTP folders; and helps the tests act on the FX thread.
 */
public class ProgramFixture {

    /**
     * Null until start runs; start takes a non-null watch as its sign that the program is already
     * up.
     */
    public static File watch;
    public static File ftp;

    /**
     * Synchronized and guarded by the null check, so test classes calling it in turn or at once
     * start the program and the FX toolkit once, since Platform.startup may be called only once
     * per JVM.
     */
    public static synchronized void start() throws Exception {
        if (watch != null) {
            return;
        }
        Path folder = Files.createTempDirectory("talviren");
        watch = folder.resolve("watch").toFile();
        ftp = folder.resolve("ftp").toFile();
        resetSamples();
        // Port 0 lets the server take any free port, which is read back from its bound address.
        int port = TalviRenServer.start(0, "stubs/server/accounts.txt").getAddress().getPort();
        System.setProperty("talviren.server", "http://localhost:" + port);
        System.setProperty("gpsmaster.watch", watch.getPath());
        System.setProperty("gpsmaster.ftp", ftp.getPath());
        Locale.setDefault(new Locale("en", "AU"));
        Platform.startup(() -> { });
        // Keeps the FX runtime alive when the last window closes, since later tests still use it.
        Platform.setImplicitExit(false);
        onFx(() -> {
            new Main().start(new Stage());
            return null;
        });
    }

    /**
     * Lays fresh copies of stubs/sample/watch and stubs/sample/ftp.
     */
    public static void resetSamples() throws Exception {
        for (File target : new File[] {watch, ftp}) {
            Path source = Paths.get("stubs/sample", target.getName());
            if (target.exists()) {
                try (Stream<Path> paths = Files.walk(target.toPath())) {
                    // Reverse path order puts every child before its parent, so each folder is
                    // already empty when it is deleted.
                    paths.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
                }
            }
            try (Stream<Path> paths = Files.walk(source)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    // Files.walk yields the source root first, whose relative path is empty and
                    // resolves to the target itself, so each folder is created before anything is
                    // copied into it.
                    Files.copy(path, target.toPath().resolve(source.relativize(path).toString()));
                }
            }
        }
    }

    /**
     * Must not be called on the FX thread, where get would block the thread meant to run the task.
     * Any Throwable completes the future exceptionally and get rethrows it wrapped in an
     * ExecutionException; no result within 20 seconds throws a TimeoutException.
     */
    public static <T> T onFx(Callable<T> callable) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<T>();
        Platform.runLater(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked every 100 ms on the FX thread for up to 60 seconds before the
        // AssertionError.
        long end = System.currentTimeMillis() + 60000;
        while (!onFx(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
        }
    }

    /**
     * Waits for the sync button to show a text.
     */
    public static void waitForSyncButton(String text) throws Exception {
        waitUntil(() -> text.equals(((Button) ParentUIUtility.getSharedInstance().getStage().getScene().lookup("#syncButton")).getText()));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Node> T node(String selector) throws Exception {
        // The cast is unchecked, so a node of the wrong type fails only where the caller assigns
        // it; no match gives null.
        return onFx(() -> (T) ParentUIUtility.getSharedInstance().getStage().getScene().getRoot().lookup(selector));
    }

    /**
     * Waits for a window that matches to show and returns it.
     */
    public static Window window(Predicate<Window> match) throws Exception {
        waitUntil(() -> Window.getWindows().stream().anyMatch(match));
        // The window is fetched in a second FX call, so one that closes between the two calls
        // makes get() throw.
        return onFx(() -> Window.getWindows().stream().filter(match).findFirst().get());
    }

    /**
     * Waits for a dialog to show and returns it.
     */
    public static DialogPane dialog() throws Exception {
        Window dialog = window(w -> w.getScene().getRoot() instanceof DialogPane);
        return onFx(() -> (DialogPane) dialog.getScene().getRoot());
    }

    /**
     * Logs in by email and password as the login screen does, and waits for the logged-in screen.
     */
    public static void logIn(String email, String password) throws Exception {
        // The login request runs on the calling thread, then the logged-in UI update is called
        // directly instead of through the login screen, and the wait covers any view change it
        // queues.
        LoginUtility.getSharedInstance().processManualLogin(email, password);
        ParentUIUtility.getSharedInstance().updateUIAfterSuccessfulLogin();
        waitUntil(() -> ParentUIUtility.getSharedInstance().CurrentView == ParentUIUtility.View.LOGGED_IN);
    }
}
