/*
 * Result codes from the web service, kept as plain int constants so a raw code can be compared
 * directly. Zero means success, the two negative values sit apart from the server error codes, and
 * 99 is an invalid token.
 */
package com.pelvito.core.core.enumerados;

public class WS_Code {
    public static final int WS_CODE_OK = 0;
    public static final int WS_CODE_ERROR_COMUNICACION = -1;
    public static final int WS_CODE_ERROR_CRYPTO_KEY = -2;

    public static final int WS_CODE_ERROR_INSTALACION_NO_DISPONIBLE = 10;
    public static final int WS_CODE_ERROR_PARAMETROS = 11;
    public static final int WS_CODE_ERROR_ID_NO_VALIDO = 12;
    public static final int WS_CODIGO_ERROR_ID_BLOQUEADO_O_MUNICIPIO_NO_VALIDO = 13;

    public static final int WS_CODE_ERROR_JSON_INVALIDO = 20;
    public static final int WS_CODE_ERROR_IDENTIFICADORES_INVALIDOS = 21;
    public static final int WS_CODE_ERROR_IDENTIDAD_DUPLICADA = 50;
    /**
     * This 18 sits among codes in the 20s. The values are not in declaration order, so they cannot
     * be read as ranges.
     */
    public static final int WS_CODE_NADA_QUE_ACTUALIZAR = 18;

    public static final int WS_CODE_ERROR_LOGIN = 40;
    public static final int WS_CODE_ERROR_LOGIN_REJECT_SDK__ = 41;
    public static final int WS_ERROR_INVALID_TOKEN = 99; //TOKEN inválido
}
