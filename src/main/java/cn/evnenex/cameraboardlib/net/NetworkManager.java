/*
 * Reports whether Wi-Fi is connected, using the Context it was built with and the connectivity
 * service's Wi-Fi network info.
 */
package cn.evnenex.cameraboardlib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {
    private final Context context;

    public NetworkManager(Context context) {
        this.context = context;
    }

    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or missing Wi-Fi info counts as not connected, so the method returns
        // false instead of throwing.
        NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }
}
