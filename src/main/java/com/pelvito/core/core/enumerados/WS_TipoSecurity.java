/*
 * Maps the security level codes 0 to 8 to constants and back; fromValue compares each constant's
 * code in declaration order.
 */
package com.pelvito.core.core.enumerados;

public enum WS_TipoSecurity {
    SECURITY_NO_REQUERIDO(0),
    SECURITY_NIVEL_REQUERIDO_SIN_PIN(1),
    SECURITY_NIVEL_ACREDITADO_SIN_PIN(2),
    SECURITY_NIVEL_CERTIFICADO_SIN_PIN(3),
    SECURITY_NIVEL_REQUERIDO_CON_PIN(4),
    SECURITY_NIVEL_ACREDITADO_CON_PIN(5),
    SECURITY_NIVEL_CERTIFICADO_CON_PIN(6),
    SECURITY_NIVEL_REQUERIDO_CON_IDENTIFICACION(7),
    SECURITY_NIVEL_REQUERIDO_CON_IDENTIFICACION_FORZADA(8);


    private final int value;

    WS_TipoSecurity(int value){
        this.value = value;
    }

    public static WS_TipoSecurity fromValue(int value) {
        for (WS_TipoSecurity item : WS_TipoSecurity.values()) {
            if (item.value == value) {
                return item;
            }
        }
        // A code outside 0 to 8 resolves to SECURITY_NO_REQUERIDO instead of null, so an
        // unexpected value becomes the lowest level rather than failing.
        return SECURITY_NO_REQUERIDO;
    }

    public int getValue() {
        return value;
    }
}
