/*
 * Checks the coordinates the cover WebView receives once its page has loaded. cover installs the
 * app and idles the looper to get the cover view. Each test sets the location permissions before
 * ending the page load. Each assertion reads the javascript:appINI URL loaded into the page, which
 * holds the installation's app id, the latitude and the longitude.
 */
package com.pelvito.core.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.pelvito.core.AppTest;
import com.pelvito.core.MainActivity;
import com.pelvito.core.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's location as the web cover's appINI call gets it once the cover page has loaded.
 */
public class LocationTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theCoverGetsTheDeviceLocation() throws Exception {
        WebView cover = cover();
        // Permission is granted before the load ends, so the location request made when the page
        // finishes can succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        pageLoaded(cover);

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(41.9);
        location.setLongitude(1.1);
        // The fix is delivered after the load. Idling the looper lets its callback run and load
        // appINI before the URL is read.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("javascript:appINI(" + HelpersDataBase.getInstance().getInstallation().getIdApp() + ",41.9,1.1)", shadowOf(cover).getLastLoadedUrl());
    }

    @Test
    public void aRefusedPermissionGivesZeroZero() throws Exception {
        WebView cover = cover();
        // With both fine and coarse location denied, appINI still goes out, with 0.0 for both
        // coordinates.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        pageLoaded(cover);

        assertEquals("javascript:appINI(" + HelpersDataBase.getInstance().getInstallation().getIdApp() + ",0.0,0.0)", shadowOf(cover).getLastLoadedUrl());
    }

    private static WebView cover() {
        MainActivity main = install("Valle Norte", "Santa Eulalia", "Castellano");
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.webview_portada);
    }
}
