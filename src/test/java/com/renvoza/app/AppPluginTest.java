/*
 * Drives AppPlugin actions through CordovaHost the same way the page's cordova.exec reaches them.
 * Each test then checks the answers the polling bridge queued for the page and the side effects on
 * the launcher activity's window flags, started intents and content resolver. host.answers()
 * drains the queue, so each check sees only what was sent since the previous read. Every test
 * builds its own host and activity.
 */
package com.renvoza.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppPluginTest {

    /**
     * Tests whether a bit is set in the flags of the activity window's current layout params;
     * callers pass one WindowManager.LayoutParams flag.
     */
    private static boolean hasFlag(CordovaHost host, int flag) {
        return (host.activity.getWindow().getAttributes().flags & flag) != 0;
    }

    @Test
    public void startHooksRunWhenTheLauncherStarts() {
        // Building the host runs the launcher through setup, so any start-time settings on the web
        // view and window are already applied here.
        CordovaHost host = new CordovaHost();
        SystemWebView view = (SystemWebView) host.webView().getView();
        assertEquals(100, view.getSettings().getTextZoom());
        assertTrue(hasFlag(host, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
        assertTrue(hasFlag(host, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS));
        // AndroidBug5497Workaround: the content's child takes the height of the visible frame
        host.activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        // Runs after the forced global layout, so the web view's height should now equal the
        // bottom of the visible frame; frame.bottom > 0 makes sure the equality is not just 0 ==
        // 0.
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        assertTrue(frame.bottom > 0);
        assertEquals(frame.bottom, view.getLayoutParams().height);
    }

    @Test
    public void disableAndEnableScreenSetAndClearFlagSecure() {
        CordovaHost host = new CordovaHost();
        // In the answer, "S01 " followed by the returned callback id is how the bridge encodes a
        // plain success for that call.
        String id = host.exec("AppPlugin", "disableScreen", "[]");
        assertTrue(host.answers().contains("S01 " + id));
        assertTrue(hasFlag(host, WindowManager.LayoutParams.FLAG_SECURE));
        id = host.exec("AppPlugin", "enableScreen", "[]");
        assertTrue(host.answers().contains("S01 " + id));
        // enableScreen has to clear the same flag that disableScreen set, not just leave the
        // window unchanged.
        assertTrue(!hasFlag(host, WindowManager.LayoutParams.FLAG_SECURE));
    }

    @Test
    public void getFileMD5AnswersTheDigestOrCode100() throws Exception {
        CordovaHost host = new CordovaHost();
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        // This is the MD5 of the three bytes "abc" written above, in lowercase hex.
        String md5 = "900150983cd24fb0d6963f7d28e17f72";
        host.exec("AppPlugin", "getFileMD5", "[{\"filePath\":\"" + file.getAbsolutePath() + "\"}]");
        assertTrue(host.answers().contains("{\"code\":0,\"md5\":\"" + md5 + "\"}"));
        host.exec("AppPlugin", "getFileMD5", "[{\"filePath\":\"file://" + file.getAbsolutePath() + "\"}]");
        assertTrue(host.answers().contains(md5));
        String id = host.exec("AppPlugin", "getFileMD5", "[{\"filePath\":\"" + file.getAbsolutePath() + ".missing\"}]");
        String answer = host.answers();
        // A missing file is answered as a failure ("F09 " with the callback id) whose JSON carries
        // code 100 and a msg. The whole answer is passed as the assertion message so it shows up
        // on failure.
        assertTrue(answer, answer.contains("F09 " + id + " {\"code\":100,\"msg\":"));
    }

    @Test
    public void deviceIdVersionAndCacheAnswer() {
        CordovaHost host = new CordovaHost();
        Settings.Secure.putString(host.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String id = host.exec("AppPlugin", "getDeviceId", "[]");
        assertTrue(host.answers().contains("S01 " + id + " sa1b2c3"));
        id = host.exec("AppPlugin", "getAppVersion", "[]");
        // The expected version assumes the test build's versionName is 1.0.0.
        assertTrue(host.answers().contains("S01 " + id + " s1.0.0"));
        id = host.exec("AppPlugin", "clearBrowserCache", "[]");
        assertTrue(host.answers().contains("S01 " + id));
    }

    @Test
    public void updateAppVersionOpensTheDownloadPage() {
        CordovaHost host = new CordovaHost();
        host.exec("AppPlugin", "updateAppVersion", "[]");
        // Reads the newest activity the launcher started, so it fails with a null intent if
        // updateAppVersion started nothing.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https", intent.getData().getScheme());
    }

    @Test
    public void saveImageByBase64AsksForStorageThenWritesTheJpegToDcim() {
        CordovaHost host = new CordovaHost();
        // The content here does not matter; the written stream is compared byte for byte with this
        // array.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x00, 0x11, (byte) 0xFF, (byte) 0xD9};
        String base64 = "data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP);
        ShadowContentResolver resolver = shadowOf(host.activity.getContentResolver());
        // Collects whatever the plugin writes through the content resolver for the URI registered
        // below.
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // the first row of Robolectric's media store
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), written);

        String id = host.exec("AppPlugin", "saveImageByBase64", "[\"" + base64 + "\"]");
        // No answer yet: the action waits for the storage permission result before it writes or
        // replies.
        assertEquals("", host.answers());
        String[] asked = shadowOf(host.activity).getLastRequestedPermission().requestedPermissions;
        int requestCode = shadowOf(host.activity).getLastRequestedPermission().requestCode;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // Grants every permission that was asked for, then delivers the result with the same
        // request code so the activity can route it back to the waiting plugin.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        host.activity.onRequestPermissionsResult(requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(host.answers().contains("S01 " + id));
        assertArrayEquals(jpeg, written.toByteArray());
        // The first insert the plugin made into the media store gives the row that the image bytes
        // were written to.
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("DCIM", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        // An empty string is not a usable base64 image, so the action is answered with a failure.
        id = host.exec("AppPlugin", "saveImageByBase64", "[\"\"]");
        assertTrue(host.answers().contains("F09 " + id));
    }
}
