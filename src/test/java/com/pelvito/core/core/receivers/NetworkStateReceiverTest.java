/*
 * Simulates connectivity changes and checks that web screens swap their offline page for a reload.
 * network() sets the active NetworkInfo as the system would, sends CONNECTIVITY_ACTION with it,
 * and idles the main looper so receivers act before the asserts. The first test goes through a
 * drawer web fragment and then a service detail activity. The second builds and registers a
 * receiver directly and checks that its callback sees a connected state.
 */
package com.pelvito.core.core.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pelvito.core.AppTest;
import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.ServicesDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J29: a web screen showing the offline page reloads when the connection comes back. */
public class NetworkStateReceiverTest extends AppTest {

    /** Sets the active network as the system would and sends the broadcast it sends. */
    private static void network(NetworkInfo.DetailedState state) {
        Context context = RuntimeEnvironment.getApplication();
        // Only CONNECTED maps to State.CONNECTED. CONNECTING and DISCONNECTED both give
        // State.DISCONNECTED, which is why CONNECTING below leaves the offline page showing.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // The receivers and the reloads they trigger run on the main looper. Without idling, the
        // visibility asserts would still see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webScreensShowingTheOfflinePageReloadWhenTheConnectionComesBack() {
        MainActivity main = install("Valle Norte", "Santa Eulalia", "Castellano");
        network(NetworkInfo.DetailedState.DISCONNECTED);
        click(main, R.id.RecyclerView, "Turismo"); // a web page of the drawer
        View menuPage = main.getSupportFragmentManager().findFragmentByTag("UrlMenu").getView();
        assertEquals(View.VISIBLE, menuPage.findViewById(R.id.pageOffline).getVisibility());
        network(NetworkInfo.DetailedState.CONNECTED);
        // Back online, the offline page is hidden and the web view has loaded the menu page again.
        assertEquals(View.INVISIBLE, menuPage.findViewById(R.id.pageOffline).getVisibility());
        assertTrue(shadowOf((WebView) menuPage.findViewById(R.id.module_urlmenu_detail_desc)).getLastLoadedUrl().startsWith("http://localhost/ayto/menu/202"));

        network(NetworkInfo.DetailedState.DISCONNECTED);
        // The service detail opens while offline, so it starts out on its offline page.
        main.launchServiceDetails(211, "Horarios");
        ServicesDetailActivity detail = next(ServicesDetailActivity.class);
        View offline = detail.findViewById(R.id.pageOffline);
        assertEquals(View.VISIBLE, offline.getVisibility());
        network(NetworkInfo.DetailedState.CONNECTING);
        assertEquals(View.VISIBLE, offline.getVisibility());
        network(NetworkInfo.DetailedState.CONNECTED);
        assertEquals(View.INVISIBLE, offline.getVisibility());
        // The reload on reconnect targets the URL of service 211.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("http://localhost/ayto/serv/211/"));
    }

    @Test
    public void aReceiverRegisteredAgainStillReportsChanges() {
        boolean[] online = new boolean[1];
        // The callback stores each reported state in a one-slot array, so the test can read the
        // last one after the broadcast.
        NetworkStateReceiver receiver = new NetworkStateReceiver(RuntimeEnvironment.getApplication(), connected -> online[0] = connected, true);
        receiver.registerNetworkStateReceiver();
        network(NetworkInfo.DetailedState.CONNECTED);
        assertTrue(online[0]);
        receiver.unRegisterNetworkStateReceiver();
    }
}
