/*
 * Where the hot municipality change is shown, from 0 for hidden to 3 for the top button only.
 * Unknown numbers return null, so callers must check for it.
 */
package com.pelvito.core.core.enumerados;

public enum WS_TipoHotChange {
    TIPO_HOT_CHANGE_OCULTO (0),
    TIPO_HOT_CHANGE_VISIBLE (1),
    TIPO_HOT_CHANGE_VISIBLE_SOLO_EN_MENU (2),
    TIPO_HOT_CHANGE_VISIBLE_SOLO_EN_BOTON_SUPERIOR (3);

    private final int value;
    private WS_TipoHotChange(int val){
        this.value = val;
    }

    public static WS_TipoHotChange fromValue(int value) {
        WS_TipoHotChange[] items = WS_TipoHotChange.values();
        for (WS_TipoHotChange item : items) {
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
