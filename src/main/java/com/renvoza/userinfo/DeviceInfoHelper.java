/*
 * Static lookups of network, SIM, device and app values, each reading its system service or the
 * network interfaces afresh on every call. The lookups that can fail wrap themselves in a catch,
 * so a missing permission or service ends in the empty string instead of an exception reaching the
 * caller.
 */
package com.renvoza.userinfo;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device values for the opStation. Each returns "" where the device does not give the value
 * (no network, no SIM, no permission) and never throws.
 */
public final class DeviceInfoHelper {

    private DeviceInfoHelper() {
    }

    /** The first IPv4 address that is not a loopback. */
    public static String getIpAddress(Context context) {
        try {
            // getNetworkInterfaces returns null when the device has no interfaces;
            // Collections.list then throws, the catch logs it and the method answers "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMacAddress(Context context) {
        try {
            // The Wi-Fi service comes from the application context; if it is missing, the next
            // line throws NullPointerException, which gives "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            // Without the phone-state permission these telephony reads throw SecurityException,
            // which the catch turns into "".
            return telephony(context).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIccid(Context context) {
        try {
            return telephony(context).getSimSerialNumber();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            // versionName is the display name from the app's build, not the numeric version code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
