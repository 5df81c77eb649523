/*
 * Converts the integer code of the service kind (0 or 1) to a constant and back, using a linear
 * scan.
 */
package com.pelvito.core.core.enumerados;

public enum WS_TipoServicio {
    TIPO_SERVICIO_URL(0),
    TIPO_SERVICIO_NATIVO(1);

    private final int value;

    WS_TipoServicio(int value){
        this.value = value;
    }

    public static WS_TipoServicio fromValue(int value) {
        for (WS_TipoServicio item : WS_TipoServicio.values()) {
            if (item.value == value) {
                return item;
            }
        }
        // Any code other than 0 or 1 returns null, so callers must handle that case themselves.
        return null;
    }

    public int getValue() {
        return value;
    }
}
