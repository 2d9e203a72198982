/*
 * One process-wide receiver that turns connectivity broadcasts into onConnected or onDisconnected
 * calls on a single SessionListener. register binds it to the application context, and setListener
 * picks who hears it; broadcasts that arrive with no listener are ignored.
 */
package com.zenvivo.recognize.library.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import speech.recognize.listener.SessionListener;

/**
 * 监听网络连接变化，并通知 SessionListener
 */
public class NetworkStatusReceiver extends BroadcastReceiver {

    private static NetworkStatusReceiver instance;

    private SessionListener listener;
    private Context registeredContext;

    public static synchronized NetworkStatusReceiver getInstance() {
        if (instance == null) {
            instance = new NetworkStatusReceiver();
        }
        return instance;
    }

    /**
     * 在应用上下文上注册网络变化广播，同一上下文只注册一次
     */
    public synchronized void register(Context context) {
        Context appContext = context.getApplicationContext();
        // Registering again on the same application context does nothing; a different context
        // first takes the registration off the old one.
        if (appContext == registeredContext) {
            return;
        }
        if (registeredContext != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is no
                // longer registered there, and that is ignored.
                registeredContext.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
                // 已被注销
            }
        }
        appContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registeredContext = appContext;
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once, so a listener change during this call does not affect it.
        SessionListener sessionListener = listener;
        if (sessionListener == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // A missing connectivity service or no active network counts as disconnected; every
        // broadcast calls the listener, so onConnected can arrive twice with no change in between.
        if (info != null && info.isConnected()) {
            sessionListener.onConnected();
        } else {
            sessionListener.onDisconnected();
        }
    }
}
