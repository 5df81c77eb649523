/*
 * Maps each URL check type to a path under the app's server. getUrlFinish joins the server domain
 * from Helpers with that path and lowercases the result, so a loaded page can be compared with it.
 * For example, CHECK_URL_LOGIN gives the domain plus "/app/login" in lower case, and
 * CHECK_URL_FINISH_RED_SOCIAL ends in "/app/finsocialnet". fromValue turns an unknown number into
 * CHECK_URL_FINISH_NONE.
 */
package com.pelvito.core.core.enumerados;

import com.pelvito.core.core.helpers.Helpers;

public enum TypeCheckURL {
    CHECK_URL_FINISH_NONE(0)
    ,CHECK_URL_FINISH_RED_SOCIAL(1)
    ,CHECK_URL_FINISH_RESCUE_PASSWORD(2)
    ,CHECK_URL_FINISH_NEW_REGISTER(3)
    ,CHECK_URL_FINISH_HELP(4)
    ,CHECK_URL_LOGOUT(5)
    ,CHECK_URL_LOGIN(6)
    ;


    private final int value;

    private static final String __URL_FINISH_RED_SOCIAL__ = "/app/FinSocialnet";
    private static final String __URL_FINISH_RESCUE_PASSWORD__ = "/app/FinOlvido";
    private static final String __URL_FINISH_NEW_REGISTER__ = "/app/FinRegistro";
    private static final String __URL_FINISH_HELP__ = "/app/FinAyuda";
    private static final String __URL_LOGOUT__ = "/app/logout";
    private static final String __URL_LOGIN__ = "/app/login";
    /**
     * Used only by checkIfURLCamaraQR and never by getUrlFinish.
     */
    private static final String __URL_CAMARA_QR__ = "/app/CamaraQR";


    private TypeCheckURL(int value){
        this.value = value;
    }

    public static TypeCheckURL fromValue(int value) {
        TypeCheckURL[] items = TypeCheckURL.values();
        for (TypeCheckURL item : items) {
            if (item.value == value) {
                return item;
            }
        }
        // Unknown numbers fall back to NONE rather than null.
        return CHECK_URL_FINISH_NONE;
    }

    public static String getUrlFinish(TypeCheckURL typeCheckURL){
        String urlFinish = null;

        switch (typeCheckURL) {
            case CHECK_URL_FINISH_RED_SOCIAL:
                urlFinish = __URL_FINISH_RED_SOCIAL__;
                break;

            case CHECK_URL_FINISH_RESCUE_PASSWORD:
                urlFinish = __URL_FINISH_RESCUE_PASSWORD__;
                break;

            case CHECK_URL_FINISH_NEW_REGISTER:
                urlFinish = __URL_FINISH_NEW_REGISTER__;
                break;

            case CHECK_URL_FINISH_HELP:
                urlFinish = __URL_FINISH_HELP__;
                break;

            case CHECK_URL_LOGOUT:
                urlFinish = __URL_LOGOUT__;
                break;

            case CHECK_URL_LOGIN:
                urlFinish = __URL_LOGIN__;
                break;

            // NONE, the only type without a path here, leaves the result null.
            default:
                break;
        }

        // The domain and the path are lowercased together, so the returned URL is entirely lower
        // case.
        if (urlFinish != null)
            urlFinish = (Helpers.getInstance().getDomainUrlServer() + urlFinish).toLowerCase();

        return urlFinish;
    }

    /**
     * This check is case-sensitive and does not lowercase, so a URL ending in "/app/camaraqr" does
     * not match.
     */
    public static boolean checkIfURLCamaraQR(String url){
        return url.endsWith(__URL_CAMARA_QR__);
    }

    public int getValue() {
        return value;
    }
}
