/*
 * Holds the audio prompt settings read from JSON: the prompt text, its audio duration and a
 * download URL that setMp3Url can overwrite.
 */
package com.renvoza.onewayvideo.bean;

public class AtBoxConfigBean {

    // 音频时长
    private double audioDuration;
    // 文本
    private String text;
    // 音频资源下载URL
    private String mp3Url;
    public double getAudioDuration() {
        return audioDuration;
    }

    public String getText() {
        return text;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

}
