/*
 * Starts the launcher through CordovaHost and checks that Cordova loaded the bundled index page
 * into a SystemWebView attached to a parent. It also checks that the bridge script is packaged
 * with the app and that a plugin can be obtained for every configured entry.
 */
package com.renvoza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startOpensTheWebViewWithEveryConfiguredPlugin() throws Exception {
        CordovaHost host = new CordovaHost();
        SystemWebView view = (SystemWebView) host.webView().getView();
        assertEquals("file:///android_asset/www/index.html", host.webView().getUrl());
        assertNotNull(view.getParent());
        // open() throws if the asset is missing, which fails the test; the stream is only opened
        // and closed.
        host.activity.getAssets().open("www/cordova.js").close(); // the page's bridge script ships with it
        assertFalse(host.plugins().getPluginEntries().isEmpty());
        for (PluginEntry entry : host.plugins().getPluginEntries()) {
            // The service name is the assertion message, so a failure names the entry whose plugin
            // could not be obtained.
            assertNotNull(entry.service, host.plugins().getPlugin(entry.service));
        }
    }
}
