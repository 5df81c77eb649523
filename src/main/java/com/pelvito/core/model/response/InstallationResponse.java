/*
 * Mutable code-and-message pair. It starts at 0 and an empty string, so neither getter returns
 * null unless a setter stores one.
 */
package com.pelvito.core.model.response;

/**
 * Holds the parsed installation registration reply.
 */
public class InstallationResponse {
    private int code;
    private String msg;

    public InstallationResponse() {
        code = 0;
        msg = "";
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
