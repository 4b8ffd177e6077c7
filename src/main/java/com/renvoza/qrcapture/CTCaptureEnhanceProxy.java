/*
 * Keeps one shared instance that starts the QR capture screen and hands its scan result to a
 * listener. Both launch paths store the listener and first reset CTQRCaptureConfig.protocol_type
 * to empty. The host Activity must then pass its result to onActivityResult, which answers only
 * requests with REQUEST_CODE.
 */
package com.renvoza.qrcapture;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;

public class CTCaptureEnhanceProxy {
    private static volatile CTCaptureEnhanceProxy instance;

    /**
     * Double-checked locking on a volatile field creates the instance at most once across threads.
     */
    public static CTCaptureEnhanceProxy with() {
        if (instance == null) {
            synchronized (CTCaptureEnhanceProxy.class) {
                if (instance == null) {
                    instance = new CTCaptureEnhanceProxy();
                }
            }
        }
        return instance;
    }

    private CTCaptureEnhanceProxy() {
    }


    /**
     * Matches IntentIntegrator's code, so results from its scan intents are recognised.
     */
    public static final int REQUEST_CODE = IntentIntegrator.REQUEST_CODE;
    public CTCaptureProxyListener proxyListener;

    public boolean ifOnResultIsInable = false;
    public CTCaptureProxyListener getProxyListener() {
        return proxyListener;
    }

    public void launchQrCapture(Activity activity, CTCaptureProxyListener proxyListener) {
        this.proxyListener = proxyListener;
        CTQRCaptureConfig.protocol_type = "";
        CTCaptureActivity.startIntent(activity);
    }

    /**
     * Only builds the scan intent; the caller starts it and forwards the result to
     * onActivityResult.
     */
    public Intent getQrCaptureIntent(Activity activity, CTCaptureProxyListener proxyListener) {
        this.proxyListener = proxyListener;
        CTQRCaptureConfig.protocol_type = "";
        Intent captureIntent = new IntentIntegrator(activity)
                .setCaptureActivity(CTCaptureActivity.class)
                .createScanIntent();
        return captureIntent;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                CTCaptureResult captureResult = CTCaptureActivity.parseActivityResult(resultCode, data);
                // A recreated process has no listener for the result.
                if (proxyListener != null) {
                    proxyListener.onSuccess(captureResult.getContents());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both callbacks do nothing by default, so implementers override only what they need.
     */
    public interface CTCaptureProxyListener {
        default void onSuccess(String qrContent) {
        }

        default void onError(String errorMsg) {
        }
    }
}
