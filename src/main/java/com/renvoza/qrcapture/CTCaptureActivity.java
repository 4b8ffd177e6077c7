package com.renvoza.qrcapture;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.ResultPoint;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * The QR scan screen: zxing's capture screen, which decodes one code and returns it as the
 * activity result. When the host cannot receive that result (CTCaptureEnhanceProxy's
 * ifOnResultIsInable), the screen hands it to the proxy's listener itself when it closes.
 */
public class CTCaptureActivity extends CaptureActivity {
    private static final String CANCELLED = "scan cancelled";

    private String contents;

    public static void startIntent(Activity activity) {
        new IntentIntegrator(activity)
                .setCaptureActivity(CTCaptureActivity.class)
                .setRequestCode(CTCaptureEnhanceProxy.REQUEST_CODE)
                .initiateScan();
    }

    public static CTCaptureResult parseActivityResult(int resultCode, Intent data) {
        return new CTCaptureResult(IntentIntegrator.parseActivityResult(resultCode, data).getContents());
    }

    @Override
    protected DecoratedBarcodeView initializeContent() {
        DecoratedBarcodeView view = new DecoratedBarcodeView(this) {
            @Override
            public void decodeSingle(final BarcodeCallback callback) {
                super.decodeSingle(new BarcodeCallback() {
                    @Override
                    public void barcodeResult(BarcodeResult result) {
                        contents = result.getText();
                        callback.barcodeResult(result);
                    }

                    @Override
                    public void possibleResultPoints(List<ResultPoint> resultPoints) {
                        callback.possibleResultPoints(resultPoints);
                    }
                });
            }
        };
        setContentView(view);
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CTCaptureEnhanceProxy proxy = CTCaptureEnhanceProxy.with();
        // Not when the screen is only recreated (rotation): the scan goes on in the new one.
        if (isFinishing() && proxy.ifOnResultIsInable && proxy.getProxyListener() != null) {
            if (contents != null) {
                proxy.getProxyListener().onSuccess(contents);
            } else {
                proxy.getProxyListener().onError(CANCELLED);
            }
            // The flag covers the scan that set it; a host's later scan gets its result from onActivityResult.
            proxy.ifOnResultIsInable = false;
        }
    }
}
