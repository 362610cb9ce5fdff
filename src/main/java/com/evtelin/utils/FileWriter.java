/*
 * Writes a text body to a fixed file named time_log.txt inside a Log folder on external storage,
 * then shows a short "Saved" toast.
 */
package com.evtelin.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class FileWriter {

    /**
     * Static and shared, so after a successful call it points at the most recently written file.
     */
    static File globalFile = null;
    static String data;

    // function to generate a file and write the text file in it
    public static void generateNoteOnSD(Context context, String sBody) {
        try {
            File root = new File(Environment.getExternalStorageDirectory(), "Log");
            if (!root.exists()) {
                root.mkdirs();
            }
            globalFile = new File(root, "time_log.txt");
            // Fully qualified because this class is also named FileWriter. Opening without the
            // append flag truncates the file, so each call replaces the earlier contents.
            java.io.FileWriter writer = new java.io.FileWriter(globalFile);
            try {
                writer.append(sBody);
                writer.flush();
            } finally {
                writer.close();
            }
            // Reached only after the write and close succeed; any IOException skips the toast and
            // prints the stack trace instead.
            Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();

        }
    }
}
