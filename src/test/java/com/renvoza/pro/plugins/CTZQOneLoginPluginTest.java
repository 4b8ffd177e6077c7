/*
 * Exercises the one-tap sign-in plugin under Robolectric. init stores an app id and base URL in
 * Constants. signIn opens AuthActivity and answers only when the page's buttons or the back key
 * end the flow. Every test starts from a ready SIM with mobile data, so the sign-in check passes
 * unless a test changes that state. The last tests call OneLoginUtils and ErrorConfig directly.
 */
package com.renvoza.pro.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.geetest.onelogin.AuthActivity;
import com.renvoza.app.CordovaHost;
import com.renvoza.onelogin.R;
import com.renvoza.onelogin.config.Constants;
import com.renvoza.onelogin.config.ErrorConfig;
import com.renvoza.onelogin.utils.OneLoginResult;
import com.renvoza.onelogin.utils.OneLoginUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renvoza.pro.plugins") // the repeat guard then reads the clock the test moves
public class CTZQOneLoginPluginTest {
    private CordovaHost host;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // signInWithoutSim overrides only the SIM state to reach the error path.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("46000");
        shadowOf(telephony).setDataEnabled(true);
        host = new CordovaHost();
    }

    /**
     * Returns the answer text that the host gives for this call. signIn returns an empty string
     * here because its answer comes only when the flow ends.
     */
    private String call(String action, String args) {
        return host.callPastGuard("CTZQOneLoginPlugin", action, args);
    }

    /** signIn as the page calls it, then the authorisation page it opened. */
    private AuthActivity signIn() {
        call("init", "[\"appid\", \"http://host/api/\"]");
        // After this empty result, the next started activity must be AuthActivity. It is built
        // through its full lifecycle so that its views exist.
        assertEquals("", call("signIn", "[]"));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(AuthActivity.class, page).setup().get();
    }

    /**
     * Walks the view tree depth first and clicks every Button whose text equals the given text,
     * not only the first one. contentEquals compares against the CharSequence the button holds.
     */
    private static void click(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void initKeepsTheIdAndTheUrlWithoutItsSlash() {
        assertTrue(call("init", "[\"appid\", \"http://host/api/\"]").contains(" S01 "));
        assertEquals("appid", Constants.APP_ID_OL);
        // The trailing slash of the URL argument is dropped before the URL is stored.
        assertEquals("http://host/api", Constants.BASE_URL_OL);
        String answer = call("init", "[]");
        assertTrue(answer, answer.contains(" F09 ") && answer.endsWith("参数不正确"));
    }

    @Test
    public void signInAnswersTheTokenAndCompleteSignInClosesThePage() {
        AuthActivity page = signIn();
        TextView slogan = page.findViewById(R.id.gt_one_login_login_tv);
        assertEquals("中国移动提供认证服务", slogan.getText().toString());
        call("signOut", "[]"); // another call while the sign-in waits
        click(page.getWindow().getDecorView(), "本机号码一键登录");
        String answer = host.answers();
        // The expected id ends in 2, the second call made here, which is signIn. So the token
        // reaches signIn's callback even though signOut was called after it.
        assertTrue(answer, answer.contains(" S01 CTZQOneLoginPlugin2 ") && answer.contains("\"token\""));
        assertTrue(call("completeSignIn", "[]").contains(" S01 "));
        assertTrue(page.isFinishing());
    }

    @Test
    public void signInWithoutSimAnswersTheErrorText() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        call("init", "[\"appid\", \"http://host/api/\"]");
        String answer = call("signIn", "[]");
        assertTrue(answer, answer.contains(" F09 ") && answer.endsWith("手机未插入 SIM 卡"));
        // With no SIM, signIn answers the error text at once and starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backAndSwitchEndTheFlowWithoutAToken() {
        AuthActivity page = signIn();
        page.onBackPressed();
        assertTrue(host.answers().matches("\\d+ F09 \\S+ s")); // the flow ends with an empty error
        assertTrue(page.isFinishing());

        // A second signIn on the same host opens a fresh page, so each exit path is checked on its
        // own page.
        page = signIn();
        click(page.getWindow().getDecorView(), "其他手机号码登录");
        assertTrue(host.answers().matches("\\d+ F09 \\S+ s"));
        assertTrue(page.isFinishing()); // dismissed by the listener
    }

    @Test
    public void signOutAnswersSuccess() {
        assertTrue(call("signOut", "[]").contains(" S01 "));
    }

    @Test
    public void preGetTokenAnswersThroughTheListener() {
        Constants.APP_ID_OL = "appid";
        OneLoginUtils.init(app);
        String[] result = new String[1];
        // The one-element array lets the anonymous listener hand its response back to the test.
        // host.idle runs the queued work so that the listener has fired before the assertion.
        new OneLoginUtils(host.activity, new OneLoginResult() {
            @Override
            public void onResult(String response) {
                result[0] = response;
            }
        }).preGetToken();
        host.idle();
        assertTrue(result[0].contains("\"token\""));
    }

    @Test
    public void errorConfigMapsTheFirstKnownCode() {
        ErrorConfig config = new ErrorConfig();
        // check reads the response text, not only the code argument. With the same code, a
        // response that also holds -20106 maps to a different text. A response with no matching
        // code falls back to a text that carries the code in parentheses, as in (-1).
        assertEquals("手机未插入 SIM 卡", config.check("{\"errorCode\":\"-20201\"}", "-20201"));
        assertEquals("手机号和SIM卡不匹配", config.check("-20201 -20106", "-20201"));
        assertEquals("获取手机号失败(-1)", config.check("{}", "-1"));
    }
}
