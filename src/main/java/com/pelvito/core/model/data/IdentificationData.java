/*
 * Per-municipality identification settings and register (padron) personal fields. Flags such as
 * userLogin, showHelp and useFingerPrint are stored as ints and also exposed as booleans, and the
 * document type is stored as an int with an enum view. The int and boolean overloads write the
 * same fields, so either form can be used and read back through the other.
 */
package com.pelvito.core.model.data;

import com.pelvito.core.core.enumerados.WS_DocumentTypeLogin;

public class IdentificationData {

    private int idMun;
    private int userLogin;
    private String userNameUP;
    private int typeDocID;
    private String numDocID;
    private int showHelp;
    private int useFingerPrint;
    private String userNamePadron;
    private String surname1Padron;
    private String surname2Padron;
    private String birthdayPadron;
    private String numDocPadron;

    /**
     * Only idMun is required. The flags start at 0 except showHelp, which starts at 1 (on), and
     * typeDocID starts at the value of DOCUMENT_TYPE_NONE. All strings start as "".
     */
    public IdentificationData(int idMun) {
        this.idMun = idMun;
        this.userLogin = 0;
        this.userNameUP = "";
        this.typeDocID = WS_DocumentTypeLogin.DOCUMENT_TYPE_NONE.getValue();
        this.numDocID = "";
        this.showHelp = 1;
        this.useFingerPrint = 0;
        this.userNamePadron = "";
        this.surname1Padron = "";
        this.surname2Padron = "";
        this.birthdayPadron = "";
        this.numDocPadron = "";
    }

    public String getBirthdayPadron() {
        return birthdayPadron;
    }

    public int getIdMun() {
        return idMun;
    }

    public String getNumDocID() {
        return numDocID;
    }

    public String getNumDocPadron() {
        return numDocPadron;
    }

    public int getShowHelp() {
        return showHelp;
    }

    /**
     * Any non-zero value counts as true; for example setShowHelp(2) makes this return true,
     * although getShowHelp still returns 2.
     */
    public boolean getShowHelpBoolean() {
        return showHelp != 0;
    }

    public String getSurname1Padron() {
        return surname1Padron;
    }

    public String getSurname2Padron() {
        return surname2Padron;
    }

    public int getTypeDocID() {
        return typeDocID;
    }

    /**
     * Converts the stored int through fromValue each time, so it mirrors whatever int or enum
     * setter was last called.
     */
    public WS_DocumentTypeLogin getTypeDocIDEnum() {
        return WS_DocumentTypeLogin.fromValue(typeDocID);
    }

    public int getUseFingerPrint() {
        return useFingerPrint;
    }

    public boolean getUseFingerPrintBoolean() {
        return useFingerPrint != 0;
    }

    public int getUserLogin() {
        return userLogin;
    }

    public boolean getUserLoginBoolean() {
        return userLogin != 0;
    }

    public String getUserNamePadron() {
        return userNamePadron;
    }

    public String getUserNameUP() {
        return userNameUP;
    }

    public void setBirthdayPadron(String birthdayPadron) {
        this.birthdayPadron = birthdayPadron;
    }

    public void setIdMun(int idMun) {
        this.idMun = idMun;
    }

    public void setNumDocID(String numDocID) {
        this.numDocID = numDocID;
    }

    public void setNumDocPadron(String numDocPadron) {
        this.numDocPadron = numDocPadron;
    }

    public void setShowHelp(int showHelp) {
        this.showHelp = showHelp;
    }

    public void setSurname1Padron(String surname1Padron) {
        this.surname1Padron = surname1Padron;
    }

    public void setSurname2Padron(String surname2Padron) {
        this.surname2Padron = surname2Padron;
    }

    public void setTypeDocID(int typeDocID) {
        this.typeDocID = typeDocID;
    }

    public void setUseFingerPrint(int useFingerPrint) {
        this.useFingerPrint = useFingerPrint;
    }

    public void setUserLogin(int userLogin) {
        this.userLogin = userLogin;
    }

    /**
     * Stores true as 1 and false as 0, matching the getShowHelpBoolean test for non-zero; the
     * other boolean setters use the same encoding.
     */
    public void setShowHelp(boolean showHelp) {
        this.showHelp = showHelp ? 1 : 0;
    }

    /**
     * Stores the enum's getValue(), so passing null throws a NullPointerException.
     */
    public void setTypeDocID(WS_DocumentTypeLogin typeDocID) {
        this.typeDocID = typeDocID.getValue();
    }

    public void setUseFingerPrint(boolean useFingerPrint) {
        this.useFingerPrint = useFingerPrint ? 1 : 0;
    }

    public void setUserLogin(boolean userLogin) {
        this.userLogin = userLogin ? 1 : 0;
    }

    public void setUserNamePadron(String userNamePadron) {
        this.userNamePadron = userNamePadron;
    }

    public void setUserNameUP(String userNameUP) {
        this.userNameUP = userNameUP;
    }
}
