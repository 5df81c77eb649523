/*
 * Login screen variants: with or without text, and whether credentials are saved. Values run from
 * 0 to 2.
 */
package com.pelvito.core.core.enumerados;

public enum TypeGuiIdentification {
    WITHOUT_TEXT_WITH_SAVE_CREDENTIALS (0),
    WITH_TEXT_WITH_SAVE_CREDENTIALS (1),
    WITH_TEXT_WITHOUT_SAVE_CREDENTIALS (2);

    private final int value;

    private TypeGuiIdentification (int value){
        this.value = value;
    }

    public static TypeGuiIdentification fromValue(int value) {
        TypeGuiIdentification[] items = TypeGuiIdentification.values();
        for (TypeGuiIdentification item : items) {
            if (item.value == value) {
                return item;
            }
        }
        // Any number outside 0 to 2 is treated as the variant without text that saves credentials.
        return WITHOUT_TEXT_WITH_SAVE_CREDENTIALS;
    }

    public int getValue() {
        return value;
    }
}
