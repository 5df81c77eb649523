package com.pelvito.core.core.enumerados;

/**
 * Where an identification request comes from; the int codes are the stored form.
 */
public enum TypeFromIdentification {
    FROM_NONE (0),
    FROM_INSTALLATION (1), //Viene de instalación
    FROM_MENU (2), //Viene de item de menu
    FROM_SERVICE (3), //Viene de un servicio
    FROM_PUSH_PLUS (4), //Notificación PUSH plus
    FROM_WS_CHANGE_CONFIG (5), //Forzado desde cambio de config por WS
    FROM_WS_CHANGE_HOT_MUNICIPY (6) //Forzado desde cambio de Hot en el municipio
    ,FROM_EMBED_URL(7) //Forzado desde una url incrustada en la web
    ;

    private final int value;

    private TypeFromIdentification(int value){
        this.value = value;
    }

    /**
     * Unknown codes fall back to FROM_NONE, never null.
     */
    public static TypeFromIdentification fromValue(int value) {
        TypeFromIdentification[] items = TypeFromIdentification.values();
        for (TypeFromIdentification item : items) {
            if (item.value == value) {
                return item;
            }
        }
        return FROM_NONE;
    }

    public int getValue() {
        return value;
    }

}
