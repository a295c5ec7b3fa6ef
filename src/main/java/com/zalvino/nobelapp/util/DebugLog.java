/*
 * Writes debug messages to the Android log under the DEVLOG tag, but only when debugEnabled, set
 * from BuildEnvironment at class load, is true. Messages over 2000 characters are cut into chunks,
 * and each chunk is written separately. When the internal file flag is set, the chunks go as lines
 * into logs.txt in the app's files directory, followed by a short end marker in the log.
 */
package com.zalvino.nobelapp.util;

import android.util.Log;

import com.zalvino.nobelapp.NobelAppApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Helper class for handling log calls. Ensures log calls are not being made in production cases.
 * Holds the methods for handling the log calls and creating necessary variables.
 */
public class DebugLog {

    private static boolean debugEnabled = BuildEnvironment.isRelease("debug");

    private static void closeQuietly(final FileWriter fw) {
        try {
            if (fw != null) {
                fw.flush();
                fw.close();
            }
        } catch (final IOException ignored) {
        }
    }

    private static void logInternal(String msg, boolean toFile) {
        if (!debugEnabled) return;

        //split long messages into chunks of 2000 chars.
        if (msg.length() > 2000) {
            int i = 0;
            // factor counts whole 2000-character blocks. For a 4500-character message factor is 2,
            // so the loop runs i = 0, 1, 2 and emits characters 0-2000, 2000-4000 and 4000-4500,
            // the last taken by the open-ended substring.
            int factor = msg.length() / 2000;

            FileWriter fw = null;
            if (toFile) {
                try {
                    File file = new File(NobelAppApplication.getInstance().getFilesDir().getPath(), "logs.txt");
                    file.createNewFile();
                    // A FileWriter opened without the append flag replaces any earlier logs.txt
                    // content. If opening fails, fw stays null and no chunk is written to the
                    // file.
                    fw = new FileWriter(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            while (i <= factor) {
                String chunk;
                if ((i + 1) * 2000 >= msg.length()) {
                    chunk = msg.substring(i * 2000);
                } else {
                    chunk = msg.substring(i * 2000, (i + 1) * 2000);
                }

                if (toFile) {
                    if (fw != null) {
                        try {
                            fw.append(chunk).append("\n");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e("DEVLOG", chunk);
                }

                i++;
            }
            if (toFile) {
                closeQuietly(fw);
                log("log to file ended");
            }
        } else {
            Log.e("DEVLOG", msg);
        }
    }


    public static void log(String msg) {
        logInternal(msg, false);
    }
}
