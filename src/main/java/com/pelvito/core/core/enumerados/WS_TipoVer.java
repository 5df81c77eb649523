/*
 * Maps the integer code of the version check result to a constant and back, using a linear scan.
 */
package com.pelvito.core.core.enumerados;

public enum WS_TipoVer {
    TIPO_VER_OK(0),
    TIPO_VER_UNUSED(1),
    TIPO_VER_NEW_UPDATE(2);

    private final int value;

    WS_TipoVer(int value){
        this.value = value;
    }

    public static WS_TipoVer fromValue(int value) {
        for (WS_TipoVer item : WS_TipoVer.values()) {
            if (item.value == value) {
                return item;
            }
        }
        // An unmatched code, including 1's neighbours such as 3, resolves to TIPO_VER_OK, never
        // null.
        return TIPO_VER_OK;
    }

    public int getValue() {
        return value;
    }
}
