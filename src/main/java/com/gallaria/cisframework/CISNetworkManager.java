/*
 * Classifies the active connection into a CISNetworkStatus and pushes only real changes to the
 * game. The constructor takes a first reading, then registers a default-network callback. Every
 * callback event re-reads the status, and NetworkStatusChange is sent only when the result differs
 * from the stored one. m_lastStatus is the only state, and it is updated before each send.
 */
package com.gallaria.cisframework;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * Reads the status of the active network, and sends NetworkStatusChange whenever the default
 * network changes it.
 */
public class CISNetworkManager {
    private final ConnectivityManager m_connectivityManager;
    private Defines.CISNetworkStatus m_lastStatus;

    public CISNetworkManager(Application application) {
        m_connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The status is read before the callback is registered, so the first event is compared
        // against the state at construction, and an unchanged network sends nothing.
        m_lastStatus = getNetworkStatus();
        m_connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                onNetworkChanged();
            }

            @Override
            public void onLost(Network network) {
                onNetworkChanged();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                onNetworkChanged();
            }
        });
    }

    public Defines.CISNetworkStatus getNetworkStatus() {
        NetworkInfo info = m_connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // No active network, or one that is not yet connected, counts as NotReachable.
            return Defines.CISNetworkStatus.NotReachable;
        }
        // Example: connected mobile data gives CarrierNetwork, Wi-Fi or Ethernet gives
        // LocalAreaNetwork, and any other type, such as a VPN, gives Unknown.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return Defines.CISNetworkStatus.CarrierNetwork;
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return Defines.CISNetworkStatus.LocalAreaNetwork;
            default:
                return Defines.CISNetworkStatus.Unknown;
        }
    }

    private void onNetworkChanged() {
        Defines.CISNetworkStatus status = getNetworkStatus();
        // Example: moving from one Wi-Fi network to another sends nothing, while Wi-Fi to mobile
        // sends CarrierNetwork once.
        if (status != m_lastStatus) {
            m_lastStatus = status;
            CISApplication.nativeImpl.Send_NetworkStatusChange(status);
        }
    }
}
