/*
 * Callback pair that a listener implements to be told when something moves to the foreground or
 * the background.
 */
package com.pelvito.core.interfaces;

public interface ForegroundListener {
    void onBecameForeground();
    void onBecameBackground();
}
