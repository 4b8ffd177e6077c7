/*
 * Bridges a Cordova web layer to locally stored user data. execute saves the mobile number and
 * tokens sent from the web side, and the static getUserInfo reads them back into a JSON object for
 * native callers. getUserInfo also adds an opStation device string, which is generated once from
 * device details and then kept in the same store. It also adds the trade account and an
 * RSA-encrypted password taken from the TradePostProxy singleton. Each read and write goes through
 * a new CTUserInfoSPHelper on the given context, so the two paths share state only through that
 * store.
 */
package com.renvoza.pro.plugins;

import android.content.Context;
import android.text.TextUtils;

import com.renvoza.tradepost.TradePostProxy;
import com.renvoza.tradepost.beans.TradePostInfoBean;
import com.renvoza.userinfo.CTUserInfoSPHelper;
import com.renvoza.userinfo.DeviceInfoHelper;
import com.renvoza.userinfo.security.RsaUtil;

import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoPlugin extends CTBasePlugin {

    /**
     * Keys of the JSON object built by getUserInfo; KEY_OPSTATION is also the store key for the
     * cached opStation.
     */
    public static final String REFRESH_TOKEN = "refreshToken";
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String KEY_MOBILE = "mobileNo";
    public static final String KEY_OPSTATION = "opStation";
    public static final String KEY_FUNDACCOUNT = "fundAccount";
    public static final String KEY_FUNDACCOUNTPWD = "fundAccountPwd";

    public static final String DATA_HEAD = "RENVOZA_USERINFOPLUGIN_";

    private static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCygAaF9GOUvQRbeGDMAPfUwUQ2s1jgKXr0jTF+PJlS5NjZ1LZkV3LJfZKKqgK4eXSbNTUrFXVza1s7EBCel9Gg6BC0teIVZXYZ19OHGn+fsd6TiP1ms0XJIzj6G843juxmq1yvenYIo0dGz+byAPXGmq9a1aK8rqbmt2expF2hYQIDAQAB";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /**
     * Returns false when the action is empty or the base class's checkAction rejects it, and true
     * otherwise; callbackContext is never used.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        if (!checkAction(action)) {
            return false;
        }
        // The incoming keys refreshtoken and accesstoken are stored as refresh_token and
        // access_token. A missing key makes get throw a JSONException out of execute, and values
        // saved before it stay saved.
        if ("saveUserInfo".equals(action) && !args.isNull(0)) {
            JSONObject jsonObject = new JSONObject(args.get(0).toString());
            new CTUserInfoSPHelper(cordova.getActivity()).setValue("mobile", jsonObject.get("mobile").toString());
            new CTUserInfoSPHelper(cordova.getActivity()).setValue("refresh_token", jsonObject.get("refreshtoken").toString());
            new CTUserInfoSPHelper(cordova.getActivity()).setValue("access_token", jsonObject.get("accesstoken").toString());

        }
        return true;
    }

    /**
     * 获取统一用户信息
     */
    public static JSONObject getUserInfo(Context context) {
        // Any exception is printed and the object built so far is returned, so callers may get a
        // partial result. Empty stored values become empty strings.
        JSONObject jsonObject = new JSONObject();
        try {
            CTUserInfoSPHelper sp = new CTUserInfoSPHelper(context);
            jsonObject.put(KEY_MOBILE, checkWithDefault(sp.getValue("mobile"), ""));
            jsonObject.put(REFRESH_TOKEN, checkWithDefault(sp.getValue("refresh_token"), ""));
            jsonObject.put(ACCESS_TOKEN, checkWithDefault(sp.getValue("access_token"), ""));
            jsonObject.put(KEY_OPSTATION, getOpStation(context, sp));
            TradePostInfoBean bean = TradePostProxy.with().getInfoBean();
            if (bean != null) {
                jsonObject.put(KEY_FUNDACCOUNT, checkWithDefault(bean.fundAccount, ""));
                //对密码进行RSA公钥加密
                String encryptedPassword = RsaUtil.encryptByPublicKey(checkWithDefault(bean.password, ""), publicKey);
                jsonObject.put(KEY_FUNDACCOUNTPWD, encryptedPassword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns the stored opStation, or else builds one from the stored mobile number and saves it.
     * Later calls reuse it even if device details or the mobile number change.
     */
    private static String getOpStation(Context context, CTUserInfoSPHelper sp) {
        String opStation = sp.getValue(KEY_OPSTATION);
        if (TextUtils.isEmpty(opStation)) {
            opStation = createOpStation(context, sp.getValue("mobile"));
            sp.setValue(KEY_OPSTATION, opStation);
        }
        return opStation;
    }

    /**
     * 生成 opStation
     */
    private static String createOpStation(Context context, String mobile) {
        // Each empty or null value falls back to NA, and the mobile number fills both RMPN and
        // UMPN. With every helper empty and no mobile number, the result ends with
        // IMSI=NA@QCTAPP;NA.
        String LIP = checkWithDefault(DeviceInfoHelper.getIpAddress(context), "NA");
        String MAC = checkWithDefault(DeviceInfoHelper.getMacAddress(context), "NA");
        String IMEI = checkWithDefault(DeviceInfoHelper.getImei(context), "NA");
        String RMPN = checkWithDefault(mobile, "NA");
        String UMPN = checkWithDefault(mobile, "NA");
        String ICCID = checkWithDefault(DeviceInfoHelper.getIccid(context), "NA");
        String OSV = checkWithDefault(DeviceInfoHelper.getOSVersion(), "NA");
        String IMSI = checkWithDefault(DeviceInfoHelper.getImsi(context), "NA");
        String APVersion = checkWithDefault(DeviceInfoHelper.getAppVersion(context), "NA");

        String format = "MA;IIP=NA;IPORT=NA;LIP=%s;MAC=%s;IMEI=%s;RMPN=%s;UMPN=%s;ICCID=%s;OSV=%s;IMSI=%s@QCTAPP;%s";
        String opStation = String.format(Locale.getDefault(), format, LIP, MAC, IMEI, RMPN, UMPN, ICCID, OSV, IMSI, APVersion);
        return opStation;
    }

    /**
     * TextUtils.isEmpty treats null and the empty string alike, so both give the default, while a
     * blank string such as a single space is kept.
     */
    public static String checkWithDefault(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
