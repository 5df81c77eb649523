package com.pelvito.core.core.helpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.pelvito.core.AppTest;
import com.pelvito.core.MainActivity;

import org.junit.Test;

/** Sync on leaving and returning, through the lifecycle observer AppApplication registers. */
public class LifeCycleSyncTest extends AppTest {

    /** Notifications turned off on the device while the app was away: the backend's alerts go off on return. */
    @Test
    public void returningAfterTheDeviceTurnedNotificationsOffSendsAlertsOff() {
        MainActivity main = installAndRefresh("Valle Norte", "Villanueva del Río", "Castellano");
        assertTrue(HelpersNotifications.getInstance().getAlertasActivadasInAlbantaBackend());
        leaveAndReturn(main, () -> shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false));
        waitFor(() -> !HelpersNotifications.getInstance().getAlertasActivadasInAlbantaBackend());
    }

    @Test
    public void theSyncThreadOfEachReturnEnds() {
        MainActivity main = installAndRefresh("Valle Norte", "Villanueva del Río", "Castellano");
        leaveAndReturn(main, () -> { });
        leaveAndReturn(main, () -> { });
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("handlerThread")));
    }
}
