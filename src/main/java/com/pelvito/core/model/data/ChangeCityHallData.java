/*
 * Data record pairing an ID and MunID with two date values, date_cats and date_serv, both kept as
 * strings rather than parsed dates. It has only plain accessors and no logic.
 */
package com.pelvito.core.model.data;

public class ChangeCityHallData {

    private int ID;
    private int MunID;
    private String date_cats;
    private String date_serv;

    public ChangeCityHallData(int ID, int munID, String date_cats, String date_serv) {
        this.ID = ID;
        this.MunID = munID;
        this.date_cats = date_cats;
        this.date_serv = date_serv;
    }

    /**
     * Blank record: both ids are 0 and both date strings are "", so callers get empty text rather
     * than null from the getters.
     */
    public ChangeCityHallData() {
        this.ID = 0;
        this.MunID = 0;
        this.date_cats = "";
        this.date_serv = "";
    }

    public String getDate_cats() {
        return date_cats;
    }

    public String getDate_serv() {
        return date_serv;
    }

    public int getID() {
        return ID;
    }

    public int getMunID() {
        return MunID;
    }

    public void setDate_cats(String date_cats) {
        this.date_cats = date_cats;
    }

    public void setDate_serv(String date_serv) {
        this.date_serv = date_serv;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setMunID(int munID) {
        this.MunID = munID;
    }
}
