/*
 * Carries an integer ID, a token string, an integer MunID and two untyped lists, each read and
 * written through plain getters and setters. The constructor starts both numbers at 0, the token
 * at "" and both lists empty. The list accessors hand back and store the caller's reference rather
 * than a copy.
 */
package com.pelvito.core.model.response;

import java.util.ArrayList;

public class CityHallsResponse {
    private int ID;
    private String TOKEN;
    private int MunID;
    private ArrayList<Object> MunLst;
    private ArrayList<Object> ProLst;

    public CityHallsResponse() {
        ID = 0;
        TOKEN = "";
        MunID = 0;
        MunLst = new ArrayList<Object>();
        ProLst = new ArrayList<Object>();
    }

    public int getID() {
        return ID;
    }

    public int getMunID() {
        return MunID;
    }

    public ArrayList<Object> getMunLst() {
        return MunLst;
    }

    public ArrayList<Object> getProLst() {
        return ProLst;
    }

    public String getTOKEN() {
        return TOKEN;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    /**
     * The parameter differs from the field only in case, so the plain assignment needs no this
     * prefix.
     */
    public void setMunID(int munID) {
        MunID = munID;
    }

    public void setMunLst(ArrayList<Object> munLst) {
        MunLst = munLst;
    }

    public void setProLst(ArrayList<Object> proLst) {
        ProLst = proLst;
    }

    public void setTOKEN(String TOKEN) {
        this.TOKEN = TOKEN;
    }
}
