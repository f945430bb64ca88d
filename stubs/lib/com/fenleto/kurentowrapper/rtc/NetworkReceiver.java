package com.fenleto.kurentowrapper.rtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

/**
 * Stand-in of the peer wrapper's NetworkReceiver (the real wrapper isn't available here): tells its listener
 * whether the device is online and over which kind of network, once when registered and on every change.
 */
public class NetworkReceiver extends BroadcastReceiver {

    /** Declaration order matters: callers test the ordinals. */
    public enum NetworkType { NONE, UNKNOWN, ETHERNET, WIFI, MOBILE_4G, MOBILE_3G, MOBILE_2G }

    public interface NetworkListener {
        void onNetworkChange(boolean isConnected, NetworkType type, NetworkInfo info);
    }

    public final Context context;
    public NetworkListener listener;

    public NetworkReceiver(Context context) {
        this.context = context;
    }

    /** Starts listening; the current state is reported once, as the sticky connectivity broadcast would. */
    public void register() {
        Intent sticky = context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (sticky == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    report();
                }
            });
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        report();
    }

    private void report() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        boolean connected = info != null && info.isConnected();
        if (listener != null) listener.onNetworkChange(connected, typeOf(info), info);
    }

    static NetworkType typeOf(NetworkInfo info) {
        if (info == null || !info.isConnected()) return NetworkType.NONE;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NetworkType.MOBILE_4G;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetworkType.MOBILE_2G;
                    default:
                        return NetworkType.MOBILE_3G;
                }
            default:
                return NetworkType.UNKNOWN;
        }
    }
}
