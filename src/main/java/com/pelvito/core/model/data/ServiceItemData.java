/*
 * Pairs an idServ with title, description and lng strings in a mutable bean that has one getter
 * and one setter for each field.
 */
package com.pelvito.core.model.data;

public class ServiceItemData {

    private int idServ;

    private String title;

    private String description;

    private String lng;

    /**
     * Starts every string at "" and idServ at 0, so the getters return non-null values until a
     * setter passes null. The four-argument constructor stores its arguments unchecked, so a null
     * argument also stays null.
     */
    public ServiceItemData() {
        idServ = 0;
        title = "";
        description = "";
        lng = "";
    }

    public ServiceItemData(int idServ, String title, String description, String lng) {
        this.idServ = idServ;
        this.title = title;
        this.description = description;
        this.lng = lng;
    }

    public String getDescription() {
        return description;
    }

    public int getIdServ() {
        return idServ;
    }

    public String getLng() {
        return lng;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIdServ(int idServ) {
        this.idServ = idServ;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
