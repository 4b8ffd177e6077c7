/*
 * Runs a phone-number one-tap login through the OneLoginHelper singleton. The static init
 * configures and registers the helper, while preGetToken and requestToken start requests whose
 * results all arrive at the shared oneLoginListener. requestToken builds the auth-page theme from
 * the style number held by Holder and registers extra views first: a header image for style 0
 * inside initConfig, and a row of alternative login buttons for style 2. The listener passes
 * outcomes to the OneLoginResult given to the constructor and keeps the auth activity and a
 * ProgressDialog in fields, which onVerifyEnd and onVerifyEndWithoutResult clear. The static
 * helpers measure the system navigation bar.
 */
package com.renvoza.onelogin.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvoza.onelogin.R;
import com.renvoza.onelogin.config.Constants;
import com.renvoza.onelogin.config.ErrorConfig;
import com.renvoza.onelogin.ui.holder.Holder;
import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录工具类
 */

public class OneLoginUtils {
    public static final String TAG = "OneLoginUtils";
    /**
     * Activity used for resources, display metrics, inflating views and toasts; its screen size
     * drives every computed size in initConfig.
     */
    private Activity context;
    /**
     * Receives outcomes: onResult(String) for a successful token, onErrorResult for failures, and
     * the no-argument onResult whenever onVerifyEnd runs.
     */
    private OneLoginResult oneLoginResult;
    // 执行耗时操作的 handler
    private Handler backHandler;
    // 更新 UI 的 handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 记录登录框显示的 activity 对象，用于显示自定义加载框
     */
    private Activity oneLoginActivity;

    /**
     * 是否使用了自定义的加载框
     */
    private boolean useCustomLoading = true;

    /**
     * Created by onLoginLoading over oneLoginActivity, then dismissed and set to null by
     * onVerifyEnd or onVerifyEndWithoutResult; the field holds only the latest dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Only stores the two arguments and starts a named HandlerThread whose looper backs
     * backHandler; all OneLoginHelper setup lives in the static init.
     */
    public OneLoginUtils(Activity context, OneLoginResult oneLoginResult) {
        this.context = context;
        this.oneLoginResult = oneLoginResult;
        // 创建一个后台线程
        HandlerThread backgroundThread = new HandlerThread("oneLogin-demo");
        // 开启线程
        backgroundThread.start();
        // 子线程的 Handler，用于后台异步任务
        backHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * 一键登录初始化
     */
    public static void init(Context context) {
        // Sets logging, the server URL and custom mode on the shared helper, then initialises it
        // with the app id and registers; being static, it needs only a Context and can run before
        // any instance exists.
        OneLoginHelper.with()
                .setLogEnable(true)
                .setServerURL(Constants.BASE_URL_OL)
                .setCustomMode()
                .init(context, Constants.APP_ID_OL)
                .register(null, 8000);
    }

    /**
     * Returns the theme for the style number from Holder: styles 0 to 3 each return their own
     * builder chain, and any other value falls through to the minimal default at the end.
     */
    private OneLoginThemeConfig initConfig() {
        /** ------------------- 授权页参数配置 ---------------------*/

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // These dp sizes come from the live display metrics, so the full-screen styles 0 and 2 use
        // them directly as the page width and height.
        int screenWidthDp = DensityUtils.px2dip(context, screenWidth);
        int screenHeightDp = DensityUtils.px2dip(context, screenHeight);
        // Four fifths of the width in dp; the return button in styles 0 to 2 is offset by
        // dialogWidth - 40, so a 360 dp screen gives 288 and an offset of 248.
        int dialogWidth = screenWidthDp * 4 / 5;
        int dialogHeight = DensityUtils.px2dip(context, screenHeight) * 3 / 5;
        int navigationBarHeight = DensityUtils.px2dip(context, getNavigationBarHeight(context));
        // Header height in dp: the 269:390 header ratio scaled to the screen width, plus 20. At
        // 360 dp, 269*360/390 truncates to 248, giving 268.
        int headHeight = 269 * screenWidthDp / 390 + 20;

        String bgImgPath = "ct_onelogin_head_bar";
        // Tall screens get the alternate background: 1080x2160 gives 2.0 and picks the _19 image,
        // while 1080x1920 gives about 1.78 and keeps the default. The 1.0f forces float division.
        if ((screenHeight * 1.0f / screenWidth) >= 1.95f) {
            bgImgPath = "ct_onelogin_head_bar_19";
        }

        switch (Holder.with().getOneLoginStyle()) {
            // 全屏
            case 0:
                // Both flags are false, so setDialogTheme gets the full screen size in dp and the
                // privacy checkbox call also receives false.
                boolean dialog = false;
                boolean bottom = false;
                // 设置头部，之后可以根据 ct_onelogin_headImage 这个 id 来控制这个 view
                initView(headHeight);
                // Widgets stack from headHeight: the number sits at +0, the slogan at +45, the
                // login button at +90, the switch button at +150 and the privacy row at +215. With
                // headHeight 268 these land at 268, 313, 358, 418 and 483 dp, and the logo sits 80
                // dp above the bottom. With useCustomLoading set, the loading view gets an empty
                // name instead of the dot resource.
                OneLoginThemeConfig fullScreenThemeConfig = new OneLoginThemeConfig.Builder()
                        .setDialogTheme(dialog, screenWidthDp, screenHeightDp, 0, 0, false, bottom)
                        .setAuthNavTextView("", Color.WHITE, 17, false, "", Color.BLACK, 17)
                        .setAuthNavReturnImgView("close_btn", 15, 0, true, dialogWidth - 40)
                        .setAuthNavLayout(0xFF3973FF, 0, true, false)
                        .setStatusBar(0, Color.TRANSPARENT, false)
                        .setAuthBGImgPath(bgImgPath)
                        // 号码栏参数配置
                        .setNumberView(0xFF262626, 30, headHeight, 0, 0)
                        .setNumberViewTypeface(ResourcesCompat.getFont(context, R.font.myanmarmn))
                        // 品牌栏
                        .setSloganView(0xFFA8A8A8, 13, headHeight + 45, 0, 0)
                        // 切换按钮参数配置
                        .setSwitchView("其他手机号码登录", Color.GRAY, 15, false, headHeight + 150, 0, 0)
                        .setSwitchViewLayout("gt_one_pass_btn_bg_white_stroke", 268, 45)
                        // 登录按钮参数配置
                        .setLogBtnLayout("gt_one_pass_btn_bg_orange", "gt_one_pass_btn_bg_gray", 268, 45, headHeight + 90, 0, 0)
                        .setLogBtnTextView("本机号码一键登录", Color.WHITE, 15)
                        .setLogBtnLoadingView(useCustomLoading ? "" : "umcsdk_load_dot_white", 20, 20, 12)
                        // 隐私栏参数配置
                        .setPrivacyLayout(256, headHeight + 215, 0, 0, true)
                        .setPrivacyCheckBox("gt_one_login_unchecked", "gt_one_login_checked", bottom, 15, 15, 2)
                        .setPrivacyClauseView(0xFFA8A8A8, 0xFF3973FF, 14)
                        // Logo参数配置
                        .setLogoImgView("ct_login_image_ctlogo", 128, 32, false, screenHeightDp - 80, 0, 0)
                        .build();
                return fullScreenThemeConfig;
            // 底部弹窗
            case 1:
                boolean bottom2 = true;
                // Dialog of dialogWidth by 330 dp with the bottom flag set. Unlike the full-screen
                // styles, its offsets are fixed numbers that do not depend on headHeight, and it
                // registers no extra views.
                OneLoginThemeConfig bottomDialogThemeConfig = new OneLoginThemeConfig.Builder()
                        .setDialogTheme(true, dialogWidth, 330, 0, 0, false, bottom2)
                        .setAuthNavTextView("", Color.WHITE, 17, false, "", Color.BLACK, 17)
                        // 图标配置
                        .setLogoImgView("gt_one_login_logo", 71, 71, true, 60, 0, 0)
                        // 切换按钮参数配置
                        .setSwitchView("切换账号", 0xFF3973FF, 14, true, 165, 0, 0)
                        // 背景参数配置
                        .setAuthBGImgPath("gt_one_pass_btn_bg_white")
                        // 导航栏参数配置
                        .setAuthNavLayout(0xFF3973FF, 45, true, false)
                        // 导航栏返回按钮参数配置
                        .setAuthNavReturnImgView("close_btn", 15, 15, false, dialogWidth - 40)
                        // 品牌栏
                        .setSloganView(0xFFA8A8A8, 13, 130, 0, 0)
                        // 号码栏参数配置
                        .setNumberView(0xFF262626, 24, 0, 0, 0)
                        // 登录按钮参数配置
                        .setLogBtnLayout("gt_one_pass_btn_bg_orange", "gt_one_pass_btn_bg_gray", 268, 45, 60, 0, 0)
                        .setLogBtnTextView("一键登录", Color.WHITE, 18)
                        .setLogBtnLoadingView(useCustomLoading ? "" : "umcsdk_load_dot_white", 20, 20, 12)
                        // 隐私栏参数配置
                        .setPrivacyLayout(256, 215, 0, 0, true)
                        .setPrivacyCheckBox("gt_one_login_unchecked", "gt_one_login_checked", bottom2, 15, 15, 2)
                        .setPrivacyClauseView(0xFFA8A8A8, 0xFF3973FF, 14)
                        .build();
                return bottomDialogThemeConfig;
            // 全屏，附带其他登录方式
            case 2:
                boolean dialog2 = false;
                boolean bottom3 = true;
                // Same offsets as style 0 but without the header image, with a white background
                // and the third setStatusBar argument true. bottom3 only reaches
                // setPrivacyCheckBox; setDialogTheme receives a literal false. The
                // alternative-login row for this style is registered by requestToken through
                // initLogin.
                OneLoginThemeConfig otherLoginThemeConfig = new OneLoginThemeConfig.Builder()
                        .setDialogTheme(dialog2, screenWidthDp, screenHeightDp, 0, 0, false, false)
                        .setAuthNavTextView("", Color.WHITE, 17, false, "", Color.BLACK, 17)
                        .setAuthNavReturnImgView("close_btn", 15, 0, true, dialogWidth - 40)
                        .setAuthNavLayout(0xFF3973FF, 0, true, false)
                        .setStatusBar(0, Color.TRANSPARENT, true)
                        .setAuthBGImgPath("gt_one_pass_btn_bg_white")
                        // 号码栏参数配置
                        .setNumberView(0xFF262626, 30, headHeight, 0, 0)
                        // 品牌栏
                        .setSloganView(0xFFA8A8A8, 13, headHeight + 45, 0, 0)
                        // 切换按钮参数配置
                        .setSwitchView("其他手机号码登录", Color.GRAY, 15, false, headHeight + 150, 0, 0)
                        .setSwitchViewLayout("gt_one_pass_btn_bg_white_stroke", 268, 45)
                        // 登录按钮参数配置
                        .setLogBtnLayout("gt_one_pass_btn_bg_orange", "gt_one_pass_btn_bg_gray", 268, 45, headHeight + 90, 0, 0)
                        .setLogBtnTextView("本机号码一键登录", Color.WHITE, 15)
                        .setLogBtnLoadingView(useCustomLoading ? "" : "umcsdk_load_dot_white", 20, 20, 12)
                        // 隐私栏参数配置
                        .setPrivacyLayout(256, headHeight + 215, 0, 0, true)
                        .setPrivacyCheckBox("gt_one_login_unchecked", "gt_one_login_checked", bottom3, 15, 15, 2)
                        .setPrivacyClauseView(0xFFA8A8A8, 0xFF3973FF, 14)
                        // Logo参数配置
                        .setLogoImgView("ct_login_image_ctlogo", 128, 32, false, screenHeightDp - 80, 0, 0)
                        .build();
                return otherLoginThemeConfig;
            // 带背景图的登录页
            case 3:
                // Fixed-size theme with a background image, a titled navigation bar, custom
                // privacy wording and two named clauses; none of its sizes depend on the screen
                // metrics.
                return new OneLoginThemeConfig.Builder()
                        // 背景参数配置
                        .setAuthBGImgPath("gt_one_login_bg")
                        // 弹窗参数配置
                        .setDialogTheme(false, 300, 500, 0, 0, false, false)
                        .setStatusBar(0, Color.TRANSPARENT, true)
                        // 导航栏参数配置
                        .setAuthNavLayout(0xFF3973FF, 49, true, false)
                        .setAuthNavTextView("一键登录", Color.WHITE, 17, false, "服务条款", Color.BLACK, 17)
                        .setAuthNavReturnImgView("gt_one_login_ic_chevron_left_black", 45, 45, false, 8)
                        // 图标配置
                        .setLogoImgView("gt_one_login_logo", 71, 71, false, 55, 0, 0)
                        // 品牌栏
                        .setSloganView(0xFFA8A8A8, 10, 226, 0, 0)
                        // 号码栏参数配置
                        .setNumberView(0xFF3D424C, 24, 84, 0, 0)
                        // 切换按钮参数配置
                        .setSwitchView("切换账号", 0xFF3973FF, 14, false, 128, 0, 0)
                        // 登录按钮参数配置
                        .setLogBtnLayout("gt_one_login_btn", "gt_one_login_btn_unchecked", 268, 36, 169, 0, 0)
                        .setLogBtnTextView("一键登录", Color.WHITE, 15)
                        .setLogBtnLoadingView(useCustomLoading ? "" : "umcsdk_load_dot_white", 20, 20, 12)
                        // 隐私栏参数配置
                        .setPrivacyCheckBox("gt_one_login_unchecked", "gt_one_login_checked", true, 9, 9)
                        .setPrivacyLayout(268, 0, 1, 0, true)
                        .setPrivacyClauseView(0xFFA8A8A8, 0xFF3973FF, 10)
                        .setPrivacyTextView("登录即同意", "和", "、", "并使用本机号码登录")
                        .setPrivacyClauseText("用户协议",
                                "https://docs.geetest.com/onelogin/deploy/android",
                                "隐私政策",
                                "https://docs.geetest.com/onelogin/deploy/android",
                                null,
                                null).build();
        }
        // 创建一个默认参数设置
        return new OneLoginThemeConfig.Builder()
                // 设置加载动画
                .setLogBtnLoadingView("loading_icon", 20, 20, 12)
                // 返回按钮
                .setAuthNavReturnImgView("gt_one_login_ic_chevron_left_black", 40, 40, false, 8)
                .build();
    }

    /**
     * 修改默认页面的时候需要额外添加样式
     *
     * @param headHeight 头部高度
     */
    private void initView(int headHeight) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // 头部图片的边距
        int margins = -25;
        // Uses the same 1.95 aspect test as initConfig, so the taller background pairs with a
        // larger upward shift of the header image. These margins are pixels, because LayoutParams
        // take px.
        if ((screenHeight * 1.0f / screenWidth) >= 1.95f) {
            margins = -45;
        }

        ImageView imageView = new ImageView(context);
        // Full screen width in pixels with the 269:390 aspect: a 1080 px wide screen gives
        // 269*1080/390 = 744 px tall.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, 269 * screenWidth / 390);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.setMargins(0, margins, 0, 0);
        // 获取头部图片资源
        int headIconId = context.getResources().getIdentifier("ct_onelogin_head", "drawable", context.getPackageName());
        // The id comes from a lookup by name, which returns 0 when no such drawable exists;
        // Context.getDrawable(int) needs API 21.
        Drawable drawable = context.getDrawable(headIconId);

        imageView.setImageDrawable(drawable);
        imageView.setLayoutParams(layoutParams);
        AuthRegisterViewConfig config = new AuthRegisterViewConfig.Builder()
                .setView(imageView)
                .setRootViewId(0)
                .build();

        // Registered under a string key while initConfig is evaluated as the argument of
        // requestToken, so the view is in place before that call runs.
        OneLoginHelper.with().addOneLoginRegisterViewConfig("ct_onelogin_headImage", config);
    }


    /**
     * Inflates the alternative-login layout without a parent and centres it 430 dp from the top,
     * converted to px by dip2px. It wires the three icons to toasts and hands the whole row to
     * OneLoginHelper under the title_button key.
     */
    private void initLogin() {
        // 其他登录方式
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.gt_demo_layout_other_login, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtils.dip2px(context, 430), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.findViewById(R.id.weixin).setOnClickListener(view -> Utils.toastMessage(context, "微信登录"));
        relativeLayout.findViewById(R.id.qq).setOnClickListener(view -> Utils.toastMessage(context, "qq登录"));
        relativeLayout.findViewById(R.id.weibo).setOnClickListener(view -> Utils.toastMessage(context, "微博登录"));

        AuthRegisterViewConfig config = new AuthRegisterViewConfig.Builder()
                .setView(relativeLayout)
                .setRootViewId(0)
                .setCustomInterface(clickContext -> Utils.toastMessage(clickContext, "动态注册的其他按钮"))
                .build();
        OneLoginHelper.with().addOneLoginRegisterViewConfig("title_button", config);
    }

    /**
     * 拉起授权登录页
     */
    public void requestToken() {
        // Only style 2 needs this extra row; its registration must come before the request, as for
        // the header in style 0.
        if (Holder.with().getOneLoginStyle() == 2) {
            initLogin();
        }

        // initConfig() is evaluated first, so any view it registers already exists when
        // requestToken starts.
        OneLoginHelper.with().requestToken(initConfig(), oneLoginListener);
    }

    /**
     * 预取号
     */
    public void preGetToken() {
        // Shares the listener with requestToken, so a pre-fetch result goes through the same
        // onResult handling, including the error toast and dismissAuthActivity on failure.
        OneLoginHelper.with().preGetToken(Constants.APP_ID_OL, 5000, oneLoginListener);
    }

    /**
     * The single listener for both requests; its callbacks read and write oneLoginActivity and
     * progressDialog, which onVerifyEnd resets.
     */
    private AbstractOneLoginListener oneLoginListener = new AbstractOneLoginListener() {
        @Override
        public void onResult(JSONObject jsonObject) {
            // 结果中含 token，日志只记录状态码
            Log.i(TAG, "取号结果为：" + jsonObject.optInt("status"));
            try {
                // getInt throws when status is missing or not numeric; that lands in the catch
                // block like any other malformed result.
                if (jsonObject.getInt("status") == 200) {
                    // 缺少必需字段时抛出 JSONException
                    jsonObject.getString("process_id");
                    // The returned values are discarded; the full JSON string goes to the caller
                    // instead.
                    jsonObject.getString("token");
                    // 如果是移动运营商的话，会有 authcode 字段
                    jsonObject.optString("authcode");
                    // 免短使用可以使用自定义的接口在 APP 内做验证，无需发送给 APP Server
                    oneLoginResult.onResult(jsonObject.toString());
                    // Success returns before onVerifyEnd and dismissAuthActivity, so the auth page
                    // and any progress dialog stay open. onVerifyEndWithoutResult is the public
                    // method that closes both.
                    return;
                }
                // Every non-200 result must carry errorCode; if it is missing, the catch block
                // reports the JSON with an empty code.
                String errorCode = jsonObject.getString("errorCode");
                // Per the log, these two codes mean the page was closed with back. onVerifyEnd
                // runs, but the page is not dismissed here and onErrorResult is not called.
                if (errorCode.equals("-20301") || errorCode.equals("-20302")) {
                    onVerifyEnd();
                    Log.d(TAG, "用户点击返回键关闭了授权页面");
                    return;
                } else if (errorCode.equals("-20303")) {
                    // Switching account ends the flow and closes the page, again without an error
                    // callback.
                    Log.d(TAG, "用户点击切换账号");
                    onVerifyEnd();
                    OneLoginHelper.with().dismissAuthActivity();
                    return;
                } else {
                    // Unrecognised codes are both toasted and reported; ErrorConfig.check is
                    // called twice with the same input.
                    Utils.toastMessage(context, new ErrorConfig().check(jsonObject.toString(), errorCode));
                    oneLoginResult.onErrorResult(new ErrorConfig().check(jsonObject.toString(), errorCode));
                }

            } catch (JSONException e) {
                Utils.toastMessage(context, new ErrorConfig().check(jsonObject.toString(), ""));
                oneLoginResult.onErrorResult(new ErrorConfig().check(jsonObject.toString(), ""));
            }
            // Reached only from the general error branch and the catch block, because every other
            // branch returns early.
            onVerifyEnd();
            OneLoginHelper.with().dismissAuthActivity();
        }

        /**
         * 隐私条款回调
         *
         * @param name 隐私条款名称
         * @param url  隐私条款网页地址
         */
        @Override
        public void onPrivacyClick(String name, String url) {
            // Only logs the clause name and its address as set in the theme.
            Log.d(TAG, "当前点击了隐私条款名为：" + name + "---地址为:" + url);
        }

        /**
         * 登录按钮回调
         */
        @Override
        public void onLoginButtonClick() {
            Log.d(TAG, "当前点击了登录按钮");
        }

        /**
         * 切换其他登录方式回调
         */
        @Override
        public void onSwitchButtonClick() {
            super.onSwitchButtonClick();
        }

        /**
         * 授权页返回事件回调
         */
        @Override
        public void onBackButtonClick() {
            super.onBackButtonClick();
        }

        @Override
        public void onRequestTokenSecurityPhone(String phone) {
            super.onRequestTokenSecurityPhone(phone);
        }

        @Override
        public void onLoginLoading() {
            Log.d(TAG, "开始加载 loading");
            // Depends on oneLoginActivity, which onAuthActivityCreate sets; if loading starts with
            // no page recorded, no dialog is shown. The dialog is indeterminate and cancelable.
            if (useCustomLoading && oneLoginActivity != null) {
                progressDialog = ProgressDialog.show(oneLoginActivity, null, "一键登录取号中", true, true);
            }
        }

        @Override
        public void onAuthActivityCreate(Activity activity) {
            Log.d(TAG, "当前弹起授权页面:" + activity.getClass().getSimpleName());

            // 可以使用 activity 给 view 赋值
            TextView tv = activity.findViewById(R.id.gt_one_login_login_tv);
            if (tv != null) {
                String operator = OneLoginHelper.with().getSimOperator(activity);
                // Any operator other than CM or CU, including null, gets the third text.
                if ("CM".equals(operator)) {
                    operator = "中国移动提供认证服务";
                } else if ("CU".equals(operator)) {
                    operator = "中国联通提供认证服务";
                } else {
                    operator = "中国电信提供认证服务";
                }
                tv.setText(operator);
            }

            if (useCustomLoading) {

                // Stored so onLoginLoading can attach its dialog to the auth page rather than the
                // constructor's activity; cleared in onVerifyEnd and onVerifyEndWithoutResult.
                oneLoginActivity = activity;

                Window window = oneLoginActivity.getWindow();
                // Makes the status bar translucent and transparent with the page drawn beneath it;
                // setStatusBarColor needs API 21.
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }

        @Override
        public void onAuthActivityResult(int requestCode, int resultCode, Intent data) {
            super.onAuthActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onAuthWebActivityCreate(Activity activity) {
            Log.d(TAG, "当前弹起授权Web页面:" + activity.getClass().getSimpleName());
        }

        @Override
        public void onPrivacyCheckBoxClick(boolean isChecked) {
            // 可以在这里记录用户是否勾选了 CheckBox 来做其他用途
            Log.d(TAG, "当前点击了CheckBox, CheckBox 选择状态:" + isChecked);
        }
    };


    /**
     * 本方法用于在后台校验手机号
     *
     * @param processId 授权页调用成功回调为后台接口提供的参数
     * @param token     授权页调用成功回调为后台接口提供的参数，用于校验手机号
     * @param authCode  移动授权页调用成功回调为后台接口提供的参数，用于校验手机号
     */
    private void verify(final String processId, final String token, final String authCode) {
        // Builds the request body from the three values plus the app id under id_2_sign. A
        // JSONException is only printed, and the request is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("process_id", processId);
            jsonObject.put("token", token);
            jsonObject.put("authcode", authCode);
            jsonObject.put("id_2_sign", Constants.APP_ID_OL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request runs on whichever thread calls verify; only the result handling is moved to
        // the main thread through mainHandler.
        String resultString = HttpUtils.requestNetwork(Constants.CHECK_PHONE_URL, jsonObject);
        Log.i(TAG, "校验结果为:" + resultString);
        // stopLoading and dismissAuthActivity run first on every outcome. onVerifyEnd then runs
        // once: inside the 200 branch before its return, or after the if/catch for a failed status
        // or an unparsable reply.
        mainHandler.post(() -> {
            OneLoginHelper.with().stopLoading();
            OneLoginHelper.with().dismissAuthActivity();
            try {
                // 解析服务端的校验结果
                int status = new JSONObject(resultString).getInt("status");
                if (status == 200) {
                    onVerifyEnd();
                    Utils.toastMessage(context, "校验成功");
                    return;
                } else {
                    Utils.toastMessage(context, "校验失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onVerifyEnd();
        });
    }


    /**
     * Notifies the no-argument onResult first, then closes the progress dialog and forgets the
     * auth activity. It neither stops loading nor dismisses the page, so callers that need that,
     * such as verify and the switch-account branch, call OneLoginHelper themselves.
     */
    private void onVerifyEnd() {
        oneLoginResult.onResult();
        if (useCustomLoading) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            oneLoginActivity = null;
        }
    }

    /**
     * Public counterpart of onVerifyEnd for closing the flow from outside: it also stops loading
     * and dismisses the auth page, but never calls oneLoginResult.
     */
    public void onVerifyEndWithoutResult() {
        OneLoginHelper.with().stopLoading();
        OneLoginHelper.with().dismissAuthActivity();
        if (useCustomLoading) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            oneLoginActivity = null;
        }
    }

    /**
     * 检查是否存在虚拟导航栏
     *
     * @param activity Activity
     */
    public static boolean checkHasNavigationBar(Activity activity) {
        // Compares the full physical display with the area given to apps, and treats any shortfall
        // in width or height as a navigation bar. For example, real 1080x2340 against 1080x2214
        // gives true. Below API 17 the real metrics are not read and the result is always false.
        boolean hasNavigationBar = false;
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(realDisplayMetrics);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;
            hasNavigationBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        }
        return hasNavigationBar;
    }

    /**
     * 获取虚拟导航栏高度
     *
     * @param activity Activity
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        int height = 0;
        // getIdentifier returns 0 when the platform defines no such dimen, so the > 0 test keeps
        // the height at 0 then. It also stays 0 when checkHasNavigationBar finds no bar.
        if (resourceId > 0 && checkHasNavigationBar(activity)) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

}
