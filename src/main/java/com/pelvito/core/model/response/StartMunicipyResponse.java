/*
 * Holds one response as mutable properties: status, code, message, an integer Ver and thirteen
 * untyped lists. Its field names repeat those of InitializationConfigResponse apart from urlnoti
 * and noti, and it adds MunLst, ProLst and Ver, whose names match CityHallsResponse's two lists.
 * The constructor gives the strings "", both ints 0 and every list a new empty ArrayList. Every
 * list getter and setter passes the same reference through with no copying.
 */
package com.pelvito.core.model.response;

import java.util.ArrayList;

public class StartMunicipyResponse {
    private String status;
    private int code;
    private String msg;
    private ArrayList<Object> params;
    /**
     * Capitalised field names are kept as they stand; the setters for MunLst, ProLst and Ver
     * assign them without this, because the parameters use different case.
     */
    private ArrayList<Object> MunLst;
    private ArrayList<Object> ProLst;
    private ArrayList<Object> menu;
    private ArrayList<Object> menu_items;
    private ArrayList<Object> categories;
    private ArrayList<Object> cat_items;
    private ArrayList<Object> services;
    private ArrayList<Object> serv_items;
    /**
     * Ver starts at 0 and is a plain int, so the getter cannot tell a value that was never set
     * from an explicit 0.
     */
    private int Ver;
    private ArrayList<Object> custom;
    private ArrayList<Object> login;
    private ArrayList<Object> portada;

    /**
     * A fresh empty list for each section means callers can add to any list right after
     * construction without creating it first.
     */
    public StartMunicipyResponse() {
        status = "";
        code = 0;
        msg = "";
        params = new ArrayList<Object>();
        MunLst = new ArrayList<Object>();
        ProLst = new ArrayList<Object>();
        menu = new ArrayList<Object>();
        menu_items = new ArrayList<Object>();
        categories = new ArrayList<Object>();
        cat_items = new ArrayList<Object>();
        services = new ArrayList<Object>();
        serv_items = new ArrayList<Object>();
        Ver = 0;
        custom = new ArrayList<Object>();
        login = new ArrayList<Object>();
        portada = new ArrayList<Object>();
    }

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
     * Returns the stored list itself, so edits through it change this response.
     */
    public ArrayList<Object> getMunLst() {
        return MunLst;
    }

    public ArrayList<Object> getParams() {
        return params;
    }

    public ArrayList<Object> getPortada() {
        return portada;
    }

    /**
     * Same as the other list getters: no copy is made.
     */
    public ArrayList<Object> getProLst() {
        return ProLst;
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

    /**
     * Reads back exactly what setVer last stored, or 0 when setVer was never called.
     */
    public int getVer() {
        return Ver;
    }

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

    /**
     * Stores the caller's list by reference; null is accepted and would then come back from
     * getMunLst.
     */
    public void setMunLst(ArrayList<Object> munLst) {
        MunLst = munLst;
    }

    public void setParams(ArrayList<Object> params) {
        this.params = params;
    }

    public void setPortada(ArrayList<Object> portada) {
        this.portada = portada;
    }

    public void setProLst(ArrayList<Object> proLst) {
        ProLst = proLst;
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
     * The parameter name differs from the field only in case, so no this prefix is needed.
     */
    public void setVer(int ver) {
        Ver = ver;
    }
}
