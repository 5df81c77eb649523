/*
 * Holds one response as plain mutable properties: a status string, an integer code, a message and
 * eight lists of untyped objects. The no-argument constructor sets both strings to "", the code to
 * 0 and every list to a new empty ArrayList. A fresh instance therefore returns no null from any
 * getter until a setter stores one.
 */
package com.pelvito.core.model.response;

import java.util.ArrayList;

public class ChangeCityHallResponse {
    private String status;
    private int code;
    private String msg;
    /**
     * Elements are typed only as Object, so a reader must cast each entry to the shape it expects.
     */
    private ArrayList<Object> params;
    private ArrayList<Object> categories;
    private ArrayList<Object> cat_items;
    private ArrayList<Object> services;
    private ArrayList<Object> serv_items;
    private ArrayList<Object> custom;
    private ArrayList<Object> login;
    private ArrayList<Object> portada;

    /**
     * An empty list here lets callers iterate a section that was never set without checking for
     * null first.
     */
    public ChangeCityHallResponse() {
        status = "";
        code = 0;
        msg = "";
        params = new ArrayList<Object>();
        categories = new ArrayList<Object>();
        cat_items = new ArrayList<Object>();
        services = new ArrayList<Object>();
        serv_items = new ArrayList<Object>();
        custom = new ArrayList<Object>();
        login = new ArrayList<Object>();
        portada = new ArrayList<Object>();
    }

    /**
     * The stored list itself is returned, not a copy, so adding to or clearing the result changes
     * this object.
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

    public String getMsg() {
        return msg;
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

    /**
     * The given reference is stored as it is, null included, and later changes the caller makes to
     * that list show through the getter.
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

    public void setMsg(String msg) {
        this.msg = msg;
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
}
