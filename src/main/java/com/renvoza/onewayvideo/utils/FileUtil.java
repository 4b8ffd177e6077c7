package com.renvoza.onewayvideo.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Creates the directory or the empty file, with its parent directories. True when it exists
     * afterwards as the kind asked for.
     */
    public static boolean create(File file, boolean isDirectory) {
        if (file == null) {
            return false;
        }
        if (isDirectory) {
            return file.isDirectory() || file.mkdirs();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.isFile() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes the file, or the directory with everything in it. True when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
