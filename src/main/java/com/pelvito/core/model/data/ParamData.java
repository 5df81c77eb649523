/*
 * Holds one configuration record for an identifier called idMun, and carries it between Android
 * components as a Parcelable. The record mixes int fields read as on/off flags (any nonzero value
 * counts as on), text such as colour strings and addresses, and int codes turned into enum values
 * on demand. The int constructor fills the basic and address fields but leaves the visual fields
 * null until setDefaultCustomGUI runs; setters then overwrite single values. writeToParcel and the
 * Parcel constructor must walk the fields in exactly the same order. A few derived checks combine
 * multiSel, hotChange and selOptions to decide where a change of idMun may be offered.
 */
package com.pelvito.core.model.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvito.core.core.enumerados.WS_TipoAyuda;
import com.pelvito.core.core.enumerados.WS_TipoCandado;
import com.pelvito.core.core.enumerados.WS_TipoCredenciales;
import com.pelvito.core.core.enumerados.WS_TipoHotChange;
import com.pelvito.core.core.enumerados.WS_TipoPortada;
import com.pelvito.core.core.helpers.Helpers;

import java.util.ArrayList;

/**
 * Every field is a plain value, an enum or a String, so the whole state survives a Parcel round
 * trip. Equality is by reference, because equals and hashCode are not overridden.
 */
public class ParamData implements Parcelable {

    //Valor por defecto:
    private static final int __DEFAULT_CON_LINEAS__             = 1;
    /**
     * Shared starting value for the three font fields; setDefaultCustomGUI assigns it to each of
     * them.
     */
    private static final int __DEFAULT_FONT__                   = 1;
    /**
     * Starting value for both designPpal and designOpc in setDefaultCustomGUI.
     */
    private static final int __DEFAULT_DESIGN__                 = 1;
    /**
     * Zero keeps isMenuMuniRedondo false after the defaults are applied.
     */
    private static final int __DEFAULT_LOGO_MENU_REDONDO__      = 0;

    /**
     * Public sentinel of -1, kept apart from the zero-or-positive values that the flag fields here
     * use.
     */
    public  static final int __NAVISOS_NO_VALIDO__              = -1;



    /**
     * Set by the int constructor and written first to the parcel, so it is also the first value
     * read back.
     */
    private int    idMun;
    /**
     * Flag stored as an int; isWithCat reports true for any nonzero value, negatives included.
     */
    private int    withCat;
    private String logo;
    private String color;
    /**
     * Stored as an enum but parceled as its getValue() int, so the Parcel constructor rebuilds it
     * with WS_TipoCandado.fromValue.
     */
    private WS_TipoCandado candado;
    /**
     * Nonzero means on. Both cambioDeMunicipio checks return false straight away while this is 0.
     */
    private int    multiSel;
    /**
     * Parceled as an int like candado. Its value picks which of the two placements in
     * cambioDeMunicipioEnCalienteHabilitado may return true.
     */
    private WS_TipoHotChange hotChange;
    /**
     * Combined with multiSel in cambioDeMunicipioEnConfiguracionHabilitado; both must be nonzero.
     */
    private int    selOptions;
    private int    selProvincias;
    private String imagePortrait;
    private String imageLandscape;


    //CUSTOM APP
    private int    fontTITand;
    private int    fontTXTand;
    private int    fontTAMand;

    // Configuracion visual de la app
    private int    designPpal;
    private int    designOpc;
    private String  menuMuniFondo;
    /**
     * Int flag read through isMenuMuniRedondo; the default of 0 reads as false.
     */
    private int    menuMuniRedondo;
    private String  menuMuniTXT;
    private String  menuMuniTexto;


    /**
     * Colour strings for the menu group. They stay null after the int constructor until
     * setDefaultCustomGUI or the setters fill them in.
     */
    private String menuColorFondo;
    private String menuColorFondoSel;
    private String menuColorTXT;
    private String menuColorTXTSel;
    private String menuColorBadge;
    private String menuColorBadgeTXT;
    /**
     * Flag read through isMenuConLinea. With the default of 1 the line is on, and menuColorLinea
     * is the matching colour string.
     */
    private int    menuConLinea;
    private String menuColorLinea;

    /**
     * The mppal group mirrors the mopc group and adds the two CM strings; both groups get their
     * defaults together in setDefaultCustomGUI.
     */
    private String mppalColorFondoCM;
    private String mppalColorTXTCM;
    private String mppalColorFondo;
    private String mppalColorFondoSel;
    private String mppalColorTIT;
    private String mppalColorTXT;
    private String mppalColorBadge;
    private String mppalColorBadgeTXT;
    private int    mppalConLinea;
    private String mppalColorLinea;

    private String mopcColorFondo;
    private String mopcColorFondoSel;
    private String mopcColorTIT;
    private String mopcColorTXT;
    private String mopcColorBadge;
    private String mopcColorBadgeTXT;
    private int    mopcConLinea;
    private String mopcColorLinea;

    /**
     * The cfg group has no badge colours but has an extra check colour, cfgColorCheck.
     */
    private String cfgColorFondo;
    private String cfgColorCAT;
    private String cfgColorTIT;
    private String cfgColorTXT;
    private int    cfgConLinea;
    private String cfgColorLinea;
    private String cfgColorCheck;

    //Menu de la app
    private String imgPieMenu;
    private String imgLogoIdentidad;

    /**
     * Kept as the raw int so it can be parceled directly; getTypeCredentialsEnum converts it on
     * each call.
     */
    private int tipoCredenciales;
    /**
     * Each identificacion field is an int flag with a matching isIdentification getter that treats
     * nonzero as true.
     */
    private int identificacionUP;
    private int identificacionID;
    private int identificacionRS;
    private int identificacionH;
    private int btnOlvido;
    private int btnRegistro;
    private int login;
    /**
     * Raw code for getAyudaEnum, which calls WS_TipoAyuda.fromValue on every read.
     */
    private int ayuda;
    private int bkUsuario;
    private int identificacionPadron;
    /**
     * Raw code for getTipoPortadaEnum, and the first element of the inner list from
     * getWebPortadaArray.
     */
    private int tipoPortada;


    /**
     * The int constructor sets these addresses to empty strings; the Parcel constructor may set
     * them to null if null was written.
     */
    private String registroURL;
    private String olvidoURL;
    private String redSocURL;
    private String ayudaURL;
    private int btnHelp;
    private String helpURL;
    /**
     * Null means there is no cover data, and getWebPortadaArray then returns null. The int
     * constructor leaves it null.
     */
    private String zipPortada;
    /**
     * Third element of the list from getWebPortadaArray, after being widened to double.
     */
    private int datePortada;

    /**
     * Android needs this public static CREATOR to rebuild instances; createFromParcel hands the
     * parcel to the Parcel constructor.
     */
    public static final Creator<ParamData> CREATOR = new Creator<ParamData>() {
        @Override
        public ParamData createFromParcel(Parcel in) {
            return new ParamData(in);
        }

        @Override
        public ParamData[] newArray(int size) {
            // Only allocates the array; Android fills its slots itself.
            return new ParamData[size];
        }
    };

    /**
     * Returns the same static instance as CREATOR, for callers that go through a method.
     */
    public static Creator<ParamData> getCREATOR() {
        return CREATOR;
    }

    /**
     * Decides whether a change of idMun may be shown, and the answer depends on the placement. For
     * isPrincipal true, hotChange must be VISIBLE or VISIBLE_SOLO_EN_MENU; for false, it must be
     * VISIBLE or VISIBLE_SOLO_EN_BOTON_SUPERIOR. In both cases multiSel must also be nonzero.
     * Example: multiSel 1 with VISIBLE_SOLO_EN_MENU gives true for isPrincipal true and false for
     * isPrincipal false.
     */
    public boolean cambioDeMunicipioEnCalienteHabilitado(boolean isPrincipal){
        if(isPrincipal){
            if(isMultiSel() && (hotChange == WS_TipoHotChange.TIPO_HOT_CHANGE_VISIBLE || hotChange == WS_TipoHotChange.TIPO_HOT_CHANGE_VISIBLE_SOLO_EN_MENU)){
                return true;
            }
        }else{
            // VISIBLE passes in both branches; each SOLO value passes in only one of them.
            if(isMultiSel() && (hotChange == WS_TipoHotChange.TIPO_HOT_CHANGE_VISIBLE || hotChange == WS_TipoHotChange.TIPO_HOT_CHANGE_VISIBLE_SOLO_EN_BOTON_SUPERIOR)){
                return true;
            }
        }

        // Also reached when multiSel is 0, whatever hotChange holds.
        return false;
    }



    /**
     * Starts the flags at 0, the text and address fields at empty strings, and both enums at their
     * OCULTO values. The visual fields, credential ints and cover fields are not touched: strings
     * stay null and ints stay 0, so call setDefaultCustomGUI first if the visual getters must
     * return non-null values.
     */
    public ParamData(int idMun) {
        this.idMun = idMun;
        this.withCat = 0;
        this.logo = "";
        this.color = "";
        // Giving candado and hotChange real values here matters, because writeToParcel calls
        // getValue() on both.
        this.candado = WS_TipoCandado.TIPO_CANDADO_OCULTO;
        this.multiSel = 0;
        this.hotChange = WS_TipoHotChange.TIPO_HOT_CHANGE_OCULTO;
        this.selOptions = 0;
        this.selProvincias = 0;
        this.imagePortrait = "";
        this.imageLandscape = "";
        this.registroURL = "";
        this.olvidoURL = "";
        this.redSocURL = "";
        this.ayudaURL = "";
        this.btnHelp = 0;
        this.helpURL = "";
    }

    /**
     * This object's multiSel and hotChange overwrite the argument's values. This object itself is
     * not modified.
     */
    public void cloneHotMuniChangeParam(ParamData targetParam){
        // These are the only two inputs of cambioDeMunicipioEnCalienteHabilitado besides its
        // argument, so afterwards the target gives the same answer as this object.
        targetParam.multiSel = this.multiSel;
        targetParam.hotChange = this.hotChange;
    }

    /**
     * Wraps the cover data in a list holding one inner list: [tipoPortada, zipPortada,
     * datePortada]. Example: tipoPortada 2 and datePortada 7 give [[2.0, zipPortada, 7.0]]. A null
     * zipPortada makes it return null instead of an empty list.
     */
    public ArrayList<Object> getWebPortadaArray(){
        if(zipPortada!=null) {
            ArrayList<Object> portada = new ArrayList<>();
            // The casts box the numbers as Double, not Integer, so a reader of the list has to
            // cast these entries to Double or Number.
            portada.add((double) tipoPortada);
            portada.add(zipPortada);
            portada.add((double) datePortada);

            // The outer list always holds exactly one element here.
            ArrayList<Object> paramPortada = new ArrayList<>();
            paramPortada.add(portada);
            return paramPortada;
        }
        return null;
    }

    /**
     * Overwrites every font, design, colour, line-flag and menu-image field with fixed defaults.
     * The credential, address, cover and identification fields are left as they are. Calling it
     * after setters undoes any visual values those setters gave.
     */
    public void setDefaultCustomGUI(){
        fontTITand = __DEFAULT_FONT__;
        fontTXTand = __DEFAULT_FONT__;
        fontTAMand = __DEFAULT_FONT__;
        designPpal = __DEFAULT_DESIGN__;
        designOpc = __DEFAULT_DESIGN__;
        menuMuniFondo = "000000";
        menuMuniRedondo = __DEFAULT_LOGO_MENU_REDONDO__;
        menuMuniTXT = "EBEBEB";
        // Set to an empty string, not a colour, so this text field is non-null after the defaults.
        menuMuniTexto = "";
        menuColorFondo = "242424";
        menuColorFondoSel = "525252";
        menuColorTXT = "FFFFFF";
        menuColorTXTSel = "FFFFFF";
        menuColorBadge = "9E07A8";
        menuColorBadgeTXT = "D1D1D1";
        // Each of the four ConLinea flags starts at __DEFAULT_CON_LINEAS__, so all four
        // isXConLinea getters return true until changed.
        menuConLinea = __DEFAULT_CON_LINEAS__;
        menuColorLinea = "3D3D3D";
        mppalColorFondoCM = "545454";
        mppalColorTXTCM = "D1D1D1";
        mppalColorFondo = "000000";
        mppalColorFondoSel = "B3B3B3";
        mppalColorTIT = "FFFFFF";
        mppalColorTXT = "D6D6D6";
        mppalColorBadge = "9E07A8";
        mppalColorBadgeTXT = "FFFFFF";
        mppalConLinea = __DEFAULT_CON_LINEAS__;
        mppalColorLinea = "3D3D3D";
        mopcColorFondo = "000000";
        mopcColorFondoSel = "B3B3B3";
        mopcColorTIT = "FFFFFF";
        mopcColorTXT = "D6D6D6";
        mopcColorBadge = "9E07A8";
        mopcColorBadgeTXT = "FFFFFF";
        mopcConLinea = __DEFAULT_CON_LINEAS__;
        mopcColorLinea = "3D3D3D";
        cfgColorFondo = "000000";
        cfgColorCAT = "E3E3E3";
        cfgColorTIT = "FFFFFF";
        cfgColorTXT = "5C5C5C";
        cfgConLinea = __DEFAULT_CON_LINEAS__;
        cfgColorLinea = "525252";
        cfgColorCheck = "9E07A8";
        imgPieMenu = "";
        imgLogoIdentidad = "";
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.idMun);
        dest.writeInt(this.withCat);
        dest.writeString(this.logo);
        dest.writeString(this.color);
        // Both enums are written as their getValue() ints. This needs non-null candado and
        // hotChange, as the int constructor sets them.
        dest.writeInt(this.candado.getValue());
        dest.writeInt(this.multiSel);
        dest.writeInt(this.hotChange.getValue());
        dest.writeInt(this.selOptions);
        dest.writeInt(this.selProvincias);
        dest.writeString(this.imagePortrait);
        dest.writeString(this.imageLandscape);
        dest.writeInt(this.fontTITand);
        dest.writeInt(this.fontTXTand);
        dest.writeInt(this.fontTAMand);
        dest.writeInt(this.designPpal);
        dest.writeInt(this.designOpc);
        // Parcel.writeString accepts null, so visual fields left unset by the int constructor
        // round-trip as null.
        dest.writeString(this.menuMuniFondo);
        dest.writeInt(this.menuMuniRedondo);
        dest.writeString(this.menuMuniTXT);
        dest.writeString(this.menuMuniTexto);
        dest.writeString(this.menuColorFondo);
        dest.writeString(this.menuColorFondoSel);
        dest.writeString(this.menuColorTXT);
        dest.writeString(this.menuColorTXTSel);
        dest.writeString(this.menuColorBadge);
        dest.writeString(this.menuColorBadgeTXT);
        dest.writeInt(this.menuConLinea);
        dest.writeString(this.menuColorLinea);
        dest.writeString(this.mppalColorFondoCM);
        dest.writeString(this.mppalColorTXTCM);
        dest.writeString(this.mppalColorFondo);
        dest.writeString(this.mppalColorFondoSel);
        dest.writeString(this.mppalColorTIT);
        dest.writeString(this.mppalColorTXT);
        dest.writeString(this.mppalColorBadge);
        dest.writeString(this.mppalColorBadgeTXT);
        dest.writeInt(this.mppalConLinea);
        dest.writeString(this.mppalColorLinea);
        dest.writeString(this.mopcColorFondo);
        dest.writeString(this.mopcColorFondoSel);
        dest.writeString(this.mopcColorTIT);
        dest.writeString(this.mopcColorTXT);
        dest.writeString(this.mopcColorBadge);
        dest.writeString(this.mopcColorBadgeTXT);
        dest.writeInt(this.mopcConLinea);
        dest.writeString(this.mopcColorLinea);
        dest.writeString(this.cfgColorFondo);
        dest.writeString(this.cfgColorCAT);
        dest.writeString(this.cfgColorTIT);
        dest.writeString(this.cfgColorTXT);
        dest.writeInt(this.cfgConLinea);
        dest.writeString(this.cfgColorLinea);
        dest.writeString(this.cfgColorCheck);
        dest.writeString(this.imgPieMenu);
        dest.writeString(this.imgLogoIdentidad);
        dest.writeInt(this.tipoCredenciales);
        dest.writeInt(this.identificacionUP);
        dest.writeInt(this.identificacionID);
        dest.writeInt(this.identificacionRS);
        dest.writeInt(this.identificacionH);
        dest.writeInt(this.btnOlvido);
        dest.writeInt(this.btnRegistro);
        // The address strings come after btnRegistro and before login here, not where they are
        // declared, and the reader follows the same order.
        dest.writeString(this.registroURL);
        dest.writeString(this.olvidoURL);
        dest.writeString(this.redSocURL);
        dest.writeInt(this.login);
        dest.writeInt(this.ayuda);
        dest.writeString(this.ayudaURL);
        dest.writeInt(this.bkUsuario);
        dest.writeInt(this.identificacionPadron);
        dest.writeInt(this.btnHelp);
        dest.writeString(this.helpURL);
        // The cover fields go last, so they are also the last three values read.
        dest.writeInt(this.tipoPortada);
        dest.writeString(this.zipPortada);
        dest.writeInt(this.datePortada);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Reading an int where a String
     * was written, or the reverse, would misalign the rest.
     */
    public ParamData(Parcel in) {
        this.idMun = in.readInt();
        this.withCat = in.readInt();
        this.logo = in.readString();
        this.color = in.readString();
        // The int is mapped back through fromValue; whatever that method returns for an unknown
        // code becomes the field value.
        this.candado =  WS_TipoCandado.fromValue(in.readInt());
        this.multiSel = in.readInt();
        this.hotChange = WS_TipoHotChange.fromValue(in.readInt());
        this.selOptions = in.readInt();
        this.selProvincias = in.readInt();
        this.imagePortrait = in.readString();
        this.imageLandscape = in.readString();
        this.fontTITand = in.readInt();
        this.fontTXTand = in.readInt();
        this.fontTAMand = in.readInt();
        this.designPpal = in.readInt();
        this.designOpc = in.readInt();
        this.menuMuniFondo = in.readString();
        this.menuMuniRedondo = in.readInt();
        this.menuMuniTXT = in.readString();
        this.menuMuniTexto = in.readString();
        this.menuColorFondo = in.readString();
        this.menuColorFondoSel = in.readString();
        this.menuColorTXT = in.readString();
        this.menuColorTXTSel = in.readString();
        this.menuColorBadge = in.readString();
        this.menuColorBadgeTXT = in.readString();
        this.menuConLinea = in.readInt();
        this.menuColorLinea = in.readString();
        this.mppalColorFondoCM = in.readString();
        this.mppalColorTXTCM = in.readString();
        this.mppalColorFondo = in.readString();
        this.mppalColorFondoSel = in.readString();
        this.mppalColorTIT = in.readString();
        this.mppalColorTXT = in.readString();
        this.mppalColorBadge = in.readString();
        this.mppalColorBadgeTXT = in.readString();
        this.mppalConLinea = in.readInt();
        this.mppalColorLinea = in.readString();
        this.mopcColorFondo = in.readString();
        this.mopcColorFondoSel = in.readString();
        this.mopcColorTIT = in.readString();
        this.mopcColorTXT = in.readString();
        this.mopcColorBadge = in.readString();
        this.mopcColorBadgeTXT = in.readString();
        this.mopcConLinea = in.readInt();
        this.mopcColorLinea = in.readString();
        this.cfgColorFondo = in.readString();
        this.cfgColorCAT = in.readString();
        this.cfgColorTIT = in.readString();
        this.cfgColorTXT = in.readString();
        this.cfgConLinea = in.readInt();
        this.cfgColorLinea = in.readString();
        this.cfgColorCheck = in.readString();
        this.imgPieMenu = in.readString();
        this.imgLogoIdentidad = in.readString();
        this.tipoCredenciales = in.readInt();
        this.identificacionUP = in.readInt();
        this.identificacionID = in.readInt();
        this.identificacionRS = in.readInt();
        this.identificacionH = in.readInt();
        this.btnOlvido = in.readInt();
        this.btnRegistro = in.readInt();
        this.registroURL = in.readString();
        this.olvidoURL = in.readString();
        this.redSocURL = in.readString();
        this.login = in.readInt();
        this.ayuda = in.readInt();
        this.ayudaURL = in.readString();
        this.bkUsuario = in.readInt();
        // Comes after bkUsuario, matching its position in writeToParcel.
        this.identificacionPadron= in.readInt();
        this.btnHelp = in.readInt();
        this.helpURL = in.readString();


        this.tipoPortada = in.readInt();
        // A null zipPortada written earlier comes back as null, so getWebPortadaArray still
        // returns null after the round trip.
        this.zipPortada = in.readString();
        this.datePortada = in.readInt();

    }

    public WS_TipoHotChange getHotChange() {
        return hotChange;
    }

    public WS_TipoCandado getCandado() {
        return candado;
    }

    public void setCandado(WS_TipoCandado candado) {
        this.candado = candado;
    }

    //control de municipios -------------------------------------------------------------------------------

    public boolean cambioDeMunicipioEnConfiguracionHabilitado(){
        // True only when multiSel and selOptions are both nonzero. Example: multiSel 1 with
        // selOptions 0 gives false. hotChange plays no part here.
        return (isMultiSel() && isSelOptions());
    }

    //Getter & Setters ------------------------------------------------------------------------------

    public int getIdMun() {
        return idMun;
    }

    public void setIdMun(int idMun) {
        this.idMun = idMun;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getColor() {
        return color;
    }

    /**
     * Passes the raw color string and the context to the Helpers singleton and returns the int it
     * produces; this object keeps only the string.
     */
    public int getParserMuniColor(Context context){
        return Helpers.getInstance().parserColor(context, color);
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Any nonzero value counts as on, so -1 and 2 both give true.
     */
    public boolean isMultiSel() {
        return multiSel != 0;
    }

    public int getMultiSel() {
        return multiSel;
    }

    /**
     * Same nonzero rule as isMultiSel, applied to withCat.
     */
    public boolean isWithCat() {return withCat != 0;  }

    public int getWithCat() {return withCat;  }

    public void setWithCat(int withCat) { this.withCat = withCat; }

    /**
     * Affects both cambioDeMunicipio checks, since each requires isMultiSel.
     */
    public void setMultiSel(int multiSel) {
        this.multiSel = multiSel;
    }

    public boolean isSelOptions() {
        return selOptions != 0;
    }

    public int getSelOptions() {
        return selOptions;
    }

    public void setSelOptions(int selOptions) {
        this.selOptions = selOptions;
    }


    /**
     * Same nonzero rule; selProvincias is not used by either cambioDeMunicipio check.
     */
    public boolean isSelProvincias() {
        return selProvincias != 0;
    }

    public int getSelProvincias() {
        return selProvincias;
    }

    public void setSelProvincias(int selProvincias) {
        this.selProvincias = selProvincias;
    }


    /**
     * Changes which placement cambioDeMunicipioEnCalienteHabilitado accepts.
     */
    public void setHotChange(WS_TipoHotChange hotChange) {
        this.hotChange = hotChange;
    }


    public String getImagePortrait() {
        return imagePortrait;
    }

    public void setImagePortrait(String imagePortrait) {
        this.imagePortrait = imagePortrait;
    }

    public String getImageLandscape() {
        return imageLandscape;
    }

    public void setImageLandscape(String imageLandscape) {
        this.imageLandscape = imageLandscape;
    }

    //////////////////////////////////////////
    // Custom App guis

    public int getFontTITand() { return fontTITand; }

    public void setFontTITand(int fontTITand) { this.fontTITand = fontTITand; }

    public int getFontTXTand() { return fontTXTand; }

    public void setFontTXTand(int fontTXTand) { this.fontTXTand = fontTXTand; }

    public int getFontTAMand() { return fontTAMand; }

    public void setFontTAMand(int fontTAMand) { this.fontTAMand = fontTAMand; }

    public int getDesignPpal() { return designPpal; }

    public void setDesignPpal(int designPpal) { this.designPpal = designPpal; }

    public int getDesignOpc() { return designOpc; }

    public void setDesignOpc(int designOpc) { this.designOpc = designOpc; }

    public String getMenuMuniFondo() { return menuMuniFondo; }

    public void setMenuMuniFondo(String menuMuniFondo) { this.menuMuniFondo = menuMuniFondo; }

    /**
     * False after setDefaultCustomGUI, because __DEFAULT_LOGO_MENU_REDONDO__ is 0.
     */
    public boolean isMenuMuniRedondo() { return menuMuniRedondo != 0;  }

    public int getMenuMuniRedondo() { return menuMuniRedondo; }

    public void setMenuMuniRedondo(int menuMuniRedondo) { this.menuMuniRedondo = menuMuniRedondo; }

    public String getMenuMuniTXT() { return menuMuniTXT; }

    public void setMenuMuniTXT(String menuMuniTXT) { this.menuMuniTXT = menuMuniTXT; }

    public String getMenuMuniTexto() { return menuMuniTexto; }

    public void setMenuMuniTexto(String menuMuniTexto) { this.menuMuniTexto = menuMuniTexto; }

    public String getMenuColorFondo() { return menuColorFondo; }

    public void setMenuColorFondo(String menuColorFondo) { this.menuColorFondo = menuColorFondo; }

    public String getMenuColorFondoSel() { return menuColorFondoSel; }

    public void setMenuColorFondoSel(String menuColorFondoSel) { this.menuColorFondoSel = menuColorFondoSel; }

    public String getMenuColorTXT() { return menuColorTXT; }

    public void setMenuColorTXT(String menuColorTXT) { this.menuColorTXT = menuColorTXT; }

    public String getMenuColorTXTSel() { return menuColorTXTSel; }

    public void setMenuColorTXTSel(String menuColorTXTSel) { this.menuColorTXTSel = menuColorTXTSel; }

    public String getMenuColorBadge() { return menuColorBadge; }

    public void setMenuColorBadge(String menuColorBadge) { this.menuColorBadge = menuColorBadge; }

    public String getMenuColorBadgeTXT() { return menuColorBadgeTXT; }

    public void setMenuColorBadgeTXT(String menuColorBadgeTXT) { this.menuColorBadgeTXT = menuColorBadgeTXT; }

    /**
     * True after setDefaultCustomGUI, because __DEFAULT_CON_LINEAS__ is 1.
     */
    public boolean isMenuConLinea() { return menuConLinea != 0; }

    public int getMenuConLinea() { return menuConLinea; }

    public void setMenuConLinea(int menuConLinea) { this.menuConLinea = menuConLinea; }

    public String getMenuColorLinea() { return menuColorLinea; }

    public void setMenuColorLinea(String menuColorLinea) { this.menuColorLinea = menuColorLinea; }

    public String getMppalColorFondoCM() { return mppalColorFondoCM; }

    public void setMppalColorFondoCM(String mppalColorFondoCM) { this.mppalColorFondoCM = mppalColorFondoCM; }

    public String getMppalColorTXTCM() { return mppalColorTXTCM; }

    public void setMppalColorTXTCM(String mppalColorTXTCM) { this.mppalColorTXTCM = mppalColorTXTCM; }

    public String getMppalColorFondo() { return mppalColorFondo; }

    public void setMppalColorFondo(String mppalColorFondo) { this.mppalColorFondo = mppalColorFondo; }

    public String getMppalColorFondoSel() { return mppalColorFondoSel; }

    public void setMppalColorFondoSel(String mppalColorFondoSel) { this.mppalColorFondoSel = mppalColorFondoSel; }

    public String getMppalColorTIT() { return mppalColorTIT; }

    public void setMppalColorTIT(String mppalColorTIT) { this.mppalColorTIT = mppalColorTIT; }

    public String getMppalColorTXT() { return mppalColorTXT; }

    public void setMppalColorTXT(String mppalColorTXT) { this.mppalColorTXT = mppalColorTXT; }

    public String getMppalColorBadge() { return mppalColorBadge; }

    public void setMppalColorBadge(String mppalColorBadge) { this.mppalColorBadge = mppalColorBadge; }

    public String getMppalColorBadgeTXT() { return mppalColorBadgeTXT; }

    public void setMppalColorBadgeTXT(String mppalColorBadgeTXT) { this.mppalColorBadgeTXT = mppalColorBadgeTXT; }

    public boolean isMppalConLinea() { return mppalConLinea != 0; }

    public int getMppalConLinea() { return mppalConLinea; }

    public void setMppalConLinea(int mppalConLinea) { this.mppalConLinea = mppalConLinea; }

    public String getMppalColorLinea() { return mppalColorLinea; }

    public void setMppalColorLinea(String mppalColorLinea) { this.mppalColorLinea = mppalColorLinea; }

    public String getMopcColorFondo() { return mopcColorFondo; }

    public void setMopcColorFondo(String mopcColorFondo) { this.mopcColorFondo = mopcColorFondo; }

    public String getMopcColorFondoSel() { return mopcColorFondoSel; }

    public void setMopcColorFondoSel(String mopcColorFondoSel) { this.mopcColorFondoSel = mopcColorFondoSel; }

    public String getMopcColorTIT() { return mopcColorTIT; }

    public void setMopcColorTIT(String mopcColorTIT) { this.mopcColorTIT = mopcColorTIT; }

    public String getMopcColorTXT() { return mopcColorTXT; }

    public void setMopcColorTXT(String mopcColorTXT) { this.mopcColorTXT = mopcColorTXT; }

    public String getMopcColorBadge() { return mopcColorBadge; }

    public void setMopcColorBadge(String mopcColorBadge) { this.mopcColorBadge = mopcColorBadge; }

    public String getMopcColorBadgeTXT() { return mopcColorBadgeTXT; }

    public void setMopcColorBadgeTXT(String mopcColorBadgeTXT) { this.mopcColorBadgeTXT = mopcColorBadgeTXT; }

    public boolean isMopcConLinea() { return mopcConLinea != 0; }

    public int getMopcConLinea() { return mopcConLinea; }

    public void setMopcConLinea(int mopcConLinea) { this.mopcConLinea = mopcConLinea; }

    public String getMopcColorLinea() { return mopcColorLinea; }

    public void setMopcColorLinea(String mopcColorLinea) { this.mopcColorLinea = mopcColorLinea; }

    public String getCfgColorFondo() { return cfgColorFondo; }

    public void setCfgColorFondo(String cfgColorFondo) { this.cfgColorFondo = cfgColorFondo; }

    public String getCfgColorCAT() { return cfgColorCAT; }

    public void setCfgColorCAT(String cfgColorCAT) { this.cfgColorCAT = cfgColorCAT; }

    public String getCfgColorTIT() { return cfgColorTIT; }

    public void setCfgColorTIT(String cfgColorTIT) { this.cfgColorTIT = cfgColorTIT; }

    public String getCfgColorTXT() { return cfgColorTXT; }

    public void setCfgColorTXT(String cfgColorTXT) { this.cfgColorTXT = cfgColorTXT; }

    public boolean isCfgConLinea() { return cfgConLinea != 0; }

    public int getCfgConLinea() { return cfgConLinea; }

    public void setCfgConLinea(int cfgConLinea) { this.cfgConLinea = cfgConLinea; }

    public String getCfgColorLinea() { return cfgColorLinea; }

    public void setCfgColorLinea(String cfgColorLinea) { this.cfgColorLinea = cfgColorLinea; }

    public String getCfgColorCheck() { return cfgColorCheck; }

    public void setCfgColorCheck(String cfgColorCheck) { this.cfgColorCheck = cfgColorCheck; }

    public String getImgPieMenu() { return imgPieMenu; }

    public void setImgPieMenu(String imgPieMenu) { this.imgPieMenu = imgPieMenu; }

    public String getImgLogoIdentidad() { return imgLogoIdentidad; }

    public void setImgLogoIdentidad(String imgLogoIdentidad) { this.imgLogoIdentidad = imgLogoIdentidad; }




    public int getTipoCredenciales() {
        return tipoCredenciales;
    }

    public void setTipoCredenciales(int tipoCredenciales) {
        this.tipoCredenciales = tipoCredenciales;
    }

    /**
     * Conversion happens on each call, so a new setTipoCredenciales value shows up on the next
     * call; only the int is parceled.
     */
    public WS_TipoCredenciales getTypeCredentialsEnum() {
        return WS_TipoCredenciales.fromValue(tipoCredenciales);
    }

    public int getIdentificacionUP() {
        return identificacionUP;
    }

    public void setIdentificacionUP(int identificacionUP) {
        this.identificacionUP = identificacionUP;
    }

    /**
     * Nonzero means on; each of the other identificacion flags follows the same rule.
     */
    public boolean isIdentificationUP() {
        return identificacionUP != 0;
    }


    public int getIdentificacionID() {
        return identificacionID;
    }

    public void setIdentificacionID(int identificacionID) {
        this.identificacionID = identificacionID;
    }

    public boolean isIdentificationID() {
        return identificacionID != 0;
    }

    public int getIdentificacionRS() {
        return identificacionRS;
    }

    public void setIdentificacionRS(int identificacionRS) {
        this.identificacionRS = identificacionRS;
    }

    public boolean isIdentificationRS() { return identificacionRS != 0; }

    public int getIdentificacionH() {
        return identificacionH;
    }

    public void setIdentificacionH(int identificacionH) {
        this.identificacionH = identificacionH;
    }

    public boolean isIdentificationH() {
        return identificacionH != 0;
    }

    public boolean isIdentificationPadron() {
        return identificacionPadron != 0;
    }

    public int getIdentificacionPadron() {
        return identificacionPadron;
    }

    public void setIdentificacionPadron(int identificacionPadron) {
        this.identificacionPadron = identificacionPadron;
    }


    public int getBtnOlvido() {
        return btnOlvido;
    }

    public void setBtnOlvido(int btnOlvido) {
        this.btnOlvido = btnOlvido;
    }

    /**
     * Same nonzero rule as the other btn flags; olvidoURL is kept separately and is not checked
     * here.
     */
    public boolean isBtnOlvido(){
        return btnOlvido != 0;
    }

    public int getBtnRegistro() {
        return btnRegistro;
    }

    public void setBtnRegistro(int btnRegistro) {
        this.btnRegistro = btnRegistro;
    }

    public boolean isBtnRegistro(){
        return btnRegistro != 0;
    }

    public String getRegistroURL() {
        return registroURL;
    }

    public void setRegistroURL(String registroURL) {
        this.registroURL = registroURL;
    }

    public String getOlvidoURL() {
        return olvidoURL;
    }

    public void setOlvidoURL(String olvidoURL) {
        this.olvidoURL = olvidoURL;
    }

    public String getRedSocURL() { return redSocURL; }

    public void setRedSocURL(String redSocURL) { this.redSocURL = redSocURL; }

    public int getLogin() {
        return login;
    }

    public void setLogin(int login) {
        this.login = login;
    }

    /**
     * Reports login as on for any nonzero int.
     */
    public boolean isLogin() {
        return login != 0;
    }

    public int getAyuda() { return ayuda; }

    /**
     * Turns the raw ayuda int into an enum on each call; the int is what gets parceled.
     */
    public WS_TipoAyuda getAyudaEnum() {return WS_TipoAyuda.fromValue(ayuda); }

    public void setAyuda(int ayuda) {
        this.ayuda = ayuda;
    }

    public String getAyudaURL() {
        return ayudaURL;
    }

    public void setAyudaURL(String ayudaURL) {
        this.ayudaURL = ayudaURL;
    }

    public int getBkUsuario() {
        return bkUsuario;
    }

    public void setBkUsuario(int bkUsuario) {
        this.bkUsuario = bkUsuario;
    }


    /**
     * Nonzero rule, as for the other int flags.
     */
    public boolean isBkUsuario() {
        return bkUsuario != 0;
    }

    public int getBtnHelp() {
        return btnHelp;
    }

    public void setBtnHelp(int btnHelp) {
        this.btnHelp = btnHelp;
    }

    /**
     * Flag kept apart from ayuda; helpURL is its matching address.
     */
    public boolean isBtnHelp() { return btnHelp != 0;  }

    public String getHelpURL() { return helpURL; }

    public void setHelpURL(String helpURL) { this.helpURL = helpURL; }

    public int getTipoPortada() {
        return tipoPortada;
    }

    public void setTipoPortada(int tipoPortada) {
        this.tipoPortada = tipoPortada;
    }

    /**
     * Built from the same int that getWebPortadaArray places first in its inner list.
     */
    public WS_TipoPortada getTipoPortadaEnum() {
        return WS_TipoPortada.fromValue(tipoPortada);
    }

    public String getZipPortada() {
        return zipPortada;
    }

    /**
     * A non-null value makes getWebPortadaArray return data; setting null makes it return null
     * again.
     */
    public void setZipPortada(String zipPortada) { this.zipPortada = zipPortada; }

    public int getDatePortada() { return datePortada; }

    /**
     * Becomes the third element, widened to double, in getWebPortadaArray.
     */
    public void setDatePortada(int datePortada) { this.datePortada = datePortada; }

}
