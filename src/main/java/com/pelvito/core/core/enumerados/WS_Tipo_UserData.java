/*
 * Converts the integer code of the user data mode to a constant and back; the codes start at 1,
 * not 0.
 */
package com.pelvito.core.core.enumerados;

public enum WS_Tipo_UserData {
    TIPO_REGISTRO_USERDATA(1),
    TIPO_EDICION_USERDATA(2);

    private final int value;

    WS_Tipo_UserData(int value){
        this.value = value;
    }

    public static WS_Tipo_UserData fromValue(int value) {
        for (WS_Tipo_UserData item : WS_Tipo_UserData.values()) {
            if (item.value == value) {
                return item;
            }
        }
        // A code of 0, or any other unmatched value, resolves to TIPO_REGISTRO_USERDATA, never
        // null.
        return TIPO_REGISTRO_USERDATA;
    }

    public int getValue() {
        return value;
    }
}
