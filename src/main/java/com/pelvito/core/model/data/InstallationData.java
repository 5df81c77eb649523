/*
 * State of the app installation: app id, municipality id, language, alerts URL, token, an
 * ESTADO_INSTALACION status and a crypto key. __SIN_INSTALACION__ (-1) marks ids that are not yet
 * assigned. existsIdApp tests only idApp against this value. The crypto key is never set through a
 * constructor, only through setCryptoKey.
 */
package com.pelvito.core.model.data;

import com.pelvito.core.core.helpers.ESTADO_INSTALACION;

public class InstallationData {
    private int idApp;
    private int idMun;
    private String lang;
    private String urlAlerts;
    private String token;
    private ESTADO_INSTALACION statusInstallation;
    private String cryptoKey;

    /**
     * Sentinel for an id that has not been assigned; the no-argument constructor uses it for both
     * idApp and idMun.
     */
    public static final int __SIN_INSTALACION__ = -1;

    /**
     * Empty installation: both ids are set to the sentinel, the status is __NINGUNO__, and all
     * strings are "".
     */
    public InstallationData() {
        this.idApp = __SIN_INSTALACION__;
        this.idMun = __SIN_INSTALACION__;
        this.lang = "";
        this.urlAlerts = "";
        this.token = "";
        this.statusInstallation = ESTADO_INSTALACION.__NINGUNO__;
        this.cryptoKey = "";
    }

    /**
     * Sets everything except cryptoKey, which starts as "" here as well.
     */
    public InstallationData(int idApp, int idMun, String lang, String urlAlerts, String token, ESTADO_INSTALACION statusInstallation) {
        this.idApp = idApp;
        this.idMun = idMun;
        this.lang = lang;
        this.urlAlerts = urlAlerts;
        this.token = token;
        this.statusInstallation = statusInstallation;
        this.cryptoKey = "";
    }

    /**
     * True for any idApp other than -1, including 0; idMun is not checked, so a record can have an
     * app id while idMun is still -1.
     */
    public boolean existsIdApp (){
        return (idApp != __SIN_INSTALACION__);
    }

    public String getCryptoKey() {
        return cryptoKey;
    }

    public int getIdApp() {
        return idApp;
    }

    public int getIdMun() {
        return idMun;
    }

    public String getLang() {
        return lang;
    }

    public ESTADO_INSTALACION getStatusInstallation() {
        return statusInstallation;
    }

    public String getToken() {
        return token;
    }

    public String getUrlAlerts() {
        return urlAlerts;
    }

    /**
     * The only way to fill cryptoKey once the object has been built.
     */
    public void setCryptoKey(String cryptoKey) {
        this.cryptoKey = cryptoKey;
    }

    public void setIdApp(int idApp) {
        this.idApp = idApp;
    }

    public void setIdMun(int idMun) {
        this.idMun = idMun;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setStatusInstallation(ESTADO_INSTALACION statusInstallation) {
        this.statusInstallation = statusInstallation;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUrlAlerts(String urlAlerts) {
        this.urlAlerts = urlAlerts;
    }
}
