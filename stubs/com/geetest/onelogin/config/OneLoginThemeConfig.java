/*
 * Stand-in for the OneLogin SDK's OneLoginThemeConfig (com.geetest.onelogin, served by no registry):
 * it keeps each setter's arguments under the setter's name (without "set"); the stand-in's
 * authorisation page reads the ones it shows.
 */
package com.geetest.onelogin.config;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class OneLoginThemeConfig {
    private final Map<String, Object[]> values;

    private OneLoginThemeConfig(Map<String, Object[]> values) {
        this.values = values;
    }

    /** The index-th argument given to the setter, or null when it was not called. */
    public Object get(String setter, int index) {
        Object[] args = values.get(setter);
        return args == null || index >= args.length ? null : args[index];
    }

    public static class Builder {
        private final Map<String, Object[]> values = new HashMap<>();

        private Builder keep(String setter, Object... args) {
            values.put(setter, args);
            return this;
        }

        public Builder setDialogTheme(boolean isDialog, int width, int height, int x, int y, boolean webViewDialog, boolean isBottom) {
            return keep("DialogTheme", isDialog, width, height, x, y, webViewDialog, isBottom);
        }

        public Builder setAuthNavTextView(String text, int color, int size, boolean hidden, String webText, int webColor, int webSize) {
            return keep("AuthNavTextView", text, color, size, hidden, webText, webColor, webSize);
        }

        public Builder setAuthNavReturnImgView(String image, int width, int height, boolean hidden, int offsetX) {
            return keep("AuthNavReturnImgView", image, width, height, hidden, offsetX);
        }

        public Builder setAuthNavLayout(int color, int height, boolean transparent, boolean hidden) {
            return keep("AuthNavLayout", color, height, transparent, hidden);
        }

        public Builder setStatusBar(int color, int navigationBarColor, boolean lightColor) {
            return keep("StatusBar", color, navigationBarColor, lightColor);
        }

        public Builder setAuthBGImgPath(String image) {
            return keep("AuthBGImgPath", image);
        }

        public Builder setNumberView(int color, int size, int offsetY, int offsetX, int offsetBottomY) {
            return keep("NumberView", color, size, offsetY, offsetX, offsetBottomY);
        }

        public Builder setNumberViewTypeface(Typeface typeface) {
            return keep("NumberViewTypeface", typeface);
        }

        public Builder setSloganView(int color, int size, int offsetY, int offsetX, int offsetBottomY) {
            return keep("SloganView", color, size, offsetY, offsetX, offsetBottomY);
        }

        public Builder setSwitchView(String text, int color, int size, boolean hidden, int offsetY, int offsetX, int offsetBottomY) {
            return keep("SwitchView", text, color, size, hidden, offsetY, offsetX, offsetBottomY);
        }

        public Builder setSwitchViewLayout(String image, int width, int height) {
            return keep("SwitchViewLayout", image, width, height);
        }

        public Builder setLogBtnLayout(String image, String uncheckedImage, int width, int height, int offsetY, int offsetX, int offsetBottomY) {
            return keep("LogBtnLayout", image, uncheckedImage, width, height, offsetY, offsetX, offsetBottomY);
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            return keep("LogBtnTextView", text, color, size);
        }

        public Builder setLogBtnLoadingView(String image, int width, int height, int offsetRightX) {
            return keep("LogBtnLoadingView", image, width, height, offsetRightX);
        }

        public Builder setPrivacyLayout(int width, int offsetY, int offsetBottomY, int offsetX, boolean gravityCenter) {
            return keep("PrivacyLayout", width, offsetY, offsetBottomY, offsetX, gravityCenter);
        }

        public Builder setPrivacyCheckBox(String uncheckedImage, String checkedImage, boolean checked, int width, int height) {
            return keep("PrivacyCheckBox", uncheckedImage, checkedImage, checked, width, height);
        }

        public Builder setPrivacyCheckBox(String uncheckedImage, String checkedImage, boolean checked, int width, int height, int offsetY) {
            return keep("PrivacyCheckBox", uncheckedImage, checkedImage, checked, width, height, offsetY);
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
            return keep("PrivacyClauseView", baseColor, clauseColor, size);
        }

        public Builder setPrivacyTextView(String prefix, String join, String separator, String suffix) {
            return keep("PrivacyTextView", prefix, join, separator, suffix);
        }

        public Builder setPrivacyClauseText(String name1, String url1, String name2, String url2, String name3, String url3) {
            return keep("PrivacyClauseText", name1, url1, name2, url2, name3, url3);
        }

        public Builder setLogoImgView(String image, int width, int height, boolean hidden, int offsetY, int offsetX, int offsetBottomY) {
            return keep("LogoImgView", image, width, height, hidden, offsetY, offsetX, offsetBottomY);
        }

        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig(new HashMap<>(values));
        }
    }
}
