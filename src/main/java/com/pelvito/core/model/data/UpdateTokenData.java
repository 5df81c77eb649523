/*
 * Pairs an int ID with a Token string. The no-arg constructor starts them at 0 and "", and the
 * two-argument constructor stores its arguments as given.
 */
package com.pelvito.core.model.data;

public class UpdateTokenData {

    private int ID;

    private String Token;

    public UpdateTokenData() {
        ID = 0;
        Token = "";
    }

    public UpdateTokenData(int ID, String token) {
        this.ID = ID;
        Token = token;
    }

    public int getID() {
        return ID;
    }

    public String getToken() {
        return Token;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public void setToken(String token) {
        Token = token;
    }

}
