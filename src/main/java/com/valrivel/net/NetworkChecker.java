/*
 * Reports whether a mobile or Wi-Fi network is connected, through one eagerly created shared
 * instance.
 */
package com.valrivel.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private static NetworkChecker instance = new NetworkChecker();

    public static NetworkChecker getInstance(){
        return instance;
    }

    /**
     * Returns true only when the mobile or Wi-Fi NetworkInfo exists and is connected. Other
     * network types count as unavailable, and any exception, such as from a null context, yields
     * false.
     */
    public boolean isNetworkAvailable(Context context){
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected())) {
                result = true;
            } else {
                result = false;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
