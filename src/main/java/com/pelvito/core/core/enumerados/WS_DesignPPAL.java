package com.pelvito.core.core.enumerados;

/**
 * Layout options for the main design, with the same four values as WS_DesignOPC. They are a
 * separate type, so one cannot be passed where the other is expected.
 */
public enum WS_DesignPPAL {
    NINGUNO (0),
    ALINEACION_IZQUIERDA (1),
    ALINEACION_CENTRADA (2),
    ALINEACION_2_COLUMNAS (3)
    ;

    private final int value;

    private WS_DesignPPAL(int value){
        this.value = value;
    }

    public static WS_DesignPPAL fromValue(int value) {
        WS_DesignPPAL[] items = WS_DesignPPAL.values();
        for (WS_DesignPPAL item : items) {
            if (item.value == value) {
                return item;
            }
        }
        return NINGUNO;
    }

    public int getValue() {
        return value;
    }
}
