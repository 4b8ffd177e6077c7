// Stand-in for the Youtu SDK framework's log writer thread (the SDK is not served by any registry):
// appends a text to a file, making its directory first.
package com.tencent.youtu.sdkkitframework.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AychWriter extends Thread {
    private final String content;
    private final String filePath;
    private final String dirPath;

    public AychWriter(String content, String filePath, String dirPath) {
        this.content = content;
        this.filePath = filePath;
        this.dirPath = dirPath;
    }

    @Override
    public void run() {
        new File(dirPath).mkdirs();
        try (FileWriter w = new FileWriter(filePath, true)) {
            w.write(content);
        } catch (IOException e) {
            YtLogger.e("AychWriter", "write " + filePath + " failed: " + e.getMessage());
        }
    }
}
