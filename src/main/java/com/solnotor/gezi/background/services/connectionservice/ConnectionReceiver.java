package com.solnotor.gezi.background.services.connectionservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solnotor.gezi.GeziApplicationLike;

/**
 * Watches the network connection and hands each change, as the active NetworkInfo (null when
 * there is none), to the registered listener.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    public interface ConnectionListener {
        void onConnectionChanged(NetworkInfo networkInfo);
    }

    private static ConnectionReceiver receiver;
    private final ConnectionListener listener;

    private ConnectionReceiver(ConnectionListener listener) {
        this.listener = listener;
    }

    public static synchronized void register(ConnectionListener listener) {
        Context context = GeziApplicationLike.getAppContext();
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = new ConnectionReceiver(listener);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        listener.onConnectionChanged(manager.getActiveNetworkInfo());
    }
}
