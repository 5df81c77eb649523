/*
 * Credential mode with two values. Any number other than 1 falls back to
 * TIPO_CREDENCIAL_EXCLUSIVA.
 */
package com.pelvito.core.core.enumerados;

public enum WS_TipoCredenciales {
    TIPO_CREDENCIAL_EXCLUSIVA (0),
    TIPO_CREDENCIAL_EN_CONFIANZA (1);

    private final int value;

    private WS_TipoCredenciales(int value){
        this.value = value;
    }

    public static WS_TipoCredenciales fromValue(int value) {
        WS_TipoCredenciales[] items = WS_TipoCredenciales.values();
        for (WS_TipoCredenciales item : items) {
            if (item.value == value) {
                return item;
            }
        }
        return TIPO_CREDENCIAL_EXCLUSIVA;
    }

    public int getValue() {
        return value;
    }
}
