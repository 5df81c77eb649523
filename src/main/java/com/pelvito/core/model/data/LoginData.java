/*
 * Holds three values fixed by the constructor and thirteen fields filled in later through setters.
 * Four of the int fields are codes. TipoDoc and frmTL are turned into enum values through
 * fromValue on every call. Huella and GuardarCredenciales are read as booleans by comparing them
 * with 1.
 */
package com.pelvito.core.model.data;

import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.enumerados.WS_DocumentTypeLogin;
import com.pelvito.core.core.enumerados.WS_TipoLogin;

public class LoginData {

    // atributos para cada nombre respetando mayusculas.
    private int ID;
    private int MunID;
    /**
     * Has no setter, so within this class only the constructor assigns it.
     */
    private TypeFromIdentification typeFromIdentification;

    private String Usuario;
    private String Password;
    private int TipoDoc; //representa a WS_DocumentTypeLogin
    private String NumDoc;
    private String PapellidoA;
    private String PapellidoB;
    private String Pnombre;
    private String Pfechanac;

    private int Huella; // representa mediante 0-1 (no-si )
    /**
     * Unlike Huella and GuardarCredenciales, it has no boolean accessor, so callers read the raw
     * int.
     */
    private int Encrypt;
    private int GuardarCredenciales; // 0-1
    private int frmTL;  //representa a WS_TipoLogin
    private String SDKticket;

    /**
     * Only ID, MunID and typeFromIdentification are set here. The string fields stay null and the
     * int fields stay 0 until their setters run, so getUsuario() on a fresh instance returns null
     * and getTipoDoc() returns 0.
     */
    public LoginData(int ID, int MunID, TypeFromIdentification typeFromIdentification) {
        this.ID = ID;
        this.MunID = MunID;
        this.typeFromIdentification = typeFromIdentification;
    }

    public int getEncrypt() {
        return Encrypt;
    }

    public int getFrmTL() {
        return frmTL;
    }

    public int getGuardarCredenciales() {
        return GuardarCredenciales;
    }

    public int getHuella() {
        return Huella;
    }

    public int getMunID() {
        return MunID;
    }

    public String getNumDoc() {
        return NumDoc;
    }

    public String getPapellidoA() {
        return PapellidoA;
    }

    public String getPapellidoB() {
        return PapellidoB;
    }

    public String getPassword() {
        return Password;
    }

    public String getPfechanac() {
        return Pfechanac;
    }

    public String getPnombre() {
        return Pnombre;
    }

    public String getSDKticket() {
        return SDKticket;
    }

    public int getTipoDoc() {
        return TipoDoc;
    }

    /**
     * Converts the raw TipoDoc code on every call instead of caching it, so a later setTipoDoc
     * takes effect at once. A fresh instance passes 0.
     */
    public WS_DocumentTypeLogin getTipoDocEnum() {
        return WS_DocumentTypeLogin.fromValue(TipoDoc);
    }

    /**
     * Converts frmTL the same way on each call, so it reflects the latest setFrmTL, or 0 if that
     * setter never ran.
     */
    public WS_TipoLogin getTipoLoginEnum() {
        return WS_TipoLogin.fromValue(frmTL);
    }

    public TypeFromIdentification getTypeFromIdentification() {
        return typeFromIdentification;
    }

    public String getUsuario() {
        return Usuario;
    }

    /**
     * True only for exactly 1, so a stored 0, 2 or -1 all give false.
     */
    public boolean isGuardarCredenciales() {
        return GuardarCredenciales == 1;
    }

    /**
     * Follows the same rule as isGuardarCredenciales: only Huella == 1 counts as true.
     */
    public boolean isHuella() {
        return Huella == 1;
    }

    public void setEncrypt(int encrypt) {
        Encrypt = encrypt;
    }

    public void setFrmTL(int frmTL) {
        this.frmTL = frmTL;
    }

    public void setGuardarCredenciales(int guardarCredenciales) {
        GuardarCredenciales = guardarCredenciales;
    }

    public void setHuella(int huella) {
        Huella = huella;
    }

    public void setMunID(int munID) {
        MunID = munID;
    }

    public void setNumDoc(String numDoc) {
        NumDoc = numDoc;
    }

    public void setPapellidoA(String papellidoA) {
        PapellidoA = papellidoA;
    }

    public void setPapellidoB(String papellidoB) {
        PapellidoB = papellidoB;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setPfechanac(String pfechanac) {
        Pfechanac = pfechanac;
    }

    public void setPnombre(String pnombre) {
        Pnombre = pnombre;
    }

    public void setSDKticket(String sDKticket) {
        SDKticket = sDKticket;
    }

    public void setTipoDoc(int tipoDoc) {
        TipoDoc = tipoDoc;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }
}
