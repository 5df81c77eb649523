/*
 * Plain data record for one category under a municipality (idMun, idCat), with a sort order, an
 * icon string, an update timestamp stored as a long, and a regType integer. It holds no logic
 * beyond getters and setters.
 */
package com.pelvito.core.model.data;

public class CategoryData {
    private int idMun;
    private int idCat;
    private int order;
    private String icon;
    private long dateUpdate;
    private int  regType;

    /**
     * Stores the values as given, with no validation, so a null icon stays null.
     */
    public CategoryData(int idMun, int idCat, int order, String icon,long dateUpdate, int regType) {
        this.idMun = idMun;
        this.idCat = idCat;
        this.order = order;
        this.icon = icon;
        this.dateUpdate = dateUpdate;
        this.regType = regType;
    }

    /**
     * Default record: all numbers are 0 and icon is the empty string, so getIcon never returns
     * null for a record built this way.
     */
    public CategoryData() {
        this.idMun = 0;
        this.idCat = 0;
        this.order = 0;
        this.icon = "";
        this.dateUpdate = 0;
        this.regType = 0;
    }

    public long getDateUpdate() {
        return dateUpdate;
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

    public int getOrder() {
        return order;
    }

    public int getRegType() {
        return regType;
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

    public void setOrder(int order) {
        this.order = order;
    }

    public void setRegType(int regType) {
        this.regType = regType;
    }
}
