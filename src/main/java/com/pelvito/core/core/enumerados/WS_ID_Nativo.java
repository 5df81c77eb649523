/*
 * Native features that a menu entry can open, numbered 0 to 6. fromValue returns NINGUNO, not
 * null, for any number it does not know.
 */
package com.pelvito.core.core.enumerados;

public enum WS_ID_Nativo {
        NINGUNO (0),
        FIRMA_MOBILE_SERVICES (1),
        HOT_CHANGE_MUNICIPY (2),
        CONFIG_CHANGE_MUNICIPY (3),
        CAMARA_QR (4),
        TRANSACTIONS_FIMO (5),
        CHAT_SERVICE (6);

    private final int value;


    private WS_ID_Nativo(int value){
        this.value = value;
    }

    public static WS_ID_Nativo fromValue(int value) {
        WS_ID_Nativo[] items = WS_ID_Nativo.values();
        for (WS_ID_Nativo item : items) {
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
