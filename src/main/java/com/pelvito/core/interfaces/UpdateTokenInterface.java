/*
 * Callback that returns an error code and description together with a token string.
 */
package com.pelvito.core.interfaces;

public interface UpdateTokenInterface {
    void updateToken(int errorCode,
                     String errorDesc,
                     String token);
}
