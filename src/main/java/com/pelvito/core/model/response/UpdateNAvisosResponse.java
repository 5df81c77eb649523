/*
 * Holds a status, a code, a message and two counters. NAvisos starts at 0, while NCarrito starts
 * at the sentinel NO_CARRITO rather than 0. A value of 0 can therefore be kept apart from a
 * counter that was never set, unless -1 is stored explicitly.
 */
package com.pelvito.core.model.response;

public class UpdateNAvisosResponse {
    /**
     * Sentinel for NCarrito; comparing the getter's result against it shows that no other value
     * was stored.
     */
    public static final int NO_CARRITO = -1;

    private String status;
    private int code;
    private int NAvisos;
    private int NCarrito;
    private String msg;

    public UpdateNAvisosResponse() {
        status = "";
        code = 0;
        NAvisos = 0;
        NCarrito = NO_CARRITO;
        msg = "";
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getNAvisos() {
        return NAvisos;
    }

    public int getNCarrito() {
        return NCarrito;
    }

    public String getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNAvisos(int NAvisos) {
        this.NAvisos = NAvisos;
    }

    /**
     * Writes the same NAvisos field as setNAvisos, so either setter gives the same result.
     */
    public void setNAvisosAvisos(int NAvisos) {
        this.NAvisos = NAvisos;
    }

    public void setNCarrito(int NCarrito) {
        this.NCarrito = NCarrito;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
