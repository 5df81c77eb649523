package com.pelvito.core.core.enumerados;

/**
 * Change marker for a category record: new is 1, modified is 2, deleted is 3. Any other number,
 * including 0, gives null.
 */
public enum WS_RegTipoCategoria {
    CATEGORIA_NUEVA (1),
    CATEGORIA_MODIFICADA (2),
    CATEGORIA_ELIMINADA (3);

    private final int value;
    private WS_RegTipoCategoria(int value)
    {
        this.value = value;
    }

    public static WS_RegTipoCategoria fromValue(int value) {
        WS_RegTipoCategoria[] items = WS_RegTipoCategoria.values();
        for (WS_RegTipoCategoria item : items) {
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
