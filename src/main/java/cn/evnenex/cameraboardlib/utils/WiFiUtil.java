package cn.evnenex.cameraboardlib.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WiFiUtil {
    /**
     * The gateway from the DHCP info, as dotted text.
     */
    public static String getRouterIP(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The gateway int has the same byte order as the phone's address, so intToIp reads it the
        // same way.
        return NetUtils.intToIp(wm.getDhcpInfo().gateway);
    }
}
