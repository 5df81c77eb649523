/*
 * Text record for a category in one language: title and description keyed by idCat and the lng
 * string. It matches a CategoryData record through the shared idCat value.
 */
package com.pelvito.core.model.data;

public class CategoryItemData {
    private int idCat;
    private String title;
    private String description;
    private String lng;

    public CategoryItemData(int idCat, String title, String description, String lng) {
        this.idCat = idCat;
        this.title = title;
        this.description = description;
        this.lng = lng;
    }

    /**
     * Empty record with idCat 0 and all three strings set to "", so none of its getters return
     * null until a setter stores null.
     */
    public CategoryItemData() {
        this.idCat = 0;
        this.title = "";
        this.description = "";
        this.lng = "";
    }

    public String getDescription() {
        return description;
    }

    public int getIdCat() {
        return idCat;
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

    public void setIdCat(int idCat) {
        this.idCat = idCat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
