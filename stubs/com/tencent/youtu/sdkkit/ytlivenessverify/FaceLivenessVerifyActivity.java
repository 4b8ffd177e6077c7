// Stand-in for the Youtu SDK kit's liveness screen host (the SDK is not served by any registry):
// shows FaceLivenessVerifyFragment, which YtSDKKit starts for the liveness and lip-reading modes.
package com.tencent.youtu.sdkkit.ytlivenessverify;

import android.app.Activity;
import android.os.Bundle;

public class FaceLivenessVerifyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FaceLivenessVerifyFragment())
                    .commit();
        }
    }
}
