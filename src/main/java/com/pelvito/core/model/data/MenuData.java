/*
 * Holds one entry's ids, order, display strings, an update value kept as a long, and an int
 * security code that getTypeSecurityItemMenu converts to WS_TipoSecurity. It is a mutable bean,
 * filled either by the no-arg constructor plus setters or by the nine-argument constructor.
 * Neither constructor sets idNativo.
 */
package com.pelvito.core.model.data;

import com.pelvito.core.core.enumerados.WS_TipoSecurity;

public class MenuData {

    // atributos para cada nombre respetando mayusculas.

    private int idNativo;

    private int idMun;

    private int idMenu;

    private int order;

    private int type;

    private String icon;

    private String url;

    private long dateUpdate;

    private int regType;

    private int security; // representa a WS_TipoSecurity

    private String plus;

    /**
     * regType starts at -1 here, while the nine-argument constructor leaves it at Java's default
     * of 0. So the two constructors give different regType values for otherwise equal data.
     */
    public MenuData() {
        idMun = 0;
        idMenu = 0;
        order = 0;
        type = 0;
        icon = "";
        url = "";
        dateUpdate = 0;
        regType = -1;
        security = 0;
        plus = "";
    }

    /**
     * Takes every field except idNativo and regType. Strings are stored as given, so a null
     * argument stays null instead of becoming "".
     */
    public MenuData(int idMun, int idMenu, int order, int type, String icon, String url, long dateUpdate, int security, String plus) {
        this.idMun = idMun;
        this.idMenu = idMenu;
        this.order = order;
        this.type = type;
        this.icon = icon;
        this.url = url;
        this.dateUpdate = dateUpdate;
        this.security = security;
        this.plus = plus;
    }

    public long getDateUpdate() {
        return dateUpdate;
    }

    public String getIcon() {
        return icon;
    }

    public int getIdMenu() {
        return idMenu;
    }

    public int getIdMun() {
        return idMun;
    }

    public int getIdNativo() {
        return idNativo;
    }

    public int getOrder() {
        return order;
    }

    public String getPlus() {
        return plus;
    }

    public int getRegType() {
        return regType;
    }

    public int getSecurity() {
        return security;
    }

    public int getType() {
        return type;
    }

    /**
     * Converts security on each call rather than storing the enum, so a setSecurity takes effect
     * on the next call.
     */
    public WS_TipoSecurity getTypeSecurityItemMenu() {
        return WS_TipoSecurity.fromValue(security);
    }

    public String getUrl() {
        return url;
    }

    public void setDateUpdate(long dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIdMenu(int idMenu) {
        this.idMenu = idMenu;
    }

    public void setIdMun(int idMun) {
        this.idMun = idMun;
    }

    public void setIdNativo(int idNativo) {
        this.idNativo = idNativo;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPlus(String plus) {
        this.plus = plus;
    }

    public void setRegType(int regType) {
        this.regType = regType;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
