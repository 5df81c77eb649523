/*
 * Holds eleven values, two ints and nine strings, in a mutable bean with one getter and one setter
 * per field and no other logic. It is filled in one of two ways: the no-arg constructor starts
 * every field at 0 or "" and setters fill it in afterwards, or the eleven-argument constructor
 * sets all fields at once.
 */
package com.pelvito.core.model.data;

public class InstallationPostData {

    private int ID;

    private int MunID;

    private String Lng;

    private String Noti;

    private String appID;

    private String appType;

    private String DispoType;

    private String Dispo;

    private String OS;

    private String OSVER;

    private String Screen;

    /**
     * Strings start as "" rather than null, so a default instance's getters can be used straight
     * away, for example getOS().length() gives 0 before any setter runs.
     */
    public InstallationPostData() {
        ID = 0;
        MunID = 0;
        Lng = "";
        Noti = "";
        appID = "";
        appType = "";
        DispoType = "";
        Dispo = "";
        OS = "";
        OSVER = "";
        Screen = "";
    }

    /**
     * Stores each argument as given with no checks, so a null argument stays null. ID, appID,
     * appType, OS and OSVER need this. because their parameter has the same name and would
     * otherwise assign to itself. MunID, Lng, Noti, DispoType, Dispo and Screen differ from their
     * parameter only by case, and Java names are case-sensitive, so a plain assignment reaches the
     * field.
     */
    public InstallationPostData(int ID, int munID, String lng, String noti,
            String appID, String appType, String dispoType, String dispo,
            String OS, String OSVER, String screen) {
        this.ID = ID;
        MunID = munID;
        Lng = lng;
        Noti = noti;
        this.appID = appID;
        this.appType = appType;
        DispoType = dispoType;
        Dispo = dispo;
        this.OS = OS;
        this.OSVER = OSVER;
        Screen = screen;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppType() {
        return appType;
    }

    public String getDispo() {
        return Dispo;
    }

    public String getDispoType() {
        return DispoType;
    }

    public int getID() {
        return ID;
    }

    public String getLng() {
        return Lng;
    }

    public int getMunID() {
        return MunID;
    }

    public String getNoti() {
        return Noti;
    }

    public String getOS() {
        return OS;
    }

    public String getOSVER() {
        return OSVER;
    }

    public String getScreen() {
        return Screen;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setDispo(String dispo) {
        Dispo = dispo;
    }

    public void setDispoType(String dispoType) {
        DispoType = dispoType;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public void setLng(String lng) {
        Lng = lng;
    }

    public void setMunID(int munID) {
        MunID = munID;
    }

    public void setNoti(String noti) {
        Noti = noti;
    }

    public void setOS(String oS) {
        OS = oS;
    }

    public void setOSVER(String oSVER) {
        OSVER = oSVER;
    }

    public void setScreen(String screen) {
        Screen = screen;
    }
}
