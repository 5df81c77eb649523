package com.pelvito.core.interfaces;

public interface UpdateNAvisosInterface {
    /**
     * Gives the alerts count and the cart count separately, after the error pair.
     */
    void updateNAvisos(int errorCode,
                       String errorDesc,
                       int nAvisos,
                       int nCarrito);
}
