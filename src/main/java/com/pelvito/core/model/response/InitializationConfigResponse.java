/*
 * Holds one response as mutable properties: status, code and message, a notification URL string
 * and integer, and ten untyped lists. Beside those ten lists it carries urlnoti and noti. Seven of
 * the lists share their names with ChangeCityHallResponse, while menu, menu_items and params are
 * also found in StartMunicipyResponse. The constructor gives every string "", every int 0 and
 * every list a new empty ArrayList, so nothing reads as null until a setter stores null.
 */
package com.pelvito.core.model.response;

import java.util.ArrayList;

public class InitializationConfigResponse {
    private String status;
    private int code;
    private String msg;
    /**
     * Starts as "" rather than null, so an unset URL can be recognised with isEmpty without a null
     * check.
     */
    private String urlnoti;
    /**
     * Starts at 0, the same value an explicit set of 0 would give, so the getter alone cannot tell
     * the two apart.
     */
    private int noti;
    private ArrayList<Object> params;
    private ArrayList<Object> menu;
    private ArrayList<Object> menu_items;
    private ArrayList<Object> categories;
    private ArrayList<Object> cat_items;
    private ArrayList<Object> services;
    private ArrayList<Object> serv_items;
    private ArrayList<Object> custom;
    private ArrayList<Object> login;
    private ArrayList<Object> portada;

    /**
     * Each list gets its own new instance, so filling one section through its getter never touches
     * another section.
     */
    public InitializationConfigResponse() {
        status = "";
        code = 0;
        msg = "";
        urlnoti = "";
        noti = 0;
        params = new ArrayList<Object>();
        menu = new ArrayList<Object>();
        menu_items = new ArrayList<Object>();
        categories = new ArrayList<Object>();
        cat_items = new ArrayList<Object>();
        services = new ArrayList<Object>();
        serv_items = new ArrayList<Object>();
        custom = new ArrayList<Object>();
        login = new ArrayList<Object>();
        portada = new ArrayList<Object>();
    }

    /**
     * Like every list getter here, this returns the live field, so a caller that mutates the
     * result mutates this response.
     */
    public ArrayList<Object> getCat_items() {
        return cat_items;
    }

    public ArrayList<Object> getCategories() {
        return categories;
    }

    public int getCode() {
        return code;
    }

    public ArrayList<Object> getCustom() {
        return custom;
    }

    public ArrayList<Object> getLogin() {
        return login;
    }

    /**
     * menu and menu_items are stored and returned as two independent lists; nothing in this class
     * links their entries.
     */
    public ArrayList<Object> getMenu() {
        return menu;
    }

    public ArrayList<Object> getMenu_items() {
        return menu_items;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Plain int, so an absent value cannot be told apart from 0.
     */
    public int getNoti() {
        return noti;
    }

    public ArrayList<Object> getParams() {
        return params;
    }

    public ArrayList<Object> getPortada() {
        return portada;
    }

    public ArrayList<Object> getServ_items() {
        return serv_items;
    }

    public ArrayList<Object> getServices() {
        return services;
    }

    public String getStatus() {
        return status;
    }

    public String getUrlnoti() {
        return urlnoti;
    }

    /**
     * Replaces the whole list by reference; a null argument is stored and later returned as null.
     */
    public void setCat_items(ArrayList<Object> cat_items) {
        this.cat_items = cat_items;
    }

    public void setCategories(ArrayList<Object> categories) {
        this.categories = categories;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCustom(ArrayList<Object> custom) {
        this.custom = custom;
    }

    public void setLogin(ArrayList<Object> login) {
        this.login = login;
    }

    public void setMenu(ArrayList<Object> menu) {
        this.menu = menu;
    }

    public void setMenu_items(ArrayList<Object> menu_items) {
        this.menu_items = menu_items;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNoti(int noti) {
        this.noti = noti;
    }

    public void setParams(ArrayList<Object> params) {
        this.params = params;
    }

    public void setPortada(ArrayList<Object> portada) {
        this.portada = portada;
    }

    public void setServ_items(ArrayList<Object> serv_items) {
        this.serv_items = serv_items;
    }

    public void setServices(ArrayList<Object> services) {
        this.services = services;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Accepts null, which would undo the non-null default the constructor set.
     */
    public void setUrlnoti(String urlnoti) {
        this.urlnoti = urlnoti;
    }
}
