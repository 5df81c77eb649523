/*
 * Change marker for a service record: new is 1, modified is 2, deleted is 3. Any other number,
 * including 0, gives null.
 */
package com.pelvito.core.core.enumerados;

public enum WS_RegTipoServicio {
    SERVICIO_NUEVO (1),
    SERVICIO_MODIFICADO (2),
    SERVICIO_ELIMINADO (3);

    private final int value;
    private WS_RegTipoServicio(int value)
    {
        this.value = value;
    }

    public static WS_RegTipoServicio fromValue(int value) {
        WS_RegTipoServicio[] items = WS_RegTipoServicio.values();
        for (WS_RegTipoServicio item : items) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }

}
