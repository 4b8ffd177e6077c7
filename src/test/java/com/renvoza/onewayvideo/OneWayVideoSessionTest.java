/*
 * Starts one-way video sessions through OneWayVideoSdk.oneWayVideoRecord, as the page does, then
 * takes the OneWayVideoActivity intent it started and builds that activity with Robolectric.
 * OneWayVideoServers answers the audio, token, recorder, speech and face requests over real HTTP.
 * Because the servers work in real time while the activity works in virtual time, run() alternates
 * idling the main looper with short real sleeps until a condition holds. Outcomes arrive through
 * results::add, and the servers' request log, made of "METHOD path" strings, is counted to check
 * how many recorder and detect calls happened. setUp starts the servers for each test and tearDown
 * destroys the activity and stops them.
 */
package com.renvoza.onewayvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.hjq.permissions.PermissionActivity;
import com.renvoza.onewayvideo.OneWayVideoSdk.OneWayVideoResult;
import com.renvoza.onewayvideo.activity.OneWayVideoActivity;
import com.renvoza.onewayvideo.dialog.DownloadDialog;
import com.renvoza.onewayvideo.utils.DownloadUtil;
import com.renvoza.stubs.OneWayVideoServers;
import com.zego.zegoliveroom.ZegoLiveRoom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** One-way video sessions, started as the page starts them, against the local replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class OneWayVideoSessionTest {
    /**
     * These are the file names the servers serve, in the order the JSON uses them: the at-box
     * prompt, the first question, its repeat, and the second question.
     */
    private static final String[] AUDIO = {"atbox.wav", "q1.wav", "q1r.wav", "di.wav"};
    /**
     * These names are for offline mode: each sits under the external cache's audio folder, in the
     * same order as AUDIO, and is registered with the shadow media player so it can be played.
     */
    private static final String[] LOCAL_AUDIO = {"mp3_at_box", "mp3_0", "repeatMp3_0", "mp3_1"};

    /**
     * The SDK callback appends to this list, and each session is expected to add exactly one
     * result.
     */
    private final List<OneWayVideoResult> results = new ArrayList<>();
    private Application app;
    private OneWayVideoServers servers;
    private ActivityController<OneWayVideoActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servers = OneWayVideoServers.start();
        for (String name : AUDIO) {
            // Each body is its own name prefixed with "ID3 ", and the download test reads these
            // bytes back exactly.
            servers.putAudio(name, ("ID3 " + name).getBytes());
        }
        // Points the recorder at the local servers. tearDown clears the property so it does not
        // leak into later tests.
        System.setProperty("onewayvideo.recorder", servers.baseUrl());
        OneWayVideoSdk.initialize(app);
        // A null picture means a blank camera. The tests that need a face detected set a picture
        // of their own.
        ZegoLiveRoom.setCameraPicture(null);
    }

    @After
    public void tearDown() {
        // controller is null when no screen was opened, or when a test has already destroyed it
        // itself.
        if (controller != null) {
            controller.pause().stop().destroy();
            // Lets any delayed callbacks posted during teardown run before the servers stop.
            idle(2000);
        }
        System.clearProperty("onewayvideo.recorder");
        servers.stop();
    }

    @Test
    public void fullSessionWithYesAnswersSucceeds() {
        ZegoLiveRoom.setCameraPicture(face());
        servers.setTranscript("是的");
        // Uses online audio, a 600 s record time and a 3 s question time.
        start(json(1, 600, 3));
        TextView subtitle = controller.get().findViewById(R.id.tv_question);
        // The at-box text must show as the subtitle while the session runs; run fails if it never
        // appears.
        run(300_000, () -> "请确认本人操作".contentEquals(subtitle.getText()) && subtitle.isShown());
        OneWayVideoResult result = awaitResult(300_000);
        assertEquals(0, result.getErrorNo());
        // The URL is the failure message, so a wrong prefix prints the actual value.
        assertTrue(result.getVideoUrl(), result.getVideoUrl().startsWith(servers.baseUrl() + "/records/"));
        assertTrue(result.getVideoUrl().endsWith(".mp4"));
        assertFalse(result.getFaceImage().isEmpty());
        List<String> requests = servers.requests();
        assertTrue(requests.toString(), requests.contains("GET /logintoken"));
        // The counts pin exactly two recording starts and two stops, but only one speech-check
        // request.
        assertEquals(2, count(requests, "POST /recorder/start"));
        assertEquals(2, count(requests, "POST /recorder/stop"));
        assertEquals(1, count(requests, "POST /detect asr"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void noAnswerEndsInError() {
        ZegoLiveRoom.setCameraPicture(face());
        // A no answer ends the session with 202 and its error text. The result is reported only
        // after the failure dialog is confirmed.
        servers.setTranscript("不是");
        start(json(1, 600, 3));
        OneWayVideoResult result = confirmDialog(300_000);
        assertEquals(202, result.getErrorNo());
        assertEquals("用户回答不是", result.getErrorInfo());
    }

    @Test
    public void unclearAnswerIsAskedAgainTwiceThenFails() {
        ZegoLiveRoom.setCameraPicture(face());
        servers.setTranscript("嗯");
        // An unclear answer leads to two more speech checks, making three requests in all, before
        // the session fails with 202.
        start(json(1, 600, 3));
        OneWayVideoResult result = confirmDialog(300_000);
        assertEquals(202, result.getErrorNo());
        assertEquals(3, count(servers.requests(), "POST /detect asr"));
    }

    @Test
    public void blankCameraEndsInFaceNotDetected() {
        servers.setTranscript("是的");
        start(json(1, 600, 30));
        OneWayVideoResult result = confirmDialog(300_000);
        assertEquals(203, result.getErrorNo());
        assertEquals(2, count(servers.requests(), "POST /detect face"));
    }

    @Test
    public void runningPastRecordTimeEndsInNotAnswered() {
        ZegoLiveRoom.setCameraPicture(face());
        servers.setTranscript("是的");
        // The 8 s record time runs out before the 30 s question window ends, and that yields 204.
        start(json(1, 8, 30));
        OneWayVideoResult result = confirmDialog(300_000);
        assertEquals(204, result.getErrorNo());
    }

    @Test
    public void backEndsInCancel() {
        ZegoLiveRoom.setCameraPicture(face());
        start(json(1, 600, 3));
        // Waits until a recording has started, so back is pressed in the middle of the session.
        // The cancel then comes without any dialog.
        run(10_000, () -> count(servers.requests(), "POST /recorder/start") > 0);
        controller.get().findViewById(R.id.btn_back).performClick();
        assertEquals(201, awaitResult(1000).getErrorNo());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void refusedPermissionEndsInCancel() {
        // No permissions are granted here, unlike in start(), so the SDK opens PermissionActivity
        // before anything else.
        OneWayVideoSdk.oneWayVideoRecord(app, json(1, 600, 3), results::add);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Two permissions are asked for, and denying one while granting the other is enough to end
        // the session with 201.
        assertEquals(2, asked.length);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, results.size());
        assertEquals(201, results.get(0).getErrorNo());
        // After the refusal the app's settings screen opens, and the loop checks that the video
        // activity was never started.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(next.toString(), next.getComponent() != null
                    && next.getComponent().getClassName().equals(OneWayVideoActivity.class.getName()));
        }
    }

    @Test
    public void offlineModeDownloadsTheAudioFirst() {
        ZegoLiveRoom.setCameraPicture(face());
        servers.setTranscript("是的");
        // Registers the local paths so the shadow media player can play the files once they are
        // downloaded.
        File audioDir = new File(app.getExternalCacheDir(), "audio");
        for (String name : LOCAL_AUDIO) {
            audio(new File(audioDir, name).getPath());
        }
        // audioPlayType 2 downloads the audio first and shows DownloadDialog while it does so.
        start(json(2, 600, 3));
        OneWayVideoResult result = awaitResult(300_000);
        assertEquals(0, result.getErrorNo());
        boolean shownDownload = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shownDownload |= dialog instanceof DownloadDialog;
        }
        assertTrue(shownDownload);
        List<String> requests = servers.requests();
        int lastAudio = -1;
        // Finds the last audio download in the log. It must come before the first recording start,
        // which means every download finished before recording began.
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).startsWith("GET /audio/")) {
                lastAudio = i;
            }
        }
        assertTrue(requests.toString(), lastAudio >= 0 && lastAudio < requests.indexOf("POST /recorder/start"));
        // The session removes the audio folder once it is done with it.
        assertFalse(audioDir.exists());
    }

    @Test
    public void unparsableJsonEndsInErrorAndCloses() {
        // Text that is not JSON gives 202 with the parse-error text at once, with no dialog, and
        // the activity finishes.
        start("not json");
        idle(100);
        assertEquals(1, results.size());
        assertEquals(202, results.get(0).getErrorNo());
        assertEquals("参数解析异常", results.get(0).getErrorInfo());
        assertTrue(controller.get().isFinishing());
        // Destroying the activity must not report a second result. Setting controller to null
        // stops tearDown from destroying it again.
        controller.pause().stop().destroy();
        idle(1000);
        controller = null;
        assertEquals(1, results.size());
    }

    @Test
    public void leavingDuringTheCountdownStartsNoRecording() throws InterruptedException {
        start(json(1, 600, 3));
        // Waits until the countdown is visible, then leaves the screen with pause and stop.
        run(300_000, () -> controller.get().findViewById(R.id.tv_count_down).isShown());
        controller.pause().stop();
        // The virtual idle, then the real sleep, give any delayed recording start the chance to
        // run while the screen is away.
        idle(10_000);
        Thread.sleep(300);
        controller.start();
        // On return the session shows a cancel dialog with 201, and no recording was ever started.
        assertEquals(201, confirmDialog(1000).getErrorNo());
        assertEquals(0, count(servers.requests(), "POST /recorder/start"));
    }

    @Test
    public void faceCheckAnsweredAfterLeavingKeepsTheCancel() throws InterruptedException {
        // The face server now answers 1000 ms late in real time.
        servers.setFaceDelay(1000);
        start(json(1, 600, 30));
        // Waits until the second face request has gone out, then leaves and returns before its
        // answer arrives.
        run(300_000, () -> count(servers.requests(), "POST /detect face") == 2);
        controller.pause().stop();
        controller.start();
        // The real sleep lets the late answer arrive. The result must still be the cancel, 201,
        // rather than the face outcome.
        Thread.sleep(1500);
        assertEquals(201, confirmDialog(1000).getErrorNo());
    }

    @Test
    public void failedRecordingStartEndsInError() {
        servers.fail("/recorder/start");
        start(json(1, 600, 3));
        // A failing recording start gives 202 without any dialog press, so awaitResult is used
        // directly.
        assertEquals(202, awaitResult(60_000).getErrorNo());
    }

    @Test
    public void failedRecordingStopAfterTheLastQuestionStillSucceeds() {
        ZegoLiveRoom.setCameraPicture(face());
        servers.fail("/recorder/stop");
        // The regex removes the second question object, leaving one question, so the failing stop
        // follows the last question. The session still succeeds with a record URL.
        start(json(1, 600, 3).replaceAll(",\\{\"text\":\"di\"[^}]*}", ""));
        OneWayVideoResult result = awaitResult(60_000);
        assertEquals(0, result.getErrorNo());
        assertTrue(result.getVideoUrl(), result.getVideoUrl().startsWith(servers.baseUrl() + "/records/"));
    }

    @Test
    public void downloadsReplaceOldFilesTakeChunkedAnswersAndRefuseErrors() throws Exception {
        // This test downloads one file into cache/a.
        List<String> url = Arrays.asList(servers.audioUrl(AUDIO[0]));
        List<String> path = Arrays.asList(new File(app.getCacheDir(), "a").getPath());
        assertEquals("finish", download(url, path));
        // Downloading again while the file already exists still finishes.
        assertEquals("file already there", "finish", download(url, path));
        servers.setChunked(true);
        // A chunked response, which has no content length, still finishes, and the saved bytes
        // match the body exactly.
        assertEquals("no content length", "finish", download(url, Arrays.asList(path.get(0) + "2")));
        assertArrayEquals(("ID3 " + AUDIO[0]).getBytes(), Files.readAllBytes(new File(path.get(0) + "2").toPath()));
        servers.setChunked(false);
        // If any URL in the list is missing, the whole batch ends in error.
        assertEquals("404", "error", download(Arrays.asList(url.get(0), servers.audioUrl("missing")),
                Arrays.asList(path.get(0), path.get(0) + "3")));
    }

    // ---------------------------------------------------------------- helpers

    private String download(List<String> urls, List<String> paths) {
        // This is a one-element array so the anonymous listener can set it. run polls until one of
        // the two callbacks has set it.
        String[] outcome = new String[1];
        DownloadUtil.getInstance().downloadMultiple(urls, paths, new DownloadUtil.DownloadListener() {
            public void onDownloadStart() {
            }

            public void onDownloadProgress(long currentSize, long totalSize) {
            }

            public void onDownloadError(String errorMsg) {
                outcome[0] = "error";
            }

            public void onDownloadFinish() {
                outcome[0] = "finish";
            }
        });
        run(60_000, () -> outcome[0] != null);
        return outcome[0];
    }

    private void start(String json) {
        // In online mode each audio URL needs media info registered before the shadow media player
        // can play it. Offline mode registers the local paths instead.
        if (json.contains("\"audioPlayType\":1")) {
            for (String name : AUDIO) {
                audio(servers.audioUrl(name));
            }
        }
        // Granting both permissions makes the SDK start the video activity directly, skipping the
        // permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        OneWayVideoSdk.oneWayVideoRecord(app, json, results::add);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        // setup() drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(OneWayVideoActivity.class, intent).setup();
    }

    /**
     * Builds the session JSON. The zego section carries the token URL. The ui section carries the
     * given times, 540P and the speech URL. The biz section carries the at-box prompt and two
     * questions, the first of which has a repeat audio.
     */
    private String json(int audioPlayType, double recordTime, double questionTime) {
        return "{\"zegoConfig\":{\"userId\":\"u1\",\"roomId\":\"room1\",\"streamId\":\"stream1\","
                + "\"zegoLoginTokenUrl\":\"" + servers.tokenUrl() + "\"},"
                + "\"uiLogicConfig\":{\"titleText\":\"视频见证\",\"recordTime\":" + recordTime
                + ",\"questionTime\":" + questionTime + ",\"presetSize\":\"540P\",\"fps\":15,"
                + "\"asrUrl\":\"" + servers.asrUrl() + "\",\"minVolume\":40},"
                + "\"bizConfig\":{\"audioPlayType\":" + audioPlayType + ","
                + "\"atBoxConfig\":{\"text\":\"请确认本人操作\",\"mp3Url\":\"" + servers.audioUrl(AUDIO[0]) + "\",\"audioDuration\":1},"
                + "\"questionConfigs\":["
                + "{\"text\":\"您是否自愿开户？\",\"mp3Url\":\"" + servers.audioUrl(AUDIO[1]) + "\",\"repeatMp3\":\""
                + servers.audioUrl(AUDIO[2]) + "\",\"audioDuration\":1},"
                + "{\"text\":\"di\",\"mp3Url\":\"" + servers.audioUrl(AUDIO[3]) + "\",\"audioDuration\":0.5}]}}";
    }

    /** A camera picture that is not one flat colour. */
    private static Bitmap face() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // The left half and the right half get two different colours, so the picture is
                // not one flat colour.
                bitmap.setPixel(x, y, x < 32 ? Color.rgb(230, 180, 150) : Color.rgb(40, 40, 120));
            }
        }
        return bitmap;
    }

    private static void audio(String source) {
        // Each registered source plays for 500 ms after a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(500, 10));
    }

    private OneWayVideoResult awaitResult(long virtualMillis) {
        run(virtualMillis, () -> !results.isEmpty());
        // Requires exactly one result, and prints them all if there are more.
        assertEquals(results.toString(), 1, results.size());
        return results.get(0);
    }

    /** Waits for the failure dialog and presses its button, which reports the result. */
    private OneWayVideoResult confirmDialog(long virtualMillis) {
        run(virtualMillis, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // No result may arrive before the dialog button is pressed.
        assertTrue(results.isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return awaitResult(100);
    }

    /** Lets the session run (main looper, virtual clock, and real time for the servers) until the condition holds. */
    private void run(long virtualMillis, BooleanSupplier done) {
        // Each step covers 50 virtual ms, so 300_000 means at most 6000 steps, each with a 5 ms
        // real sleep. Idling before the check lets work that is already due run first.
        for (long t = 0; t < virtualMillis; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // The short real sleep gives the server threads time to answer before the virtual
                // clock moves on.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The request log and the results go into the failure message to show where the session
        // stalled.
        throw new AssertionError("timed out; requests " + servers.requests() + ", results " + results);
    }

    private void idle(long virtualMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(virtualMillis));
    }

    /**
     * Counts only the entries that match the request exactly.
     */
    private static int count(List<String> requests, String request) {
        int n = 0;
        for (String r : requests) {
            n += r.equals(request) ? 1 : 0;
        }
        return n;
    }
}
