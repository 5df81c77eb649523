/*
 * Configuration record holding an ID, MunID, a language string and a Noti value. Noti is kept as a
 * String here, and the class has only accessors.
 */
package com.pelvito.core.model.data;

public class ConfigData {

    private int ID;
    private int MunID;
    private String Lng;
    private String Noti;

    /**
     * This is the only constructor, so every field must be supplied; none of them default to empty
     * values.
     */
    public ConfigData(int ID, int munID, String lng, String noti) {
        this.ID = ID;
        this.MunID = munID;
        this.Lng = lng;
        this.Noti = noti;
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

    public void setID(int ID) {
        this.ID = ID;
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
}
