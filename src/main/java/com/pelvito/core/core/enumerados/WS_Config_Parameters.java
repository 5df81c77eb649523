/*
 * Selects which configuration call is made, with ints from -1 to 3. An unknown number maps to
 * WS_BASE_CONFIG_PARAMETER, whose value is -1.
 */
package com.pelvito.core.core.enumerados;

public enum WS_Config_Parameters {
    WS_BASE_CONFIG_PARAMETER (-1),
    WS_INITIALIZATION_CONFIG_PARAMETER (0),
    WS_START_CONFIG_PARAMETER (1),
    WS_CONFIG_CONFIG_PARAMETER (2),
    WS_MUNICHANGE_CONFIG_PARAMETER (3);

    private final int value;

    private WS_Config_Parameters(int val){
        this.value = val;
    }

    public static WS_Config_Parameters fromValue(int value) {
        WS_Config_Parameters[] items = WS_Config_Parameters.values();
        for (WS_Config_Parameters item : items) {
            if (item.value == value) {
                return item;
            }
        }
        return WS_BASE_CONFIG_PARAMETER;
    }

    public int getValue() {
        return value;
    }
}
