/*
 * Holds two ints and five strings. Three of the strings are date_ values kept as text, not as the
 * long that MenuData and ServiceData use for their update value. There is only a no-arg
 * constructor, so callers fill every field through setters.
 */
package com.pelvito.core.model.data;

public class StartMunicipyData {

    private int ID;

    private int MunID;

    private String date_menu;

    private String date_cats;

    private String date_serv;

    private String version;

    private String build;

    /**
     * Every string starts as "", so date_menu, date_cats, date_serv, version and build read as
     * empty rather than null until set.
     */
    public StartMunicipyData() {
        ID = 0;
        MunID = 0;
        date_menu = "";
        date_cats = "";
        date_serv = "";
        version = "";
        build = "";
    }

    public String getBuild() {
        return build;
    }

    public String getDate_cats() {
        return date_cats;
    }

    public String getDate_menu() {
        return date_menu;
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

    public String getVersion() {
        return version;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setDate_cats(String date_cats) {
        this.date_cats = date_cats;
    }

    public void setDate_menu(String date_menu) {
        this.date_menu = date_menu;
    }

    public void setDate_serv(String date_serv) {
        this.date_serv = date_serv;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public void setMunID(int munID) {
        MunID = munID;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
