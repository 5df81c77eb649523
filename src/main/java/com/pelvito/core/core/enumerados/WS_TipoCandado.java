/*
 * Lock icon state: closed is 0, open is 1, hidden is 2. An unknown number hides the lock.
 */
package com.pelvito.core.core.enumerados;

public enum WS_TipoCandado {
    TIPO_CANDADO_CERRRADO (0),
    TIPO_CANDADO_ABIERTO (1),
    TIPO_CANDADO_OCULTO (2);

    private final int value;

    private WS_TipoCandado(int value){
        this.value = value;
    }

    public static WS_TipoCandado fromValue(int value) {
        WS_TipoCandado[] items = WS_TipoCandado.values();
        for (WS_TipoCandado item : items) {
            if (item.value == value) {
                return item;
            }
        }
        return TIPO_CANDADO_OCULTO;
    }

    public int getValue() {
        return value;
    }
}
