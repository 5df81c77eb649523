package com.pelvito.core.core.enumerados;

/**
 * Identity document type used at login, from 0 to 3. An unknown number maps to DOCUMENT_TYPE_NONE.
 */
public enum WS_DocumentTypeLogin {
    DOCUMENT_TYPE_NONE (0),
    DOCUMENT_TYPE_NIF (1),
    DOCUMENT_TYPE_NIE (2),
    DOCUMENT_TYPE_PASSPORT (3);

    private final int value;

    private WS_DocumentTypeLogin(int value){
        this.value = value;
    }

    public static WS_DocumentTypeLogin fromValue(int value) {
        WS_DocumentTypeLogin[] items = WS_DocumentTypeLogin.values();
        for (WS_DocumentTypeLogin item : items) {
            if (item.value == value) {
                return item;
            }
        }
        return DOCUMENT_TYPE_NONE;
    }

    public int getValue() {
        return value;
    }
}
