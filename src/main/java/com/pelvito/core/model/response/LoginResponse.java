/*
 * Holds a result code, a message and the SDKticket string. It can be built empty, with 0 and two
 * "" strings, or built in one step from all three values.
 */
package com.pelvito.core.model.response;

public class LoginResponse {
    private int code;
    private String msg;
    private String SDKticket;

    public LoginResponse() {
        code = 0;
        msg = "";
        SDKticket = "";
    }

    /**
     * Values are stored exactly as given, so passing null leaves that field null instead of "".
     */
    public LoginResponse(int code, String msg, String SDKticket) {
        this.code = code;
        this.msg = msg;
        this.SDKticket = SDKticket;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getSDKticket() {
        return SDKticket;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSDKticket(String SDKticket) {
        this.SDKticket = SDKticket;
    }
}
