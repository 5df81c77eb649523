/*
 * Callback that reports the connection state as a single boolean.
 */
package com.pelvito.core.interfaces;

public interface UpdateConnectionInterface {
    void updateConnection(boolean isConnected);
}
