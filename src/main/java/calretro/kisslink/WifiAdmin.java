package calretro.kisslink;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * The phone's Wi-Fi connection, over WifiManager.
 */
public class WifiAdmin {
    private Context mContext;
    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /** The current connection, or null when Wi-Fi is off or not connected. */
    public WifiInfo getWifiInfo() {
        if (mWifiManager == null || !mWifiManager.isWifiEnabled()) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi == null || !wifi.isConnected()) {
            return null;
        }
        return mWifiManager.getConnectionInfo();
    }

    /** SSID without quotes; null when not connected or the SSID is unknown (hidden). */
    public String getSSID() {
        WifiInfo info = getWifiInfo();
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid == null || ssid.length() == 0 || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return null;
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** BSSID in lower case, or null when not connected. */
    public String getBSSID() {
        WifiInfo info = getWifiInfo();
        if (info == null || info.getBSSID() == null) {
            return null;
        }
        return info.getBSSID().toLowerCase();
    }

    public boolean getHiddenSSID() {
        WifiInfo info = getWifiInfo();
        return info != null && info.getHiddenSSID();
    }

    public int getNetworkId() {
        WifiInfo info = getWifiInfo();
        return info == null ? -1 : info.getNetworkId();
    }

    public List<WifiConfiguration> getConfiguration() {
        return mWifiManager.getConfiguredNetworks();
    }

    /** The saved network with this id (as getNetworkId gives), or null when there is none. */
    public WifiConfiguration getConfiguration(int networkId) {
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).networkId == networkId) {
                return list.get(i);
            }
        }
        return null;
    }

    /** This phone's Wi-Fi MAC in lower-case colon form (as main.phone_id). */
    public String getMacAddress() {
        WifiInfo info = mWifiManager == null ? null : mWifiManager.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        if (mac != null && !mac.equals("02:00:00:00:00:00")) {
            return mac.toLowerCase();
        }
        mac = "";
        try {
            Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
            while (nifs != null && nifs.hasMoreElements()) {
                NetworkInterface nif = nifs.nextElement();
                byte[] mac_b = nif.getHardwareAddress();
                if (mac_b != null && nif.getDisplayName().contains("wlan")) {
                    for (int i = 0; i < mac_b.length; i++) {
                        mac += (i == 0 ? "" : ":") + String.format("%02x", mac_b[i] & 0xFF);
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return mac;
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /** Disables the network netId and disconnects from it. */
    public void disableWifi(int netId) {
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    /** Adds (or updates) the network and connects to it. */
    public boolean addNetwork(WifiConfiguration wc) {
        int netId = mWifiManager.addNetwork(wc);
        return mWifiManager.enableNetwork(netId, true);
    }
}
