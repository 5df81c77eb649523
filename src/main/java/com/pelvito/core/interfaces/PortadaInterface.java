/*
 * Single callback that reports a boolean result for a portada update, together with an exception
 * that may be passed with it.
 */
package com.pelvito.core.interfaces;

public interface PortadaInterface {
    void updatePortada(boolean bResult, Exception e);
}
