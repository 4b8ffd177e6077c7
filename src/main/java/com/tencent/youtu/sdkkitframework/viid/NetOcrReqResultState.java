/*
 * Acts as the state-machine step that uploads a captured video clip to a recognition service and
 * reports the outcome as a state-machine event. loadStateWith reads the credentials, the result
 * URL and optional request options from the state's JSON config. enter announces a network
 * request, builds a JSON body from the Base64 video and the frame counts stored by the OCR VIID
 * state, signs it and posts it. The response callback turns the service's errorcode into a
 * finished event, either succeed or failed; config, signing and network failures also end in a
 * failed finished event.
 */
package com.tencent.youtu.sdkkitframework.viid;

import android.util.Base64;

import com.tencent.youtu.sdkkitframework.common.CommonUtils;
import com.tencent.youtu.sdkkitframework.common.YtLogger;
import com.tencent.youtu.sdkkitframework.framework.YtFSM;
import com.tencent.youtu.sdkkitframework.framework.YtFSMBaseState;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitCommon;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitConfigHelper;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetOcrReqResultState extends YtFSMBaseState {

    private static final String TAG = NetOcrReqResultState.class.getSimpleName();
    /**
     * The three credentials come from config and feed the Authorization signature; app_id is also
     * sent in the body.
     */
    private String appId;
    private String secretId;
    private String secretKey;
    private String userId = "";
    /**
     * Set from config, clamped to the range 50 to 99, default 80.
     */
    private int jpegQuality;
    private String resultUrl;
    /**
     * Optional per-type options from config; onRequestOcrViidResult adds video_frame_time to this
     * same object, so the added key persists on the field.
     */
    private JSONObject requestOptions = null;
    private String ocrtype;
    @Override
    public void loadStateWith(String name, final JSONObject jsonObject) {
        super.loadStateWith(name, jsonObject);

        try {
            appId = YtSDKKitConfigHelper.getConfigStringBy(jsonObject, "app_id", true);
            // Missing required credentials end loading early, leaving the remaining fields unset
            // without sending any event.
            if (appId == null) {
                return;
            }

            secretKey = YtSDKKitConfigHelper.getConfigStringBy(jsonObject, "secret_key", true);
            if (secretKey == null) {
                return;
            }

            secretId = YtSDKKitConfigHelper.getConfigStringBy(jsonObject, "secret_id", true);
            if (secretId == null) {
                return;
            }

            userId = YtSDKKitConfigHelper.getConfigStringBy(jsonObject, "user_id", false);

            // Out-of-range values are clamped, so 30 becomes 50 and 120 becomes 99.
            if (jsonObject.has("jpeg_quality")) {
                jpegQuality = jsonObject.getInt("jpeg_quality");
                jpegQuality = Math.max(jpegQuality, 50);
                jpegQuality = Math.min(jpegQuality, 99);
            } else {
                jpegQuality = 80;
            }

            // ocrtype names a nested config object that must hold result_api_url; its
            // request_options entry may be absent.
            ocrtype = jsonObject.getString("ocrtype");
            JSONObject config = jsonObject.getJSONObject(ocrtype);
            resultUrl = config.getString("result_api_url");
            requestOptions = jsonObject.getJSONObject(ocrtype).optJSONObject("request_options");

        } catch (JSONException e) {
            YtLogger.e(TAG, e.getMessage());
            YtFSM.getInstance().sendFSMEvent(new HashMap<String, Object>() {{
                put("ui_action", "process_finished");
                put("ui_tips", "rst_failed");
                put("process_action", "failed");
                put("error_code", 3145729);
                put("message", CommonUtils.makeMessageJson(3145729, e.getMessage(), ""));
            }});
        }


    }

    @Override
    public void enterFirst() {

    }

    @Override
    public void enter() {
        super.enter();

        // The UI is told that a request is in progress before the body is built and sent.
        YtFSM.getInstance().sendFSMEvent(new HashMap<String, Object>() {{
            put("ui_action", "network_request");
        }});

        onRequestOcrViidResult();
    }

    @Override
    public void exit() {
        super.exit();
    }


    private void onRequestOcrViidResult() {
        JSONObject requestContent = new JSONObject();

        // The clip and the frame counts are read from the OCR VIID state, which must have stored
        // them before this state is entered.
        YtFSMBaseState state = YtFSM.getInstance().getStateByName(YtSDKKitCommon.StateNameHelper.classNameOfState(YtSDKKitCommon.StateNameHelper.StateClassName.OCR_VIID_STATE));
        try {
            byte[] frameBuffer = (byte[]) state.getStateDataBy("video_data");
            // NO_WRAP keeps the Base64 text on one line so it can be embedded as a single JSON
            // string.
            frameBuffer = Base64.encode(frameBuffer, Base64.NO_WRAP);

            requestContent.put("app_id", appId);
            // Each request gets a fresh random session id.
            requestContent.put("session_id", UUID.randomUUID().toString());
            requestContent.put("image", new String(frameBuffer));

            Object startResetFrameCountObj = state.getStateDataBy("startResetFrameCount");
            Object finishResetFrameCountObj = state.getStateDataBy("finishResetFrameCount");
            Object finishRecordFrameCountObj = state.getStateDataBy("finishRecordFrameCount");
            // Frame timing is sent only when all three counts exist, as the array [0, startReset,
            // finishReset, finishRecord]; otherwise the error is logged and the request goes out
            // without it.
            if (startResetFrameCountObj != null && finishResetFrameCountObj != null && finishRecordFrameCountObj != null) {
                JSONArray array = new JSONArray();

                // The stored values must be Long objects; any other type throws here and is caught
                // below.
                long startResetFrameCount = (long) startResetFrameCountObj;
                long finishResetFrameCount = (long) finishResetFrameCountObj;
                long finishRecordFrameCount = (long) finishRecordFrameCountObj;
                array.put(0);
                array.put(startResetFrameCount);
                array.put(finishResetFrameCount);
                array.put(finishRecordFrameCount);

                if (requestOptions == null) {
                    requestOptions = new JSONObject();
                }
                requestOptions.put("video_frame_time", array);
                requestContent.put("options", requestOptions);
            } else {
                YtLogger.e(TAG, "the frame duration is null");
            }

        } catch (Exception e) {
            e.printStackTrace();
            YtLogger.e(TAG, "Compose content failed:" + e.getLocalizedMessage());
        }

        // With false, the options stay nested under one options key rather than being copied to
        // the top level of the body.
        boolean spreadOptions = false;
        sendRequest(requestContent, spreadOptions);
    }

    private void sendRequest(JSONObject requestContent, boolean spreadOptions) {
        // Spreading copies each option key into the body itself, overwriting any body field of the
        // same name.
        if (spreadOptions) {
            if (requestOptions != null) {
                Iterator<String> iterator = requestOptions.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        Object value = requestOptions.get(key);
                        requestContent.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (requestOptions != null) {
                try {
                    requestContent.put("options", requestOptions);
                } catch (JSONException e) {
                    YtLogger.e(TAG, "lipread net request parse json failed " + e.getLocalizedMessage());
                }

            }
        }
        final String authString;
        try {
            // A signing failure ends the flow with a failed finished event and no request is sent.
            authString = CommonUtils.getYoutuOpenAppSign(appId, secretId, secretKey, userId);
        } catch (Exception e) {
            YtLogger.e(TAG, "Failed to compose sign " + e.getLocalizedMessage());
            YtFSM.getInstance().sendFSMEvent(new HashMap<String, Object>() {{
                put("ui_action", "process_finished");
                put("ui_tips", "rst_failed");
                put("process_action", "failed");
                put("error_code", 4194304);
                put("message", CommonUtils.makeMessageJson(4194304, "rst_failed", e.getLocalizedMessage()));
            }});
            return;
        }

        // The JSON body is posted to the configured result URL with the signature as
        // Authorization; the reply arrives through the parser callback below.
        YtFSM.getInstance().sendNetworkRequest(
                "net_reporting",
                resultUrl,
                requestContent.toString(),
                new HashMap<String, String>() {{
                    put("Context-Type", "text/json");
                    put("Host", "api.youtu.qq.com");
                    put("Authorization", authString);
                }}, new YtSDKKitFramework.IYtSDKKitNetResponseParser() {
                    @Override
                    public void onNetworkResponseEvent(final HashMap<String, String> result, final Exception netErr) {
                        YtLogger.d(TAG, "Parse ocr response");
                        handleResponse(result, netErr);
                    }
                });

    }

    /**
     * A network error or a nonzero errorcode finishes as failed. Zero finishes as succeed with the
     * raw response. A response that is not JSON or lacks errorcode finishes as failed with the JSON
     * error code.
     */
    private void handleResponse(final HashMap<String, String> result, final Exception netErr) {
        if (netErr != null) {
            YtFSM.getInstance().sendFSMEvent(new HashMap<String, Object>() {{
                put("ui_action", "process_finished");
                put("ui_tips", "rst_failed");
                put("process_action", "failed");
                put("error_code", 4194304);
                put("message", CommonUtils.makeMessageJson(4194304, "rst_failed", netErr.getLocalizedMessage()));
            }});
            return;
        }

        try {
            // The service's JSON reply is read from the response key of the result map.
            final JSONObject jsonObject = new JSONObject(result.get("response"));
            final int ret = jsonObject.getInt("errorcode");
            if (ret != 0) {
                YtFSM.getInstance().sendFSMEvent(new HashMap<String, Object>() {{
                    put("ui_action", "process_finished");
                    put("ui_tips", "rst_failed");
                    put("process_action", "failed");
                    put("error_code", ret);
                    // If errormsg is absent, getString throws inside this initializer and the
                    // catch below reports a JSON parse failure instead.
                    put("message", CommonUtils.makeMessageJson(ret, jsonObject.getString("errormsg"), result.get("response")));
                }});
            } else {
                YtFSM.getInstance().sendFSMEvent(new HashMap<String, Object>() {{
                    put("ui_action", "process_finished");
                    put("ui_tips", "rst_succeed");
                    put("process_action", "succeed");
                    put("error_code", 0);
                    put("message", CommonUtils.makeMessageJson(0, "rst_succeed", result.get("response")));
                }});
            }
        } catch (JSONException e) {
            YtLogger.e(TAG, "json parse error " + e.getLocalizedMessage());
            YtFSM.getInstance().sendFSMEvent(new HashMap<String, Object>() {{
                put("ui_action", "process_finished");
                put("ui_tips", "rst_failed");
                put("process_action", "failed");
                put("error_code", 3145729);
                put("message", CommonUtils.makeMessageJson(3145729, "rst_failed", e.getLocalizedMessage()));
            }});
        }
    }


}
