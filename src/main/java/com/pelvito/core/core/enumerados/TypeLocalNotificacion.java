/*
 * Local notification types identified by a string rather than a number. fromValue finds a type by
 * exact, case-sensitive string equality.
 */
package com.pelvito.core.core.enumerados;

public enum TypeLocalNotificacion {
    TYPE_LOCAL_NOTIFICATION_NONE (""),
    TYPE_LOCAL_NOTIFICATION_MESSAGE ("message"),
    TYPE_LOCAL_NOTIFICATION_MESSAGE_PLUS ("messagePlus"),
    TYPE_LOCAL_NOTIFICATION_MESSAGE_CHAT_SERVICE ("messageChatService");

    private String value;

    private TypeLocalNotificacion(String value){
        this.value = value;
    }

    public static TypeLocalNotificacion fromValue(String value) {
        TypeLocalNotificacion[] items = TypeLocalNotificacion.values();
        for (TypeLocalNotificacion item : items) {
            // A null argument makes equals false for every type, so the method returns NONE.
            if (item.value.equals(value)) {
                return item;
            }
        }
        // An unknown string such as "Message" with a capital letter also maps to NONE, the type
        // whose value is the empty string.
        return TYPE_LOCAL_NOTIFICATION_NONE;
    }

    public String getValue() {
        return value;
    }
}
