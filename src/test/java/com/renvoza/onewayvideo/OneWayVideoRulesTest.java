/*
 * Checks, under Robolectric, the small rules a session rests on. OneWayVideoBean.parse must fill
 * unset or odd fields in the ui-logic and zego sections with defaults. ViewUtil.singleClick must
 * drop repeat clicks within a wall-clock window, except on checkable views. AppManager must keep a
 * stack whose top is the newest added activity. ZGCommonHelper must hand its test-environment flag
 * to ZegoLiveRoom, and KaraokeTextView must clear its highlight when started again. The AppManager
 * test empties the process-wide stack at both ends, and the SDK test uninitialises after every
 * init so no state carries into the next pass.
 */
package com.renvoza.onewayvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.renvoza.onewayvideo.bean.OneWayVideoBean;
import com.renvoza.onewayvideo.bean.UiLogicConfigBean;
import com.renvoza.onewayvideo.bean.ZegoConfigBean;
import com.renvoza.onewayvideo.utils.AppManager;
import com.renvoza.onewayvideo.utils.ViewUtil;
import com.renvoza.onewayvideo.widget.KaraokeTextView;
import com.renvoza.onewayvideo.zego.ZGCommonHelper;
import com.renvoza.onewayvideo.zego.ZegoDataCenter;
import com.zego.zegoliveroom.ZegoLiveRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The rules the session rests on: the JSON's defaults, the click window, the activity stack, the SDK environment, the subtitle highlight. */
@RunWith(RobolectricTestRunner.class)
public class OneWayVideoRulesTest {

    @Test
    public void uiLogicSizesAndTimesFallBackToDefaults() {
        // Each row holds the preset text, the expected width and the expected height, and a null
        // preset means the key is left out. The width is the short side and the height is width
        // times 16/9; for example, 540 gives 960.
        String[][] cases = {{"360P", "360", "640"}, {"540P", "540", "960"}, {"1080P", "1080", "1920"},
                {"720p", "720", "1280"}, {null, "720", "1280"}};
        for (String[] c : cases) {
            // The trailing comma belongs to the preset fragment, so when the key is omitted the
            // object still parses with questionTime as its only field.
            String preset = c[0] == null ? "" : "\"presetSize\":\"" + c[0] + "\",";
            // questionTime -1 shows that a negative value is replaced by the default of 3.
            // recordTime, which is absent, falls back to 120.
            UiLogicConfigBean ui = OneWayVideoBean.parse("{\"uiLogicConfig\":{" + preset + "\"questionTime\":-1}}").getUiLogicConfig();
            // The preset is the failure message, so a failing row names itself; the missing-preset
            // row prints as null.
            assertEquals(c[0], Integer.parseInt(c[1]), ui.getVideoWidth());
            assertEquals(c[0], Integer.parseInt(c[2]), ui.getVideoHeight());
            // The getters are compared as floating values with zero tolerance, so the defaults
            // must be exact.
            assertEquals(120, ui.getRecordTime(), 0);
            assertEquals(3, ui.getQuestionTime(), 0);
        }
        // Positive values given explicitly are kept as they are.
        UiLogicConfigBean ui = OneWayVideoBean.parse("{\"uiLogicConfig\":{\"recordTime\":90,\"questionTime\":5}}").getUiLogicConfig();
        assertEquals(90, ui.getRecordTime(), 0);
        assertEquals(5, ui.getQuestionTime(), 0);
    }

    @Test
    public void zegoConfigFallsBackToDefaultsButKeepsEmptyText() {
        // The JSON has no zegoConfig object at all, yet parse still returns a bean filled with
        // built-in defaults. userId has no default and stays null.
        ZegoConfigBean zego = OneWayVideoBean.parse("{\"bizConfig\":{}}").getZegoConfig();
        assertEquals(1234592, zego.getAppid());
        assertEquals("12345678901234567890123456789012", zego.getAppSign());
        assertEquals("video.example:50004", zego.getZegoDomainName());
        assertEquals("https://video.example:50004/logintoken", zego.getZegoLoginTokenUrl());
        assertNull(zego.getUserId());
        // Empty strings given explicitly are kept rather than replaced, so the fallback applies
        // only to keys that are absent. appid 7 overrides the default.
        zego = OneWayVideoBean.parse("{\"zegoConfig\":{\"appid\":7,\"appSign\":\"\",\"zegoLoginTokenUrl\":\"\"}}").getZegoConfig();
        assertEquals(7, zego.getAppid());
        assertEquals("", zego.getAppSign());
        assertEquals("", zego.getZegoLoginTokenUrl());
    }

    @Test
    public void singleClickIgnoresClicksWithinTheWindowExceptOnCheckables() {
        // Index 0 counts clicks on the plain view and index 1 counts clicks on the checkbox.
        int[] clicks = new int[2];
        View view = new View(RuntimeEnvironment.getApplication());
        view.setId(View.generateViewId());
        ViewUtil.singleClick(view, v -> clicks[0]++);
        CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
        box.setId(View.generateViewId());
        ViewUtil.singleClick(box, v -> clicks[1]++);

        // The clicks alternate, so the second plain click falls within the window of the first and
        // is dropped, leaving a count of 1. Both checkbox clicks count, giving 2.
        view.performClick();
        box.performClick();
        view.performClick();
        box.performClick();
        assertEquals(1, clicks[0]);
        assertEquals(2, clicks[1]);
        // The sleep is real for 450 ms, because Robolectric's looper clock does not move the
        // window. Only a real wait lets the third plain click through, taking its count to 2.
        sleep(450);
        view.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void appManagerKeepsTheNewestOnTop() {
        // Clears whatever earlier tests left on the static stack, so currentActivity starts out
        // empty.
        AppManager.finishAllActivity();
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        // Other is a separate class, so finishActivity(Class) can pick out this one entry.
        Activity second = Robolectric.buildActivity(Other.class).create().get();
        AppManager.addActivity(first);
        AppManager.addActivity(second);
        assertSame(second, AppManager.currentActivity());

        // Finishing by class both finishes the activity and removes it, which leaves first on top.
        AppManager.finishActivity(Other.class);
        assertTrue(second.isFinishing());
        assertSame(first, AppManager.currentActivity());
        AppManager.finishCurrentActivity();
        assertTrue(first.isFinishing());
        // Once the stack is empty, currentActivity returns null rather than throwing.
        assertNull(AppManager.currentActivity());

        Activity third = Robolectric.buildActivity(Activity.class).create().get();
        Activity fourth = Robolectric.buildActivity(Other.class).create().get();
        AppManager.addActivity(third);
        AppManager.addActivity(fourth);
        assertFalse(third.isFinishing());
        // finishAllActivity finishes every entry on the stack, here both third and fourth.
        AppManager.finishAllActivity();
        assertTrue(third.isFinishing());
        assertTrue(fourth.isFinishing());
        assertNull(AppManager.currentActivity());
    }

    @Test
    public void zegoInitUsesTheGivenEnvironment() {
        // The data center is filled once, before the loop, and both init passes reuse it.
        ZegoDataCenter.initDataCenter("u1", "user", 1, "sign", "video.example", "token");
        for (boolean testEnv : new boolean[]{true, false}) {
            ZGCommonHelper.sharedInstance().initZegoSDK(testEnv, null);
            // Idling runs anything the init posted to the main looper, so the flag is read only
            // after the init has taken effect.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(testEnv, ZegoLiveRoom.isTestEnv());
            // Uninitialising here means each pass starts from an SDK that is not yet initialised.
            ZGCommonHelper.sharedInstance().unInitZegoSDK();
        }
    }

    @Test
    public void karaokeStartedAgainHighlightsFromTheBeginning() throws Exception {
        KaraokeTextView view = new KaraokeTextView(RuntimeEnvironment.getApplication());
        view.setText("是的");
        // Exact 400 by 100 specs give the text a laid-out size, so drawing produces a real
        // highlight path.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        view.start(1000);
        // The first run is drawn at full progress, so the path holds a highlight before the
        // restart.
        view.setProgress(1f);
        view.draw(canvas);
        // Starting again and drawing at progress 0 must leave the path empty, which proves that
        // start discards the earlier highlight.
        view.start(1000);
        view.setProgress(0f);
        view.draw(canvas);
        // mPath is private and has no accessor, so it is read through reflection. Its computed
        // bounds must have zero width.
        Field path = KaraokeTextView.class.getDeclaredField("mPath");
        path.setAccessible(true);
        RectF highlighted = new RectF();
        ((Path) path.get(view)).computeBounds(highlighted, true);
        assertEquals(0, highlighted.width(), 0);
        // Stops the animation that start(1000) began.
        view.stop();
    }

    /**
     * An empty subclass, which gives the stack two activity classes it can tell apart.
     */
    public static class Other extends Activity {
    }

    /** The window is kept in wall-clock time. */
    private static void sleep(long millis) {
        // An interruption is turned into an AssertionError, so the test fails instead of going on
        // before the window has passed.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
