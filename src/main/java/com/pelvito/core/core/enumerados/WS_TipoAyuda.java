/*
 * Help screen action. An unknown number maps to TIPO_AYUDA_VISUALIZAR, not NONE, so 0 gives NONE
 * while 7 gives VISUALIZAR.
 */
package com.pelvito.core.core.enumerados;

public enum WS_TipoAyuda {
    TIPO_AYUDA_NONE (0),
    TIPO_AYUDA_VISUALIZAR (1),
    TIPO_AYUDA_RESETEAR_ (2);

    private final int value;

    private WS_TipoAyuda(int value){
        this.value = value;
    }

    public static WS_TipoAyuda fromValue(int value) {
        WS_TipoAyuda[] items = WS_TipoAyuda.values();
        for (WS_TipoAyuda item : items) {
            if (item.value == value) {
                return item;
            }
        }
        return TIPO_AYUDA_VISUALIZAR;
    }

    public int getValue() {
        return value;
    }
}
