/*
 * Posts a JSON object synchronously with HttpURLConnection and reads the whole answer as UTF-8
 * text. A status below 400 reads the normal body and a higher one reads the error body, so a 404
 * page still comes back as non-empty text that callers must tell apart themselves.
 */
package com.renvoza.onelogin.utils;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 网络请求工具，需在后台线程调用
 */
public class HttpUtils {

    /**
     * 以 JSON 为请求体发送 POST 请求
     *
     * @return 响应体文本，请求失败时为空字符串
     */
    public static String requestNetwork(String url, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            // A URL that is not HTTP or HTTPS fails this cast; the ClassCastException is caught
            // below as a RuntimeException and gives "".
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Connecting and each read wait at most 10 seconds; a timeout is an IOException and so
            // ends in "".
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                // A null body throws NullPointerException here, which is caught as well and turns
                // into "".
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getErrorStream can be null when the server sent no body, and the null check below
            // then gives an empty string.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            // The text is always decoded as UTF-8, whatever charset the response headers name.
            return new String(text.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            Log.e("HttpUtils", "requestNetwork failed: " + e);
            return "";
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike, after the text has been read.
                connection.disconnect();
            }
        }
    }
}
