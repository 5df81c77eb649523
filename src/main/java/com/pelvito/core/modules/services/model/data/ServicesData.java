/*
 * Holds one service entry as plain mutable fields: integer codes for its security, type and native
 * kind, plus strings for title, icon, description, URL and an extra text. The integer codes are
 * stored raw and are turned into WS_TipoSecurity, WS_TipoServicio and WS_TipoNativoServicio values
 * only when the getEnum methods are called. An object starts from either the no-argument
 * constructor, which fills in defaults, or the full constructor, and its setters can then change
 * it field by field.
 */
package com.pelvito.core.modules.services.model.data;

import com.pelvito.core.core.enumerados.WS_TipoNativoServicio;
import com.pelvito.core.core.enumerados.WS_TipoSecurity;
import com.pelvito.core.core.enumerados.WS_TipoServicio;

public class ServicesData {

    //region - Params

    private int servicesId;
    private String servicesTitle;
    private String servicesIcon;
    private String servicesDescription;
    private String servicesUrl;
    /**
     * Security level kept as its raw integer code, which getEnumSecurity maps through
     * WS_TipoSecurity.fromValue.
     */
    private int servicesSecurity;
    private int servicesLoaded;

    /**
     * The type and native codes follow the same raw-integer pattern, and getEnumType and
     * getEnumIdNat read them back as enums.
     */
    private int servicesType;
    private int servicesIdNat;
    private String servicesPlus;

    //endregion

    //region - Constructores

    public ServicesData() {
        // Strings start as empty text rather than null, so the string getters of a default object
        // return "" until a setter changes them.
        this.servicesId = 0;
        this.servicesTitle = "";
        this.servicesIcon = "";
        this.servicesDescription = "";
        this.servicesUrl = "";
        this.servicesSecurity = 0;
        this.servicesLoaded = 0;

        // The type defaults to the code of TIPO_SERVICIO_URL and the native code to that of
        // TIPO_NATIVO_SIN_SELECCIONAR. Both come from the enums' getValue, so the defaults follow
        // whatever those return.
        this.servicesType =     WS_TipoServicio.TIPO_SERVICIO_URL.getValue()  ;
        this.servicesIdNat =    WS_TipoNativoServicio.TIPO_NATIVO_SIN_SELECCIONAR.getValue();
        this.servicesPlus =     "";
    }

    /**
     * Copies each argument as given, with no checks, so a null string passed here stays null,
     * unlike the empty-text defaults of the no-argument constructor.
     */
    public ServicesData(int servicesId, String servicesTitle, String servicesIcon, String servicesDescription, String servicesUrl, int servicesSecurity, int servicesLoaded, int servicesType,int servicesIdNat, String servicesPlus) {
        this.servicesId = servicesId;
        this.servicesTitle = servicesTitle;
        this.servicesIcon = servicesIcon;
        this.servicesDescription = servicesDescription;
        this.servicesUrl = servicesUrl;
        this.servicesSecurity = servicesSecurity;
        this.servicesLoaded = servicesLoaded;

        this.servicesType =     servicesType    ;
        this.servicesIdNat =    servicesIdNat ;
        this.servicesPlus =     servicesPlus;
    }

    //endregion

    //region - getter

    public  WS_TipoNativoServicio   getEnumIdNat   (){   return WS_TipoNativoServicio.fromValue ( this.servicesIdNat   ); }

    /**
     * No enum is cached: each call converts the current integer, so a value set by
     * setServicesSecurity is seen on the next call.
     */
    public  WS_TipoSecurity getEnumSecurity (){   return WS_TipoSecurity.fromValue ( this.servicesSecurity ); }

    public  WS_TipoServicio getEnumType     (){   return WS_TipoServicio.fromValue   ( this.servicesType     ); }


    public String getServicesDescription() {
        return servicesDescription;
    }

    public String getServicesIcon() {
        return servicesIcon;
    }

    public int getServicesId() {
        return servicesId;
    }

    public int getServicesIdNat() {
        return servicesIdNat;
    }

    public int getServicesLoaded() {
        return servicesLoaded;
    }

    public String getServicesPlus() {
        return servicesPlus;
    }

    public int getServicesSecurity() {
        return servicesSecurity;
    }

    public String getServicesTitle() {
        return servicesTitle;
    }

    public int getServicesType() {
        return servicesType;
    }

    public String getServicesUrl() {
        return servicesUrl;
    }
    //endregion

    //region - Setter

    public void setServicesDescription(String servicesDescription) {
        this.servicesDescription = servicesDescription;
    }

    public void setServicesIcon(String servicesIcon) {
        this.servicesIcon = servicesIcon;
    }

    public void setServicesId(int servicesId) {
        this.servicesId = servicesId;
    }

    public void setServicesIdNat(int servicesIdNat) {
        this.servicesIdNat = servicesIdNat;
    }

    public void setServicesLoaded(int servicesLoaded) {
        this.servicesLoaded = servicesLoaded;
    }

    public void setServicesPlus(String servicesPlus) {
        this.servicesPlus = servicesPlus;
    }

    public void setServicesSecurity(int servicesSecurity) {
        this.servicesSecurity = servicesSecurity;
    }

    public void setServicesTitle(String servicesTitle) {
        this.servicesTitle = servicesTitle;
    }

    public void setServicesType(int servicesType) {
        this.servicesType = servicesType;
    }

    public void setServicesUrl(String servicesUrl) {
        this.servicesUrl = servicesUrl;
    }

    //endregion

}
