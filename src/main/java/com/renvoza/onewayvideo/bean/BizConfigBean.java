/*
 * Business configuration parsed from JSON. Each getter fills in a default on first use, so the
 * question list comes back empty rather than null and the audio config comes back as an empty
 * bean.
 */
package com.renvoza.onewayvideo.bean;

import java.util.ArrayList;
import java.util.List;

public class BizConfigBean {
    private List<QuestionConfigsBean> questionConfigs;
    private AtBoxConfigBean atBoxConfig;
    // 音频播放类型，1为在线音频
    private Integer audioPlayType;

    public List<QuestionConfigsBean> getQuestionConfigs() {
        if (questionConfigs == null) {
            questionConfigs = new ArrayList<>(0);
        }
        return questionConfigs;
    }

    public AtBoxConfigBean getAtBoxConfig() {
        if (atBoxConfig == null) {
            atBoxConfig = new AtBoxConfigBean();
        }
        return atBoxConfig;
    }

    public boolean isOnline() {
        if (audioPlayType == null) {
            // A missing play type is written back as 1, so isOnline() is true unless the JSON sets
            // some other value.
            audioPlayType = 1;
        }
        return audioPlayType == 1;
    }
}
