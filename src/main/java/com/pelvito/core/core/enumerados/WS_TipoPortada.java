/*
 * Converts the integer code of the cover type to a constant and back, using a linear scan.
 */
package com.pelvito.core.core.enumerados;

public enum WS_TipoPortada {
    TIPO_PORTADA_LISTADO(0),
    TIPO_PORTADA_WEBVIEW(1);

    private final int value;

    WS_TipoPortada(int value){
        this.value = value;
    }

    public static WS_TipoPortada fromValue(int value) {
        for (WS_TipoPortada item : WS_TipoPortada.values()) {
            if (item.value == value) {
                return item;
            }
        }
        // An unknown code resolves to TIPO_PORTADA_LISTADO, so fromValue never returns null.
        return TIPO_PORTADA_LISTADO;
    }

    public int getValue() {
        return value;
    }
}
