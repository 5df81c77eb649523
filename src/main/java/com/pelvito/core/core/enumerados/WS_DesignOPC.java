package com.pelvito.core.core.enumerados;

/**
 * Layout options, from 0 to 3, for one design setting. Any other number gives NINGUNO.
 */
public enum WS_DesignOPC {
    NINGUNO (0),
    ALINEACION_IZQUIERDA (1),
    ALINEACION_CENTRADA (2),
    ALINEACION_2_COLUMNAS (3);

    private final int value;
    private WS_DesignOPC(int value){
        this.value = value;
    }

    public static WS_DesignOPC fromValue(int value) {
        WS_DesignOPC[] items = WS_DesignOPC.values();
        for (WS_DesignOPC item : items) {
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
