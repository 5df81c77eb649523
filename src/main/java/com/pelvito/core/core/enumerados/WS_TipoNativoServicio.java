/*
 * Maps the integer codes of native service kinds to enum constants and back: fromValue scans
 * values() linearly and getValue returns the code.
 */
package com.pelvito.core.core.enumerados;

public enum WS_TipoNativoServicio {
    TIPO_NATIVO_SIN_SELECCIONAR(0),
    TIPO_NATIVO_IDENTIDAD_FMS(1),
    TIPO_NATIVO_SERVICIO_MULTISELECTOR_EN_CALIENTE(2),
    TIPO_NATIVO_SERVICIO_MULTISELECTOR_EN_CONFIGURACION(3),
    TIPO_NATIVO_CAMARA_QR(4),
    TIPO_NATIVO_TRANSACTIONS_FIMO(5),
    TIPO_NATIVO_CHAT_SERVICE(6);

    private final int value;

    WS_TipoNativoServicio(int value){
        this.value = value;
    }

    public static WS_TipoNativoServicio fromValue(int value) {
        for (WS_TipoNativoServicio item : WS_TipoNativoServicio.values()) {
            if (item.value == value) {
                return item;
            }
        }
        // An unknown code, such as 9, yields null rather than a default, so callers must check the
        // result before switching on it.
        return null;
    }

    public int getValue() {
        return value;
    }
}
