/*
 * Sends the token request as a GET on OkHttp's own threads and calls the block from there, so the
 * block must not assume it runs on the main thread. app_id and id_name are added as encoded query
 * parameters to whatever query the configured address already has.
 */
package com.renvoza.onewayvideo.zego;

import com.renvoza.onewayvideo.OneWayVideoSdk;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the queue login token for the current user from ZegoDataCenter.LOGIN_TOKEN. The answer's
 * text is the token; any failure hands an empty token to the block, which the queue refuses.
 */
public class TokenHelper {
    /**
     * One shared client, so every fetch reuses the same connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void fetchQueueLoginToken(FetchTokenBlock fetchTokenBlock) {
        // parse returns null for text that is not an http or https URL, which ends the fetch
        // before any request is made.
        HttpUrl url = HttpUrl.parse(ZegoDataCenter.LOGIN_TOKEN);
        if (url == null) {
            OneWayVideoSdk.log("token地址无效: " + ZegoDataCenter.LOGIN_TOKEN);
            fetchTokenBlock.fetchTokenBlock("");
            return;
        }
        url = url.newBuilder()
                .addQueryParameter("app_id", String.valueOf(ZegoDataCenter.APP_ID))
                .addQueryParameter("id_name", ZegoDataCenter.ZEGO_USER.userID)
                .build();
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OneWayVideoSdk.log("获取token失败: " + e.getMessage());
                fetchTokenBlock.fetchTokenBlock("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // A non-2xx status gives an empty token just as a missing body does; trim drops
                // surrounding whitespace such as a trailing newline from the answer.
                String token = response.isSuccessful() && body != null ? body.string().trim() : "";
                // Closing releases the connection once the body has been read.
                response.close();
                fetchTokenBlock.fetchTokenBlock(token);
            }
        });
    }
}
