package com.renvoza.qrcapture;

/**
 * What the capture screen gave back.
 */
public class CTCaptureResult {
    private final String contents;

    public CTCaptureResult(String contents) {
        this.contents = contents;
    }

    /** The decoded text, null when the scan was cancelled or failed. */
    public String getContents() {
        return contents;
    }
}
