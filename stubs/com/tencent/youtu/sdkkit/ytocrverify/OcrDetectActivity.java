// Stand-in for the Youtu SDK kit's OCR screen host (the SDK is not served by any registry): shows
// OcrDetectFragment, which YtSDKKit starts for the OCR and OCR_VIID modes.
package com.tencent.youtu.sdkkit.ytocrverify;

import android.app.Activity;
import android.os.Bundle;

public class OcrDetectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new OcrDetectFragment())
                    .commit();
        }
    }
}
