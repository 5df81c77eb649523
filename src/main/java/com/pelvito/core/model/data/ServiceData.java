/*
 * Holds one record's ids, order, display strings, a long update value and three int codes. Two of
 * those codes, type and idNat, default to values taken from enum constants. getEnumType,
 * getEnumIdNativo and getTypeSecurityItemMenu each turn a stored int back into its enum through
 * fromValue on every call, so the raw ints written by setters are the only stored state. Unlike
 * MenuData, the full constructor takes regType as well.
 */
package com.pelvito.core.model.data;

import com.pelvito.core.core.enumerados.WS_TipoNativoServicio;
import com.pelvito.core.core.enumerados.WS_TipoSecurity;
import com.pelvito.core.core.enumerados.WS_TipoServicio;

public class ServiceData {

    private int idMun;

    private int idCat;

    private int idServ;

    private int order;

    private int security;

    private int type;

    private String icon;

    private String url;

    private long dateUpdate;

    private int regType;

    private int idNat; // representa a WS_TipoNativoServicio

    private String plus;

    /**
     * Unlike the other fields, type and idNat default to the codes of enum constants rather than
     * 0, so a default instance already carries those codes. regType starts at 0 here, not -1 as in
     * MenuData's no-arg constructor.
     */
    public ServiceData() {
        idMun = 0;
        idCat = 0;
        idServ = 0;
        order = 0;
        security = 0; // representa a WS_TipoSecurity
        type = WS_TipoServicio.TIPO_SERVICIO_URL.getValue();
        icon = "";
        url = "";
        dateUpdate = 0;
        regType = 0;
        idNat = WS_TipoNativoServicio.TIPO_NATIVO_SIN_SELECCIONAR.getValue(); // WS_TipoNativoServicio
        plus = "";
    }

    /**
     * Sets all twelve fields from its arguments with no checks. The ints are stored raw and are
     * only interpreted when one of the enum getters runs, and null strings stay null.
     */
    public ServiceData(int idMun, int idCat, int idServ, int order, int security, int type, String icon,
            String url, long dateUpdate, int regType, int idNat, String plus) {
        this.idMun = idMun;
        this.idCat = idCat;
        this.idServ = idServ;
        this.order = order;
        this.security = security;
        this.type = type;
        this.icon = icon;
        this.url = url;
        this.dateUpdate = dateUpdate;
        this.regType = regType;
        this.idNat = idNat;
        this.plus = plus;
    }

    public long getDateUpdate() {
        return dateUpdate;
    }

    /**
     * Reads idNat each time, so after setIdNat(x) it returns WS_TipoNativoServicio.fromValue(x).
     */
    public WS_TipoNativoServicio getEnumIdNativo() {
        return WS_TipoNativoServicio.fromValue(idNat);
    }

    public WS_TipoServicio getEnumType() {
        return WS_TipoServicio.fromValue(type);
    }

    public String getIcon() {
        return icon;
    }

    public int getIdCat() {
        return idCat;
    }

    public int getIdMun() {
        return idMun;
    }

    public int getIdNat() {
        return idNat;
    }

    public int getIdServ() {
        return idServ;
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
     * Performs the same conversion as MenuData's method of this name, applied to this record's
     * security code.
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

    public void setIdCat(int idCat) {
        this.idCat = idCat;
    }

    public void setIdMun(int idMun) {
        this.idMun = idMun;
    }

    public void setIdNat(int idNat) {
        this.idNat = idNat;
    }

    public void setIdServ(int idServ) {
        this.idServ = idServ;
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
