/*
 * Mutable holder for a reply's code, message and key. A new instance starts at code 0 with an
 * empty message and key, so its getters return no null until a setter stores one.
 */
package com.pelvito.core.model.response;

/**
 * Holds the parsed crypto key reply. CryptoKey arrives encrypted; CryptoKeyService decrypts it.
 */
public class CryptoKeyResponse {
    private int code;
    private String msg;
    private String CryptoKey;

    public CryptoKeyResponse() {
        code = 0;
        msg = "";
        CryptoKey = "";
    }

    public int getCode() {
        return code;
    }

    public String getCryptoKey() {
        return CryptoKey;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCryptoKey(String cryptoKey) {
        CryptoKey = cryptoKey;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
