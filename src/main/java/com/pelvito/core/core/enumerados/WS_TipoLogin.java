/*
 * Login methods numbered 1 to 6, with no 0. Any unknown number, 0 included, falls back to user and
 * password login, whose value is 3.
 */
package com.pelvito.core.core.enumerados;

public enum WS_TipoLogin {
    TIPO_LOGIN_CON_HUELLA (1),
    TIPO_INFORMAR_SOBRE_HUELLA (2),
    TIPO_LOGIN_CON_USR_PWD (3),

    TIPO_LOGIN_CON_IDENTIDAD_SDK_1 (4),
    TIPO_LOGIN_CON_IDENTIDAD_SDK_2 (5),
    TIPO_LOGIN_CON_PADRON (6);

    private final int value;
    private WS_TipoLogin(int val){
        this.value = val;
    }

    public static WS_TipoLogin fromValue(int value) {
        WS_TipoLogin[] items = WS_TipoLogin.values();
        for (WS_TipoLogin item : items) {
            if (item.value == value) {
                return item;
            }
        }
        return TIPO_LOGIN_CON_USR_PWD;
    }

    public int getValue() {
        return value;
    }
}
