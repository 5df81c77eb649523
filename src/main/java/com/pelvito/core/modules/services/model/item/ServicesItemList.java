/*
 * Carries one service row for a list, with security, type and native codes kept as raw integers
 * and mapped to enums only when the getEnum methods run. Its fields parallel those of
 * ServicesData, except that subTitle and image sit where ServicesData has description and icon,
 * and there is no URL field. The single constructor needs every field, and each field can later be
 * replaced through its setter.
 */
package com.pelvito.core.modules.services.model.item;

import com.pelvito.core.core.enumerados.WS_TipoNativoServicio;
import com.pelvito.core.core.enumerados.WS_TipoSecurity;
import com.pelvito.core.core.enumerados.WS_TipoServicio;

public class ServicesItemList {

    private int id;
    private String title;
    private String subTitle;
    private String image;
    private int security;
    private int loaded;
    private int type;
    private int idNat;
    private String plus;

    /**
     * Stores the arguments as given, without checks or defaults. Since there is no no-argument
     * constructor, callers must pass all nine values, and string arguments may be null.
     */
    public ServicesItemList(int id, String title, String subTitle, String image, int security, int loaded, int type, int idNat, String plus) {

        this.id =       id;
        this.title =    title;
        this.subTitle = subTitle;
        this.image =    image;
        this.security = security;
        this.loaded =   loaded;
        this.type =     type;
        this.idNat =    idNat;
        this.plus =     plus;
    }

    /**
     * Each enum getter converts the current raw code on every call, so changes made through
     * setIdNat, setSecurity or setType show up at once.
     */
    public  WS_TipoNativoServicio   getEnumIdNat   (){   return WS_TipoNativoServicio.fromValue ( this.idNat     ); }

    public  WS_TipoSecurity         getEnumSecurity (){   return WS_TipoSecurity.fromValue         ( this.security  ); }

    public  WS_TipoServicio         getEnumType       (){   return WS_TipoServicio.fromValue       ( this.type        ); }



    public int getId() {
        return id;
    }

    public int getIdNat() {
        return idNat;
    }

    public String getImage() {
        return image;
    }

    public int getLoaded() {
        return loaded;
    }

    public String getPlus() {
        return plus;
    }

    public int getSecurity() {
        return security;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdNat(int idNat) {
        this.idNat = idNat;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLoaded(int loaded) {
        this.loaded = loaded;
    }

    public void setPlus(String plus) {
        this.plus = plus;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
