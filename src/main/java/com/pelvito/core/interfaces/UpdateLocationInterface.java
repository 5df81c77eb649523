/*
 * Callback that hands an Android Location object to the implementer.
 */
package com.pelvito.core.interfaces;

import android.location.Location;

public interface UpdateLocationInterface {
    void updateLocation(Location location);
}
