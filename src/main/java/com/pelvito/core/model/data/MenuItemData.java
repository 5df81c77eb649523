/*
 * Pairs an idMenu with a title and a lng string in a small mutable bean. The no-arg constructor
 * starts them at 0 and empty strings, and the three-argument constructor stores its arguments as
 * given, null included.
 */
package com.pelvito.core.model.data;

public class MenuItemData {

    // atributos para cada nombre respetando mayusculas.

    private int idMenu;

    private String title;

    private String lng;

    public MenuItemData() {
        idMenu = 0;
        title = "";
        lng = "";
    }

    public MenuItemData(int idMenu, String title, String lng) {
        this.idMenu = idMenu;
        this.title = title;
        this.lng = lng;
    }

    public int getIdMenu() {
        return idMenu;
    }

    public String getLng() {
        return lng;
    }

    public String getTitle() {
        return title;
    }

    public void setIdMenu(int idMenu) {
        this.idMenu = idMenu;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
