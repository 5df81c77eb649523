/*
 * Callback that reports only an error code and a description for an installation step.
 */
package com.pelvito.core.interfaces;

public interface UpdateInstallationInterface {
    void updateInstallation(int errorCode,
                            String errorDesc);
}
