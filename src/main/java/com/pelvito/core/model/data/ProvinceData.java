package com.pelvito.core.model.data;

/**
 * A row of the province table: one province name in one language. regType is the server's
 * WS_RegTipoProvincia code, set only when the list comes as an update.
 */
public class ProvinceData {
    private int id;
    private String name;
    private String lang;
    private int regType;

    public ProvinceData() {
        id = 0;
        name = "";
        lang = "";
        regType = 0;
    }

    public int getId() {
        return id;
    }

    public String getLang() {
        return lang;
    }

    public String getName() {
        return name;
    }

    public int getRegType() {
        return regType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegType(int regType) {
        this.regType = regType;
    }
}
