package com.pelvito.core.core.enumerados;

/**
 * Kind of menu item. An unknown number maps to TIPO_ITEM_MENU_CATEGORIAS, whose value is 1, not to
 * the URL kind at 0.
 */
public enum WS_TipoItemMenu {
    TIPO_ITEM_MENU_URL (0),
    TIPO_ITEM_MENU_CATEGORIAS (1),
    TIPO_ITEM_MENU_ALERTAS (2),
    TIPO_ITEM_MENU_CONFIG (3),
    TIPO_ITEM_MENU_NATIVO (4);

    private final int value;

    private WS_TipoItemMenu(int value){
        this.value = value;
    }

    public static WS_TipoItemMenu fromValue(int value) {
        WS_TipoItemMenu[] items = WS_TipoItemMenu.values();
        for (WS_TipoItemMenu item : items) {
            if (item.value == value) {
                return item;
            }
        }
        return TIPO_ITEM_MENU_CATEGORIAS;
    }

    public int getValue() {
        return value;
    }
}
