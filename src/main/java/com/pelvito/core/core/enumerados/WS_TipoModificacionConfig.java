/*
 * Kinds of configuration change. Having no explicit values, each one is identified by its ordinal,
 * which follows declaration order.
 */
package com.pelvito.core.core.enumerados;

public enum WS_TipoModificacionConfig {
    MUNICIPIO,
    IDIOMA,
    ALERTAS
}
