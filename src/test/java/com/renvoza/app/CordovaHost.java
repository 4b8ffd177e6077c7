package com.renvoza.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** Test helper: the app's launcher activity as the Cordova host, reached as the page's cordova.exec reaches it. */
public class CordovaHost {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final NativeToJsMessageQueue queue;
    private int nextId;

    public CordovaHost() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        try {
            Field field = webView().getClass().getDeclaredField("nativeToJsMessageQueue");
            field.setAccessible(true);
            queue = (NativeToJsMessageQueue) field.get(webView());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        queue.setBridgeMode(0); // the page's polling bridge: results wait in the queue for the page to take
        // The launch page never finishes loading here: cancel Cordova's page-load timer, or its
        // "Application Error" dialog shows up in a later test.
        webView().stopLoading();
    }

    public CordovaWebView webView() {
        try {
            Field field = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            return (CordovaWebView) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public PluginManager plugins() {
        return webView().getPluginManager();
    }

    /** Calls the action as the page does and returns its callback id. */
    public String exec(String service, String action, String jsonArgs) {
        String callbackId = service + (++nextId);
        plugins().exec(service, action, callbackId, jsonArgs);
        idle();
        return callbackId;
    }

    /**
     * Calls the action after moving the clock past CTBasePlugin's one-second repeat guard, and
     * returns what was sent to the page. The plugin's package must be instrumented for the guard
     * to read the moved clock.
     */
    public String callPastGuard(String service, String action, String jsonArgs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        exec(service, action, jsonArgs);
        return answers();
    }

    /** Runs what is waiting on the main thread. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Everything that has been sent to the page since the last call, as the bridge encodes it. */
    public String answers() {
        idle();
        String messages = queue.popAndEncode(false);
        return messages == null ? "" : messages;
    }
}
