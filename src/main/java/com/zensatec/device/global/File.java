/*
 * Locates the firmware folder under the external storage root, lists the files in it that have a
 * given extension, and reads one whole file into memory; list and read both resolve names against
 * the same folder that Helper creates.
 */
package com.zensatec.device.global;

import android.os.Environment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The firmware folder on the shared storage, where the user puts the firmware images.
 */
public class File {

    public static final String FIRMWARE_FOLDER = "Suota";

    public static java.io.File getFirmwareDirectory() {
        return new java.io.File(Environment.getExternalStorageDirectory(), FIRMWARE_FOLDER);
    }

    /** The names of the folder's files that end with the extension, sorted; null without the folder. */
    public static ArrayList<String> list(String extension) {
        java.io.File[] files = getFirmwareDirectory().listFiles();
        // listFiles gives null when the folder is missing or cannot be read, so callers get null
        // rather than an empty list.
        if (files == null) {
            return null;
        }
        ArrayList<String> names = new ArrayList<>();
        for (java.io.File file : files) {
            // Only the file name is lowercased, so the extension must be passed in lowercase:
            // ".img" matches "FW.IMG", but ".IMG" matches nothing.
            if (file.isFile() && file.getName().toLowerCase().endsWith(extension)) {
                names.add(file.getName());
            }
        }
        String[] sorted = names.toArray(new String[0]);
        Arrays.sort(sorted);
        return new ArrayList<>(Arrays.asList(sorted));
    }

    public static byte[] read(String name) throws IOException {
        java.io.File file = new java.io.File(getFirmwareDirectory(), name);
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            // A read call may return fewer bytes than asked, so this loops until the array sized
            // from the file length is full; reaching end of stream first throws.
            while (offset < bytes.length) {
                int n = in.read(bytes, offset, bytes.length - offset);
                if (n < 0) {
                    throw new IOException("short read of " + name);
                }
                offset += n;
            }
        } finally {
            in.close();
        }
        return bytes;
    }
}
