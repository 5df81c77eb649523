/*
 * Converts integer codes of the plus option to constants and back, using a linear scan over
 * values().
 */
package com.pelvito.core.core.enumerados;

public enum WS_TipoPlusServicio {
    TIPO_PLUS_NINGUNO(0),
    TIPO_PLUS_CAMARA_QR(1),
    TIPO_PLUS_CONTACTOS(2);

    private final int value;

    WS_TipoPlusServicio(int value){
        this.value = value;
    }

    public static WS_TipoPlusServicio fromValue(int value) {
        for (WS_TipoPlusServicio item : WS_TipoPlusServicio.values()) {
            if (item.value == value) {
                return item;
            }
        }
        // Any unmatched code, such as 7 or -1, falls back to TIPO_PLUS_NINGUNO, so fromValue never
        // returns null.
        return TIPO_PLUS_NINGUNO;
    }

    public int getValue() {
        return value;
    }
}
