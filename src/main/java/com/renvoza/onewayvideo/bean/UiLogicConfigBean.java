/*
 * Display and timing settings read from JSON. The time getters replace missing or non-positive
 * values with defaults, and the size getters turn a preset name into pixel dimensions.
 */
package com.renvoza.onewayvideo.bean;

/**
 * UI界面展示及业务逻辑控制台数据
 */
public class UiLogicConfigBean {

    private String titleText;
    private double recordTime;
    private double questionTime;
    private String presetSize;
    private int fps;
    private String asrUrl;
    private int minVolume;

    public String getTitleText() {
        return titleText;
    }

    public double getRecordTime() {
        // Zero or a negative value, which includes an absent field, becomes 120 and is stored
        // back.
        if(recordTime <= 0){
            recordTime = 120;
        }
        return recordTime;
    }

    public double getQuestionTime() {
        // Same rule as recordTime, with a default of 3.
        if(questionTime <= 0){
            questionTime = 3;
        }
        return questionTime;
    }

    /**
     * Width is the first array element; each call parses the preset again.
     */
    public int getVideoWidth() {
        return parseVideoSize()[0];
    }

    public int getVideoHeight() {
        return parseVideoSize()[1];
    }

    // 未配置或未知的分辨率按720P处理
    private int[] parseVideoSize() {
        // Example: "540P" gives 540 x 960, while null or an unlisted name such as "4K" gives 720 x
        // 1280. Matching is case-sensitive, so "540p" also falls to 720P.
        switch (presetSize == null ? "720P" : presetSize) {
            case "360P":
                return new int[]{360, 640};
            case "540P":
                return new int[]{540, 960};
            case "1080P":
                return new int[]{1080, 1920};
            case "720P":
            default:
                return new int[]{720, 1280};
        }
    }

    public String getPresetSize() {
        return presetSize;
    }

    public int getFps() {
        return fps;
    }

    public String getAsrUrl() {
        return asrUrl;
    }

    public int getMinVolume() {
        return minVolume;
    }
}
