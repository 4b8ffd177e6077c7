// Stand-in for the Youtu SDK framework's file helpers (the SDK is not served by any registry).
package com.tencent.youtu.sdkkitframework.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /** Loads a native library; an absent one is logged and reported as false instead of failing. */
    public static boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable t) {
            YtLogger.w(TAG, "library " + name + " not loaded: " + t.getMessage());
            return false;
        }
    }

    /** The file's text, or null when it does not exist or cannot be read. */
    public static StringBuilder readFile(String path) {
        File f = new File(path);
        if (!f.isFile()) {
            return null;
        }
        try {
            return read(new FileInputStream(f));
        } catch (IOException e) {
            YtLogger.e(TAG, "read " + path + " failed: " + e.getMessage());
            return null;
        }
    }

    /** The asset's text, or null when the asset is missing. */
    public static StringBuilder readAssetFile(Context context, String path) {
        try {
            return read(context.getAssets().open(path));
        } catch (IOException e) {
            YtLogger.e(TAG, "read asset " + path + " failed: " + e.getMessage());
            return null;
        }
    }

    /** Copies an asset to a file; false when the asset is missing or the file cannot be written. */
    public static boolean copyAsset(AssetManager assets, String assetPath, String targetPath) {
        try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(targetPath)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            YtLogger.w(TAG, "copy " + assetPath + " failed: " + e.getMessage());
            return false;
        }
    }

    private static StringBuilder read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = r.readLine()) != null) {
                sb.append(line).append('\n');
            }
        }
        return sb;
    }
}
