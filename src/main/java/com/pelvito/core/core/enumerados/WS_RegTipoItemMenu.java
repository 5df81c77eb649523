package com.pelvito.core.core.enumerados;

/**
 * Change marker for a menu item record, with values 1 to 3. fromValue returns null for any other
 * number, so callers must check it before a switch.
 */
public enum WS_RegTipoItemMenu {
    REG_TIPO_ITEM_MENU_NUEVO (1),
    REG_TIPO_ITEM_MENU_MODIFICADO (2),
    REG_TIPO_ITEM_MENU_ELIMINADO (3);

    private final int value;
    private WS_RegTipoItemMenu(int value)
    {
        this.value = value;
    }

    public static WS_RegTipoItemMenu fromValue(int value) {
        WS_RegTipoItemMenu[] items = WS_RegTipoItemMenu.values();
        for (WS_RegTipoItemMenu item : items) {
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
