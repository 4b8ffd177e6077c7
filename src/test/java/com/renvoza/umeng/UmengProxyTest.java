/*
 * Checks that UmengProxy.with().preInit and init record their arguments in the umeng_config
 * SharedPreferences. The later init overwrites the app key that preInit wrote, and init also
 * records the phone device type and an initialized flag.
 */
package com.renvoza.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UmengProxyTest {
    @Test
    public void preInitAndInitHandTheConfigurationToUmeng() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences kept = context.getSharedPreferences("umeng_config", Context.MODE_PRIVATE);
        // preInit must run first, because key-1 is read before init replaces it with key-2.
        UmengProxy.with().preInit(context, "key-1", "store");
        assertEquals("key-1", kept.getString("appkey", null));
        UmengProxy.with().init(context, "key-2", "web");
        assertEquals("key-2", kept.getString("appkey", null));
        assertEquals("web", kept.getString("channel", null));
        assertEquals(UMConfigure.DEVICE_TYPE_PHONE, kept.getInt("deviceType", 0));
        assertTrue(kept.getBoolean("initialized", false));
    }
}
