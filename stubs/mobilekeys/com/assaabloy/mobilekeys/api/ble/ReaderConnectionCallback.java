// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/** Passes the SDK's reader-connection broadcasts to one registered listener, on the main looper. */
public class ReaderConnectionCallback extends BroadcastReceiver {

    public static final String ACTION_READER_OPENED = "com.assaabloy.mobilekeys.api.ble.READER_OPENED";
    public static final String EXTRA_READER = "reader";
    public static final String EXTRA_OPENING_TYPE = "openingType";

    private final Context context;
    private ReaderConnectionListener listener;

    public ReaderConnectionCallback(Context context) {
        this.context = context;
    }

    public synchronized void registerReceiver(ReaderConnectionListener readerConnectionListener) {
        if (listener == null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_READER_OPENED));
        }
        listener = readerConnectionListener;
    }

    public synchronized void unregisterReceiver() {
        if (listener != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            listener = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ReaderConnectionListener target;
        synchronized (this) {
            target = listener;
        }
        // Only the opened broadcast reaches the listener in this stub, so onReaderConnectionClosed
        // and onReaderConnectionFailed are never called, unlike the SDK, which also reports closed
        // and failed connections.
        if (target != null && ACTION_READER_OPENED.equals(intent.getAction())) {
            target.onReaderConnectionOpened((Reader) intent.getSerializableExtra(EXTRA_READER),
                    (OpeningType) intent.getSerializableExtra(EXTRA_OPENING_TYPE));
        }
    }
}
