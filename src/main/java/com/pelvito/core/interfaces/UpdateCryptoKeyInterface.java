/*
 * Callback that returns an error code and description together with a key string named clave.
 */
package com.pelvito.core.interfaces;

public interface UpdateCryptoKeyInterface {
    void updateCryptoKey(int errorCode,
                         String errorDesc,
                         String clave);
}
