package vn.brivinia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device network details read from the interfaces; failures give an empty answer, never an
 * exception.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean hasIP(String iface) {
        return !TextUtils.isEmpty(getIPAddress(iface, true));
    }

    public static boolean isConnectedInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * First non-loopback address of iface, IPv4 or IPv6 as asked; "" when there is none.
     */
    public static String getIPAddress(String iface, boolean useIPv4) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(iface);
            if (ni == null)
                return "";
            for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                if (addr.isLoopbackAddress())
                    continue;
                String host = addr.getHostAddress();
                boolean isIPv4 = host.indexOf(':') < 0;
                if (useIPv4 && isIPv4)
                    return host;
                if (!useIPv4 && !isIPv4) {
                    int zone = host.indexOf('%');
                    return (zone < 0 ? host : host.substring(0, zone)).toUpperCase();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Hardware address of iface as "AA:BB:CC:DD:EE:FF"; "" when unknown.
     */
    public static String getMACAddress(String iface) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(iface);
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null)
                return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0)
                    sb.append(':');
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception ignored) {
            return "";
        }
    }
}
