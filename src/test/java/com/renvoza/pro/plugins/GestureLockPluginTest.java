/*
 * Covers the gesture lock plugin end to end. setValidateGesture opens the setting screen when the
 * account has no stored pattern and the verify screen when it has one. editGesture verifies the
 * old pattern and then opens the setting screen, and resetGesture clears the pattern. Each screen
 * is built from the activity the plugin started and driven by synthetic touches on the 3x3 view.
 * The answer is read as a JSON code on the call's callback id. Patterns are digit strings of
 * row-major cell indices, kept per account in GestureLockSdk's preferences in a form that does not
 * show those digits.
 */
package com.renvoza.pro.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvoza.app.CordovaHost;
import com.renvoza.gesturelock.GestureLockSdk;
import com.renvoza.gesturelock.R;
import com.renvoza.gesturelock.ui.GestureLockSettingActivity;
import com.renvoza.gesturelock.model.Cell;
import com.renvoza.gesturelock.ui.GestureLockVerifyActivity;
import com.renvoza.gesturelock.view.GestureHintView;
import com.renvoza.gesturelock.view.GestureLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureLockPluginTest {
    /**
     * JUnit makes a new instance for each test, so answers and callback ids do not carry over
     * between tests.
     */
    private final CordovaHost host = new CordovaHost();
    private final Application app = RuntimeEnvironment.getApplication();

    private String call(String action, String account) {
        // The single argument is a JSON string that itself holds a JSON object, so the quotes are
        // escaped twice.
        return host.exec("GestureLockPlugin", action, "[\"{\\\"loginAccount\\\":\\\"" + account + "\\\"}\"]");
    }

    private <T extends Activity> T open(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Builds the activity through its full lifecycle and idles the host so that posted work
        // has run before drawing starts.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        host.idle();
        return activity;
    }

    /** Draws the pattern through the given cells (row-major indices of the 3x3 grid) with one finger. */
    private void draw(Activity activity, int... cells) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the last pattern's reset
        GestureLockView view = activity.findViewById(R.id.gesture_lock_view);
        // Eight steps per side put the cell centres at 1, 4 and 7 steps. The column is cell % 3
        // and the row is cell / 3, so on a width of 800, cell 5 is touched at (700, 400).
        float step = view.getWidth() / 8f;
        long time = SystemClock.uptimeMillis();
        // The loop runs one past the last cell with the index clamped. For cells 0, 1, 2 it sends
        // DOWN on 0, MOVE on 1, MOVE on 2 and then UP on 2.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, step * (1 + 3 * (cell % 3)), step * (1 + 3 * (cell / 3)), 0));
        }
    }

    private void assertAnswer(String callbackId, int code) {
        String answers = host.answers();
        assertTrue(answers, answers.contains(callbackId + " s{\"code\":" + code + "}"));
    }

    /** The value that GestureLockSdk keeps for the account in its preferences. */
    private static String stored(String account) {
        // Reads the private static preferences by reflection. The key is the account name itself.
        SharedPreferences store = ReflectionHelpers.getStaticField(GestureLockSdk.class, "sSharedPreferences");
        return store.getString(account, null);
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void setValidateGestureWithoutPatternSetsTheOneDrawnTwice() throws InterruptedException {
        String id = call("setValidateGesture", "s1");
        GestureLockSettingActivity setting = open(GestureLockSettingActivity.class);
        assertEquals(View.GONE, setting.findViewById(R.id.btn_back).getVisibility());

        draw(setting, 0, 1, 2);
        // Three cells are below the minimum of four, and the message reports that minimum.
        assertEquals(app.getString(R.string.gl_message_min_count, 4), message(setting));
        draw(setting, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.gl_message_setting_again), message(setting));
        draw(setting, 0, 1, 2, 4);
        // After a mismatch the flow starts over, since the next two equal draws are enough to
        // finish.
        assertEquals(app.getString(R.string.gl_message_password_not_match), message(setting));
        draw(setting, 1, 4, 7, 8, 5);
        draw(setting, 1, 4, 7, 8, 5);
        assertTrue(setting.isFinishing());
        assertAnswer(id, 200);
        String stored = stored("s1");
        // The stored text is present and lacks the digits 14785, yet loadPassword returns them. So
        // the value is encoded on save and decoded on load.
        assertFalse(stored, stored == null || stored.contains("14785"));
        assertEquals("14785", GestureLockSdk.loadPassword(app, "s1"));

        Thread.sleep(1100); // past CTBasePlugin's repeat guard, which reads the real clock
        // With a pattern now stored, the same action opens the verify screen instead.
        String next = call("setValidateGesture", "s1");
        GestureLockVerifyActivity verify = open(GestureLockVerifyActivity.class);
        draw(verify, 1, 4, 7, 8, 5);
        assertAnswer(next, 200);
    }

    @Test
    public void setValidateGestureWithPatternVerifiesItForLogin() {
        GestureLockSdk.savePassword(app, "v1", "0125");
        String id = call("setValidateGesture", "v1");
        GestureLockVerifyActivity verify = open(GestureLockVerifyActivity.class);
        assertEquals(View.GONE, verify.findViewById(R.id.btn_back).getVisibility());
        // For login the back button is hidden and switch account is shown. editGesture shows the
        // opposite.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.tv_switch_account).getVisibility());
        draw(verify, 0, 1, 2, 5);
        assertTrue(verify.isFinishing());
        assertAnswer(id, 200);
    }

    @Test
    public void fiveWrongPatternsAnswerMaxWrongTimes() {
        GestureLockSdk.savePassword(app, "w1", "0125");
        String id = call("setValidateGesture", "w1");
        GestureLockVerifyActivity verify = open(GestureLockVerifyActivity.class);
        for (int i = 1; i <= 4; i++) {
            draw(verify, 0, 1, 2, 4);
            // Each wrong draw counts down the attempts left in the message: 4, 3, 2, then 1. No
            // answer is given until the fifth wrong draw closes the screen with code 101.
            assertEquals(app.getString(R.string.gl_message_verify_wrong, 5 - i), message(verify));
        }
        assertFalse(verify.isFinishing());
        assertEquals("", host.answers());
        draw(verify, 0, 1, 2, 4);
        assertTrue(verify.isFinishing());
        assertAnswer(id, 101);
    }

    @Test
    public void loginScreenIgnoresBackAndAnswersForget() {
        GestureLockSdk.savePassword(app, "f1", "0125");
        String id = call("setValidateGesture", "f1");
        GestureLockVerifyActivity verify = open(GestureLockVerifyActivity.class);
        // Back is ignored on the login screen and gives no answer. The forget link closes the
        // screen and answers 100.
        verify.onBackPressed();
        assertFalse(verify.isFinishing());
        assertEquals("", host.answers());
        verify.findViewById(R.id.tv_forget).performClick();
        assertTrue(verify.isFinishing());
        assertAnswer(id, 100);
    }

    @Test
    public void loginScreenAnswersSwitchAccount() {
        GestureLockSdk.savePassword(app, "a1", "0125");
        String id = call("setValidateGesture", "a1");
        open(GestureLockVerifyActivity.class).findViewById(R.id.tv_switch_account).performClick();
        assertAnswer(id, 104);
    }

    @Test
    public void editGestureVerifiesTheOldPatternThenSetsANewOne() {
        GestureLockSdk.savePassword(app, "e1", "0125");
        String id = call("editGesture", "e1");
        GestureLockVerifyActivity verify = open(GestureLockVerifyActivity.class);
        assertEquals(View.VISIBLE, verify.findViewById(R.id.btn_back).getVisibility());
        assertEquals(View.GONE, verify.findViewById(R.id.tv_switch_account).getVisibility());
        draw(verify, 0, 1, 2, 5);
        assertTrue(verify.isFinishing());
        // A correct old pattern closes the verify screen without answering. The answer comes from
        // the setting screen once the new pattern is drawn twice, and the new pattern replaces the
        // stored one.
        assertEquals("", host.answers());

        GestureLockSettingActivity setting = open(GestureLockSettingActivity.class);
        assertEquals(app.getString(R.string.gl_title_edit), ((TextView) setting.findViewById(R.id.tv_title)).getText().toString());
        draw(setting, 3, 4, 5, 8);
        draw(setting, 3, 4, 5, 8);
        assertAnswer(id, 200);
        assertEquals("3458", GestureLockSdk.loadPassword(app, "e1"));
    }

    @Test
    public void backOnTheEditScreenAnswersUserCancel() {
        GestureLockSdk.savePassword(app, "c1", "0125");
        String id = call("editGesture", "c1");
        GestureLockVerifyActivity verify = open(GestureLockVerifyActivity.class);
        // Back in the edit flow closes with code 103 and leaves the old pattern in place.
        verify.findViewById(R.id.btn_back).performClick();
        assertTrue(verify.isFinishing());
        assertAnswer(id, 103);
        assertEquals("0125", GestureLockSdk.loadPassword(app, "c1"));
    }

    @Test
    public void resetGestureRemovesThePattern() {
        GestureLockSdk.savePassword(app, "r1", "0125");
        assertAnswer(call("resetGesture", "r1"), 200);
        // After a reset, loadPassword returns an empty string instead of the old pattern.
        assertEquals("", GestureLockSdk.loadPassword(app, "r1"));
    }

    @Test
    public void missingArgumentAnswersTheParameterError() {
        String id = host.exec("GestureLockPlugin", "resetGesture", "[]");
        String answers = host.answers();
        // With the argument missing, the call's id gets the parameter error text rather than a
        // code object.
        assertTrue(answers, answers.contains(id + " s输入参数错误"));
    }

    @Test
    public void storedPatternIsEncryptedWithAFreshIvAndReadBack() {
        GestureLockSdk.savePassword(app, "k1", "0125");
        String first = stored("k1");
        assertFalse(first, first.contains("0125"));
        assertEquals("0125", GestureLockSdk.loadPassword(app, "k1"));
        GestureLockSdk.savePassword(app, "k1", "0125");
        // Saving the same pattern twice stores two different texts, yet both read back as 0125.
        assertNotEquals(first, stored("k1"));
        assertEquals("0125", GestureLockSdk.loadPassword(app, "k1"));
    }

    @Test
    public void patternViewDetachedWhileItsResetWaitsTakesTouchesOnceAttachedAgain() {
        GestureLockSdk.savePassword(app, "d1", "0125");
        String id = call("setValidateGesture", "d1");
        GestureLockVerifyActivity verify = open(GestureLockVerifyActivity.class);
        draw(verify, 0, 1, 2, 4);
        GestureLockView view = verify.findViewById(R.id.gesture_lock_view);
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        parent.removeViewAt(index); // detached while the wrong pattern's reset waits
        // The view is re-added at its old index, and the correct draw that follows must still
        // finish the screen.
        parent.addView(view, index);
        draw(verify, 0, 1, 2, 5);
        assertTrue(verify.isFinishing());
        assertAnswer(id, 200);
    }

    @Test
    public void hintSetBeforeTheFirstLayoutMarksTheTouchedCells() {
        call("setValidateGesture", "h1");
        ActivityController<GestureLockSettingActivity> setting = Robolectric.buildActivity(
                GestureLockSettingActivity.class, shadowOf(app).getNextStartedActivity()).create();
        GestureHintView hint = setting.get().findViewById(R.id.gesture_hint_view);
        // Marks cells 0 and 4 with status 1 after create but before start, resume and the first
        // layout. The status must survive into the nine cells that layout builds.
        hint.updateStatus(Arrays.asList(0, 4), 1);
        setting.start().resume().visible();
        host.idle();
        List<Cell> cells = ReflectionHelpers.getField(hint, "mCellList");
        assertEquals(9, cells.size());
        for (Cell cell : cells) {
            // Only cells 0 and 4 carry status 1, and the other seven stay at 0.
            assertEquals(cell.getIndex() == 0 || cell.getIndex() == 4 ? 1 : 0, cell.getStatus());
        }
    }
}
