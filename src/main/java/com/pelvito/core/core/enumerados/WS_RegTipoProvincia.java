/*
 * Change marker for a province record: new is 1, modified is 2, deleted is 3. Any other number,
 * including 0, gives null.
 */
package com.pelvito.core.core.enumerados;

public enum WS_RegTipoProvincia {
    PROVINCIA_NUEVA (1),
    PROVINCIA_MODIFICADA (2),
    PROVINCIA_ELIMINADA (3);

    private final int value;
    private WS_RegTipoProvincia(int value)
    {
        this.value = value;
    }

    public static WS_RegTipoProvincia fromValue(int value) {
        WS_RegTipoProvincia[] items = WS_RegTipoProvincia.values();
        for (WS_RegTipoProvincia item : items) {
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
