/*
 * Change marker for a municipality record: new is 1, modified is 2, deleted is 3. Any other
 * number, including 0, gives null.
 */
package com.pelvito.core.core.enumerados;

public enum WS_RegTipoMunicipio {
    MUNICIPIO_NUEVO (1),
    MUNICIPIO_MODIFICADO (2),
    MUNICIPIO_ELIMINADO (3);

    private final int value;
    private WS_RegTipoMunicipio(int value)
    {
        this.value = value;
    }

    public static WS_RegTipoMunicipio fromValue(int value) {
        WS_RegTipoMunicipio[] items = WS_RegTipoMunicipio.values();
        for (WS_RegTipoMunicipio item : items) {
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
