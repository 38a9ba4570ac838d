package cn.evnenex.cameraboardlib.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetUtils {
    /**
     * The phone's Wi-Fi address as dotted text.
     */
    public static String getIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return intToIp(wm.getConnectionInfo().getIpAddress());
    }

    /**
     * Android keeps IPv4 addresses as little-endian ints: the lowest byte is the first number.
     */
    static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
