/*
 * Checks under Robolectric that data saved through the plugin bridge and a trade login come back
 * merged from UserInfoPlugin.getUserInfo, and that RsaUtil output decrypts with the matching
 * private key. The first test drives one CordovaHost through two exec calls and a direct write
 * with CTUserInfoSPHelper, and reads the JSON after each. The second generates a fresh 1024-bit
 * pair on each run.
 */
package com.renvoza.pro.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.renvoza.app.CordovaHost;
import com.renvoza.userinfo.CTUserInfoSPHelper;
import com.renvoza.userinfo.security.RsaUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class UserInfoPluginTest {

    @Test
    public void savedTokensAndTradeLoginReachGetUserInfo() throws Exception {
        CordovaHost host = new CordovaHost();
        // The Cordova argument string is a JSON array whose first element carries the mobile
        // number and both tokens.
        host.exec("UserInfoPlugin", "saveUserInfo",
                "[{\"mobile\":\"13800000000\",\"refreshtoken\":\"r-1\",\"accesstoken\":\"a-1\"}]");
        JSONObject info = UserInfoPlugin.getUserInfo(host.activity);
        assertEquals("13800000000", info.getString(UserInfoPlugin.KEY_MOBILE));
        assertEquals("r-1", info.getString(UserInfoPlugin.REFRESH_TOKEN));
        assertEquals("a-1", info.getString(UserInfoPlugin.ACCESS_TOKEN));
        String opStation = info.getString(UserInfoPlugin.KEY_OPSTATION);
        // RMPN and UMPN must both carry the saved mobile number. LIP and the part before @QCTAPP
        // are matched with .* because they vary by device. The dots in 1.0.0 are escaped so they
        // match only literal dots. opStation is the message, so a failure shows the actual value.
        assertTrue(opStation, opStation.matches("MA;IIP=NA;IPORT=NA;LIP=.*;RMPN=13800000000;UMPN=13800000000;.*@QCTAPP;1\\.0\\.0"));

        // The password goes in as clear text, and the assertions below expect the account back
        // verbatim and the password changed.
        host.exec("CTTradePostPlugin", "tradeLogin", "[{\"account\":\"100200\",\"password\":\"pw\"}]");
        new CTUserInfoSPHelper(host.activity).setValue("mobile", "13900000000"); // a saveUserInfo within a second is throttled
        info = UserInfoPlugin.getUserInfo(host.activity);
        assertEquals("13900000000", info.getString(UserInfoPlugin.KEY_MOBILE));
        assertEquals(opStation, info.getString(UserInfoPlugin.KEY_OPSTATION)); // made once, then reused
        assertEquals("100200", info.getString(UserInfoPlugin.KEY_FUNDACCOUNT));
        String pwd = info.getString(UserInfoPlugin.KEY_FUNDACCOUNTPWD);
        assertNotEquals("pw", pwd);
        assertEquals(128, Base64.decode(pwd, Base64.DEFAULT).length); // one block of the 1024-bit key
    }

    @Test
    public void rsaUtilOutputDecryptsWithThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);

        // The non-ASCII ä checks the text is encoded as UTF-8, since decoding the decrypted bytes
        // with UTF-8 must give it back unchanged.
        String encrypted = RsaUtil.encryptByPublicKey("pässword", publicKey);
        // The assertion passes only if RsaUtil pads the same way as this PKCS#1 decrypting cipher.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("pässword", new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8"));
    }
}
