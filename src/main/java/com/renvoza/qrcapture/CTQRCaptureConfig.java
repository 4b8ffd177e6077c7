/*
 * Holds a shared scan protocol type that each capture launch resets to empty.
 */
package com.renvoza.qrcapture;

public class CTQRCaptureConfig {
    public static String protocol_type = "";
    public CTQRCaptureConfig() {
    }
}
