/*
 * Holds the parsed reply to a speech recognition request, with the recognised text, a match result
 * and an error number, exposed read-only through getters.
 */
package com.renvoza.onewayvideo.zego.entity;

public class AutomaticSpeechRecognitionResponse {
    private String match_result;
    private String identify_text;
    private int error_no;

    public String getIdentifyText() {
        return identify_text;
    }

    public String getMatchResult() {
        return match_result;
    }

    public int getErrorNo() {
        return error_no;
    }
}
