/*
 * Stand-in for the OneLogin SDK's authorisation page (com.geetest.onelogin, served by no registry): a
 * plain page with the views the app registered, a close button, the logo, the slogan line (given the app's id
 * gt_one_login_login_tv when it has one), a login button and a switch button. Back answers -20301,
 * switch -20303, login the device's answer.
 */
package com.geetest.onelogin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

public class AuthActivity extends Activity {
    private final OneLoginHelper helper = OneLoginHelper.with();
    private OneLoginThemeConfig theme;
    private AbstractOneLoginListener listener;
    private Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = helper.themeConfig;
        listener = helper.listener;
        if (theme == null || listener == null) {
            finish();
            return;
        }
        helper.authActivity = this;
        RelativeLayout root = new RelativeLayout(this);
        root.setBackground(drawable("AuthBGImgPath", 0));
        for (AuthRegisterViewConfig config : helper.registerViews()) {
            View view = config.getView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (config.getCustomInterface() != null) {
                view.setOnClickListener(v -> config.getCustomInterface().onClick(this));
            }
            root.addView(view);
        }
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.topMargin = dp(number("NumberView", 2, 0));
        root.addView(body, bodyParams);

        TextView slogan = new TextView(this);
        int sloganId = getResources().getIdentifier("gt_one_login_login_tv", "id", getPackageName());
        if (sloganId != 0) {
            slogan.setId(sloganId);
        }
        slogan.setTextColor(number("SloganView", 0, Color.GRAY));
        slogan.setTextSize(number("SloganView", 1, 13));
        body.addView(slogan);

        login = button(body, "LogBtnTextView", "登录", "LogBtnLayout", 2);
        login.setOnClickListener(v -> login());
        Button switchButton = button(body, "SwitchView", "切换账号", "SwitchViewLayout", 1);
        switchButton.setVisibility(Boolean.TRUE.equals(theme.get("SwitchView", 3)) ? View.GONE : View.VISIBLE);
        switchButton.setOnClickListener(v -> {
            listener.onSwitchButtonClick();
            helper.answer(listener, "-20303");
        });

        ImageView logo = new ImageView(this);
        logo.setImageDrawable(drawable("LogoImgView", 0));
        logo.setVisibility(Boolean.TRUE.equals(theme.get("LogoImgView", 3)) ? View.GONE : View.VISIBLE);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(dp(number("LogoImgView", 1, 0)),
                dp(number("LogoImgView", 2, 0)));
        logoParams.topMargin = dp(number("LogoImgView", 4, 0));
        logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(logo, logoParams);

        Button close = new Button(this);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackground(drawable("AuthNavReturnImgView", 0));
        close.setOnClickListener(v -> onBackPressed());
        root.addView(close, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        listener.onAuthActivityCreate(this);
    }

    @Override
    public void onBackPressed() {
        listener.onBackButtonClick();
        helper.answer(listener, "-20301");
        finish();
    }

    @Override
    protected void onDestroy() {
        if (helper.authActivity == this) {
            helper.authActivity = null;
        }
        super.onDestroy();
    }

    private void login() {
        listener.onLoginButtonClick();
        setLoading(true);
        listener.onLoginLoading();
        helper.answer(listener, helper.deviceError());
    }

    /** While loading the button is disabled and shows the layout's second (unavailable) image. */
    void setLoading(boolean loading) {
        login.setEnabled(!loading);
        login.setBackground(drawable("LogBtnLayout", loading ? 1 : 0));
    }

    /** A button with the text setter's text, colour and size, and the layout setter's image, width and height (dp). */
    private Button button(LinearLayout parent, String textSetter, String fallback, String layoutSetter, int sizeIndex) {
        Button button = new Button(this);
        Object text = theme.get(textSetter, 0);
        button.setText(text == null ? fallback : text.toString());
        button.setTextColor(number(textSetter, 1, Color.BLACK));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, number(textSetter, 2, 15));
        button.setBackground(drawable(layoutSetter, 0));
        int width = number(layoutSetter, sizeIndex, 0);
        int height = number(layoutSetter, sizeIndex + 1, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width > 0 ? dp(width) : ViewGroup.LayoutParams.WRAP_CONTENT,
                height > 0 ? dp(height) : ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(16);
        parent.addView(button, params);
        return button;
    }

    private int number(String setter, int index, int fallback) {
        Object value = theme.get(setter, index);
        return value instanceof Integer ? (Integer) value : fallback;
    }

    private Drawable drawable(String setter, int index) {
        Object name = theme.get(setter, index);
        int id = name == null || TextUtils.isEmpty(name.toString()) ? 0
                : getResources().getIdentifier(name.toString(), "drawable", getPackageName());
        return id == 0 ? null : getDrawable(id);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
