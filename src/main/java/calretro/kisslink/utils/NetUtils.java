/*
 * Two network checks: whether the phone has a connected active network, and whether a dotted-quad
 * string is a usable netmask.
 */
package calretro.kisslink.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
    /** True when the phone has a connected network. */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the phone counts as offline rather than failing.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when mask is a dotted-quad netmask of contiguous ones (not 0.0.0.0 or 255.255.255.255). */
    public static boolean checkMask(String mask) {
        if (mask == null) {
            return false;
        }
        String[] parts = mask.trim().split("\\.");
        if (parts.length != 4) {
            return false;
        }
        long value = 0;
        try {
            for (int i = 0; i < 4; i++) {
                int octet = Integer.parseInt(parts[i]);
                if (octet < 0 || octet > 255) {
                    return false;
                }
                value = (value << 8) | octet;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        long hosts = ~value & 0xFFFFFFFFL;
        return value != 0 && hosts != 0 && (hosts & (hosts + 1)) == 0;
    }
}
