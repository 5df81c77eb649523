/*
 * Drawer menu entry for a municipality that stores its type, native id and security level as raw
 * ints, next to text fields and an update timestamp. The typed getters convert those ints on
 * demand through each enum's fromValue, so only the int form is stored and the setters only accept
 * ints.
 */
package com.pelvito.core.model.data;

import com.pelvito.core.core.enumerados.WS_ID_Nativo;
import com.pelvito.core.core.enumerados.WS_TipoItemMenu;
import com.pelvito.core.core.enumerados.WS_TipoSecurity;

public class DrawerData {
    private int idMun;
    private int idMenu;
    private String title;
    private int type;
    private String icon;
    private String url;
    private int idNativo;
    private int security;
    private String plus;
    private long dateUpdate;

    /**
     * Copies every argument as given, with no range or null checks.
     */
    public DrawerData(int idMun,
                      int idMenu,
                      String title,
                      int type,
                      String icon,
                      String url,
                      int idNativo,
                      int security,
                      String plus,
                      long dateUpdate) {
        this.idMun = idMun;
        this.idMenu = idMenu;
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.url = url;
        this.idNativo = idNativo;
        this.security = security;
        this.plus = plus;
        this.dateUpdate = dateUpdate;
    }

    /**
     * Blank entry with all ints at 0, dateUpdate 0 and all strings set to "".
     */
    public DrawerData() {
        this.idMun = 0;
        this.idMenu = 0;
        this.title = "";
        this.type = 0;
        this.icon = "";
        this.url = "";
        this.idNativo = 0;
        this.security = 0;
        this.plus = "";
        this.dateUpdate = 0;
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

    public String getPlus() {
        return plus;
    }

    public int getSecurity() {
        return security;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * Computes the enum again from idNativo on every call, so after setIdNativo(n) it returns
     * WS_ID_Nativo.fromValue(n); the same pattern backs getTypeItemMenu (type) and
     * getTypeSecurityItemMenu (security).
     */
    public WS_ID_Nativo getTypeIdNativo() {
        return WS_ID_Nativo.fromValue(idNativo);
    }

    public WS_TipoItemMenu getTypeItemMenu() {

        return WS_TipoItemMenu.fromValue(type);
    }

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

    /**
     * There are no enum setters, so a value chosen as an enum must be stored through its int
     * value.
     */
    public void setIdNativo(int idNativo) {
        this.idNativo = idNativo;
    }

    public void setPlus(String plus) {
        this.plus = plus;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
