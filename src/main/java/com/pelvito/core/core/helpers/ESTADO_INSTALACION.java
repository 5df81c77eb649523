/*
 * Lists installation states, each tied to an integer code that getValue exposes and fromValue maps
 * back by scanning values().
 */
package com.pelvito.core.core.helpers;

public enum ESTADO_INSTALACION {
    
	__NINGUNO__(0),
	__INSTALLATION_GET__(1),
	__INSTALLATION_POST__(2),
	__INITIALIZATION_GET__(3),
	__IDENTIFICATION__(4);
	
	/**
	 * The codes are unique, 0 through 4, so the scan finds at most one match.
	 */
	private final int value;
    private ESTADO_INSTALACION(int value) {
        this.value = value;
    }
    
    public static ESTADO_INSTALACION fromValue(int i) {

        for (ESTADO_INSTALACION tipo : ESTADO_INSTALACION.values()) {
            if (tipo.value == i) return tipo;
        }

        // **********************************************************************************************************
        // **************************************** SE NOTIFICA CASO NO CONTEMPLADO *********************************
        // **********************************************************************************************************
        Helpers.getInstance().sendExceptionToCrashlytics(new Exception("Error en método fromValue() de ESTADO_INSTALACION con id: " + i));

        // An unknown code is reported through Helpers and then falls back to this constant, so
        // fromValue(7) yields __INSTALLATION_GET__ instead of null.
        return __INSTALLATION_GET__;
    }

    public int getValue() {
        return value;
    }
}
