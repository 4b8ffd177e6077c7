/*
 * Drives CTCapturePlugin through CordovaHost and checks the answers the page receives. openScreen
 * takes the start-for-result intent the host recorded and builds CTCaptureActivity from it. scan()
 * encodes a QR image, decodes it with the screen's own decoder factory, and posts the success
 * message to BarcodeView's private result handler, as the decoder thread would. Success answers
 * "S01 id s" followed by the text, and backing out answers "F09". The last test skips the plugin
 * and uses CTCaptureEnhanceProxy directly, passing the screen's result back by hand.
 */
package com.renvoza.pro.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.renvoza.app.CordovaHost;
import com.renvoza.qrcapture.CTCaptureActivity;
import com.renvoza.qrcapture.CTCaptureEnhanceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CTCapturePluginTest {
    private static final String TEXT = "https://example.org/qr?id=42";

    /** Opens the scan screen that the host started for a result. */
    private static ActivityController<CTCaptureActivity> openScreen(CordovaHost host) {
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        // The request code must be the proxy's own, or the result would not reach its handling in
        // onActivityResult.
        assertEquals(CTCaptureEnhanceProxy.REQUEST_CODE, started.requestCode);
        assertEquals(CTCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(CTCaptureActivity.class, started.intent).setup();
    }

    /** Decodes a QR code image as the library's decoder thread decodes a camera frame, and hands the result to the screen's view. */
    private static void scan(CordovaHost host, Activity screen) throws Exception {
        // A provider that returns empty media info lets the shadow media player accept any source,
        // so the success beep can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the beep
        int size = 240;
        // Builds a 240 by 240 module matrix and copies it row by row into pixels at index y * size
        // + x. For example, x 3 and y 2 land at index 483, black where a module is set and white
        // otherwise.
        BitMatrix matrix = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        ViewGroup content = screen.findViewById(android.R.id.content);
        BarcodeView view = ((DecoratedBarcodeView) content.getChildAt(0)).getBarcodeView();
        Result result = view.getDecoderFactory().createDecoder(new HashMap<>())
                .decode(new RGBLuminanceSource(size, size, pixels));
        // resultHandler is private, so it is reached through reflection. Sending the
        // zxing_decode_succeeded message imitates the decoder thread handing over its result.
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        Message.obtain((Handler) handler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(result, null)).sendToTarget();
        // Idling lets the main looper deliver the message, and with it the plugin's answer.
        host.idle();
    }

    @Test
    public void showCaptureAnswersTheDecodedText() throws Exception {
        CordovaHost host = new CordovaHost();
        String id = host.exec("CTCapturePlugin", "showCapture", "[]");
        ActivityController<CTCaptureActivity> screen = openScreen(host);
        scan(host, screen.get());
        // The screen finishes on its own once it has a result.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // The answer pairs the callback id with the decoded text.
        assertTrue(host.answers().contains("S01 " + id + " s" + TEXT));
    }

    @Test
    public void backingOutOfTheScanAnswersError() {
        CordovaHost host = new CordovaHost();
        String id = host.exec("CTCapturePlugin", "showCapture", "[]");
        ActivityController<CTCaptureActivity> screen = openScreen(host);
        shadowOf(screen.get()).setIsTaskRoot(false); // it was started by the launcher
        // Backing out finishes the screen and answers F09 for the same callback.
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        String answer = host.answers();
        assertTrue(answer, answer.contains("F09 " + id + " s"));
    }

    @Test
    public void aHostThatStartsTheScanItselfGetsTheTextFromOnActivityResult() throws Exception {
        CordovaHost host = new CordovaHost();
        final String[] got = new String[1];
        CTCaptureEnhanceProxy proxy = CTCaptureEnhanceProxy.with();
        Intent intent = proxy.getQrCaptureIntent(host.activity, new CTCaptureEnhanceProxy.CTCaptureProxyListener() {
            @Override
            public void onSuccess(String qrContent) {
                got[0] = qrContent;
            }
        });
        CTCaptureActivity screen = Robolectric.buildActivity(CTCaptureActivity.class, intent).setup().get();
        scan(host, screen);
        // The scan alone does not call the listener. Only onActivityResult does, using the
        // screen's result code and intent.
        assertNull(got[0]);
        proxy.onActivityResult(CTCaptureEnhanceProxy.REQUEST_CODE,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(TEXT, got[0]);
        proxy.proxyListener = null; // a recreated process has no listener
        // The listener is now null, and the second call passes only if it returns without
        // throwing.
        proxy.onActivityResult(CTCaptureEnhanceProxy.REQUEST_CODE,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
