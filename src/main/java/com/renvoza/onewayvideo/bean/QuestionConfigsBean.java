package com.renvoza.onewayvideo.bean;

/**
 * One entry of the question list: its audio, the audio asked again after an unclear answer, the
 * subtitle ("di" marks the beep after which the answer is recorded) and the audio length in
 * seconds.
 */
public class QuestionConfigsBean {
    private String mp3Url;
    private String repeatMp3;
    private String text;
    private double audioDuration;

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public String getRepeatMp3() {
        return repeatMp3;
    }

    public void setRepeatMp3(String repeatMp3) {
        this.repeatMp3 = repeatMp3;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public double getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(double audioDuration) {
        this.audioDuration = audioDuration;
    }
}
