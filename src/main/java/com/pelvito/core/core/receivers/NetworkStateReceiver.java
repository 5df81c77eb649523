/*
 * Listens for system connectivity broadcasts and tells one UpdateConnectionInterface whether the
 * active network is connected. The three-argument constructor stores the context and listener and
 * can register straight away. registerNetworkStateReceiver and unRegisterNetworkStateReceiver add
 * and remove this receiver on that stored context, and a flag tracks whether it is currently
 * registered. All three methods are synchronized on the instance, so onReceive never interleaves
 * with a change of registration made from another thread.
 */
package com.pelvito.core.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvito.core.interfaces.UpdateConnectionInterface;

public class NetworkStateReceiver extends BroadcastReceiver {

    private UpdateConnectionInterface updateConnectionInterface = null;
    private Context context = null;

    /**
     * True between a successful registerReceiver call and the next unregister; it is cleared in
     * the finally block even when unregistering throws.
     */
    private boolean receiverRegistrado = false;

    /**
     * Leaves context and listener null, so onReceive reports nothing and
     * registerNetworkStateReceiver does nothing for such an instance.
     */
    public NetworkStateReceiver() {
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {

        // The context tested here is the one the system passes in, not the stored field. Once
        // unRegisterNetworkStateReceiver has nulled the listener, broadcasts are dropped.
        if (intent.getExtras() != null && context != null && updateConnectionInterface != null) {

            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // Both a null active network and any state other than CONNECTED, such as CONNECTING,
            // report false.
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                updateConnectionInterface.updateConnection(true);

            } else {
                updateConnectionInterface.updateConnection(false);
            }
        }
    }

    public synchronized void registerNetworkStateReceiver() {

        if (this.context != null) {
            try {
                // Unregisters before registering again, so the same receiver is never registered
                // twice. The listener is kept, as unregistering clears it.
                if (this.receiverRegistrado == true) {
                    UpdateConnectionInterface listener = updateConnectionInterface;
                    unRegisterNetworkStateReceiver();
                    updateConnectionInterface = listener;
                }

                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                this.context.registerReceiver(this, filter);
                this.receiverRegistrado = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void unRegisterNetworkStateReceiver() {

        try {
            updateConnectionInterface = null;
            this.context.unregisterReceiver(this);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.receiverRegistrado = false;
        }
    }

    public NetworkStateReceiver(Context context, UpdateConnectionInterface updateConnectionInterface, boolean hasRegister) {

        this.updateConnectionInterface = updateConnectionInterface;
        this.context = context;

        if (hasRegister) {
            registerNetworkStateReceiver();
        }
    }
}
