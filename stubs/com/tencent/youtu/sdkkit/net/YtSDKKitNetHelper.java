// Stand-in for the Youtu SDK kit's network helper (the SDK is not served by any registry): POSTs
// off the main thread; the parser gets {"response": body} or the exception.
package com.tencent.youtu.sdkkit.net;

import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class YtSDKKitNetHelper {
    private static YtSDKKitNetHelper instance;

    public static synchronized YtSDKKitNetHelper getInstance() {
        if (instance == null) {
            instance = new YtSDKKitNetHelper();
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    public void sendNetworkRequest(final String url, final String data, final HashMap<String, String> headers,
                                   final YtSDKKitFramework.IYtSDKKitNetResponseParser parser) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> result = new HashMap<>();
                try {
                    result.put("response", post(url, data, headers));
                } catch (IOException e) {
                    parser.onNetworkResponseEvent(null, e);
                    return;
                }
                parser.onNetworkResponseEvent(result, null);
            }
        }, "YtSDKKitNet").start();
    }

    private static String post(String url, String data, Map<String, String> headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            int code = c.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
