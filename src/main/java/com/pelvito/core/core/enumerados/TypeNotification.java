/*
 * Notification kind held as an int. Any number other than 1 gives NONE.
 */
package com.pelvito.core.core.enumerados;

public enum TypeNotification {
    TYPE_NOTIFICATION_NONE (0),
    TYPE_NOTIFICATION_LOCAL (1);

    private final int value;

    private TypeNotification(int value){
        this.value = value;
    }

    public static TypeNotification fromValue(int value) {
        TypeNotification[] items = TypeNotification.values();
        for (TypeNotification item : items) {
            if (item.value == value) {
                return item;
            }
        }
        return TYPE_NOTIFICATION_NONE;
    }

    public int getValue() {
        return value;
    }
}
