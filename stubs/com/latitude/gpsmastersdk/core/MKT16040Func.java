package com.latitude.gpsmastersdk.core;

import com.latitude.gpsmastersdk.data.GPSdata;
import com.latitude.gpsmastersdk.ftp.FtpFirmwareVersionCheck;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the watch maker's SDK and the watch itself (not the real SDK). The watch is the
 * folder named by the gpsmaster.watch setting and the FTP server the folder named by
 * gpsmaster.ftp; a missing folder means no watch, or no internet connection. The long calls run
 * on a thread of their own and step GPSdata.transferText through their status texts.
 */
public class MKT16040Func {

    private static final long FIRST_STEP_MILLIS = 2500;
    private static final long STEP_MILLIS = 600;

    private static String agpsDateTimePath = "";
    private static String agpsDataPath = "";
    private static File downloadedFirmware;
    private static String downloadedFirmwareNumber;

    private static File watchFolder() {
        return new File(System.getProperty("gpsmaster.watch", ""));
    }

    private static File ftpFolder() {
        return new File(System.getProperty("gpsmaster.ftp", ""));
    }

    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }

    private static void writeText(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void step(String text, int percent, long millis) throws InterruptedException {
        GPSdata.transferText.setText(text);
        GPSdata.transferProgressBar.setValue(percent);
        GPSdata.changed = true;
        Thread.sleep(millis);
    }

    private interface Operation {
        void run() throws Exception;
    }

    /**
     * Runs an operation on a thread of its own; an unexpected failure ends it with the given
     * status text.
     */
    private static void runInBackground(final Operation operation, final String failureText) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    operation.run();
                } catch (Exception e) {
                    GPSdata.transferText.setText(failureText);
                    GPSdata.changed = true;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Returns the two-character number of the newest firmware file on the FTP server, or null.
     */
    private static String newestFirmwareNumber() {
        String[] names = new File(ftpFolder(), "firmware").list();
        if (names == null) {
            return null;
        }
        Arrays.sort(names);
        for (int i = names.length - 1; i >= 0; i--) {
            if (names[i].matches("\\d\\d\\.bin")) {
                return names[i].substring(0, 2);
            }
        }
        return null;
    }

    /**
     * Reads the watch's version string into GPSdata.watchversion. Returns false when no watch
     * answers.
     */
    public static boolean ReadWatchVersion() {
        try {
            GPSdata.watchversion = readText(new File(watchFolder(), "version"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the surfs stored on the watch, one entry a surf, or null when no watch answers.
     */
    public static List<byte[]> ReadSurfData() {
        File[] files = new File(watchFolder(), "surfs").listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        List<byte[]> surfs = new ArrayList<byte[]>();
        try {
            for (File file : files) {
                surfs.add(Files.readAllBytes(file.toPath()));
            }
        } catch (IOException e) {
            return null;
        }
        return surfs;
    }

    /**
     * Compares the watch's firmware number, set through FtpFirmwareVersionCheck, with the newest
     * firmware on the FTP server.
     */
    public static void CheckFirmwareUpdate(int timeout, String host, String user, String password) {
        runInBackground(new Operation() {
            @Override
            public void run() throws Exception {
                step("Checking for a firmware update", 0, FIRST_STEP_MILLIS);
                if (!watchFolder().isDirectory()) {
                    step("Watch connection problem", 0, 0);
                    return;
                }
                step("Watch version retrieved", 50, STEP_MILLIS);
                if (!ftpFolder().isDirectory()) {
                    step("No internet connection", 0, 0);
                    return;
                }
                String serverNumber = newestFirmwareNumber();
                if (serverNumber == null) {
                    step("Error checking FTP", 0, 0);
                } else if (Integer.parseInt(serverNumber) > Integer.parseInt(FtpFirmwareVersionCheck.getVersionString())) {
                    step("Firmware update required", 100, 0);
                } else {
                    step("No update required", 100, 0);
                }
            }
        }, "Error checking FTP");
    }

    /**
     * Copies the newest firmware from the FTP server to a temporary file. Returns false when it
     * cannot be had.
     */
    public static boolean DownloadFirmwareUpdate(int timeout, String host, String user, String password) {
        try {
            GPSdata.transferText.setText("Downloading firmware from server");
            String serverNumber = newestFirmwareNumber();
            if (serverNumber == null) {
                GPSdata.transferText.setText(ftpFolder().isDirectory() ? "Error checking FTP" : "No internet connection");
                return false;
            }
            File file = File.createTempFile("firmware", ".bin");
            file.deleteOnExit();
            Files.copy(new File(ftpFolder(), "firmware/" + serverNumber + ".bin").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            downloadedFirmware = file;
            downloadedFirmwareNumber = serverNumber;
            return true;
        } catch (IOException e) {
            GPSdata.transferText.setText("Error checking FTP");
            return false;
        }
    }

    /**
     * Writes the downloaded firmware to the watch with progress, then sets the watch's version to
     * the new firmware number.
     */
    public static void FirmwareUpdateTempLocation() {
        runInBackground(new Operation() {
            @Override
            public void run() throws Exception {
                step("Connecting to watch", 0, FIRST_STEP_MILLIS);
                File versionFile = new File(watchFolder(), "version");
                if (!versionFile.isFile()) {
                    step("Watch connection problem", 0, 0);
                    return;
                }
                if (downloadedFirmware == null || !downloadedFirmware.isFile()) {
                    step("Error checking FTP", 0, 0);
                    return;
                }
                step("Erasing flash memory", 0, STEP_MILLIS);
                long size = downloadedFirmware.length();
                for (int percent = 0; percent <= 100; percent += 20) {
                    step("Writing firmware to watch (" + (size * percent / 100) + " of " + size + " bytes)", percent, STEP_MILLIS / 2);
                }
                step("Writing database to watch", 100, STEP_MILLIS);
                step("FIRMWARE_UPDATING", 100, STEP_MILLIS);
                String version = readText(versionFile);
                int numberStart = version.lastIndexOf('_') + 1;
                writeText(versionFile, version.substring(0, numberStart) + downloadedFirmwareNumber + version.substring(numberStart + 2));
                step("Waiting for watch to reboot", 100, STEP_MILLIS);
                step("Firmware Update complete", 100, 0);
            }
        }, "Watch connection problem");
    }

    /**
     * Sets where the AGPS date and data files lie on the FTP server.
     */
    public static void SetFTPAGPSLocat(String dateTimePath, String dataPath) {
        agpsDateTimePath = dateTimePath;
        agpsDataPath = dataPath;
    }

    /**
     * Compares the date of the AGPS data on the watch with the FTP server's, and when the
     * server's is newer copies its data to the watch and records its date there.
     */
    public static void AGPSDataUpdate(int timeout, String host, String user, String password) {
        runInBackground(new Operation() {
            @Override
            public void run() throws Exception {
                step("Data Transfering", 0, FIRST_STEP_MILLIS);
                File agpsFile = new File(watchFolder(), "agps");
                if (!watchFolder().isDirectory()) {
                    step("Time out error", 0, 0);
                    return;
                }
                if (!agpsFile.isFile()) {
                    step("AGPS not support", 0, 0);
                    return;
                }
                String watchDate = readText(agpsFile);
                step("Read Settings is completed!", 0, STEP_MILLIS);
                if (!ftpFolder().isDirectory()) {
                    step("No internet connection", 0, 0);
                    return;
                }
                String serverDate = readText(new File(ftpFolder(), agpsDateTimePath));
                if (serverDate.compareTo(watchDate) <= 0) {
                    step("AGPS is up to date", 100, 0);
                    return;
                }
                step("FTP Downloading", 0, STEP_MILLIS);
                byte[] data = Files.readAllBytes(new File(ftpFolder(), agpsDataPath).toPath());
                for (int percent = 0; percent <= 100; percent += 20) {
                    step("Writing Data", percent, STEP_MILLIS / 2);
                }
                Files.write(new File(watchFolder(), "rtAssistance.bin").toPath(), data);
                writeText(agpsFile, serverDate);
                step("Transfer complete", 100, 0);
            }
        }, "Time out error");
    }

    /**
     * Returns the date of the AGPS data on the watch, or an empty string when it has none.
     */
    public static String getAGPSExp() {
        try {
            return readText(new File(watchFolder(), "agps"));
        } catch (IOException e) {
            return "";
        }
    }
}
