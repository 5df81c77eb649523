/*
 * Installation modes carried as ints 0 to 2. fromValue returns null for any other number, so
 * callers must handle null.
 */
package com.pelvito.core.core.enumerados;

public enum MODO_INSTALACION {
    __MODO_INSTALACION_AUTOMATICO__ (0),
    __MODO_INSTALACION_VIA_MUNICIPIO__ (1),
    __MODO_INSTALACION_VIA_CODIGO__ (2);

    private final int value;
    private MODO_INSTALACION(int value){
        this.value = value;
    }

    public static MODO_INSTALACION fromValue(int value) {
        MODO_INSTALACION[] items = MODO_INSTALACION.values();
        for (MODO_INSTALACION item : items) {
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
