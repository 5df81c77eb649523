package com.pelvito.core.interfaces;

public interface UpdateNAvisosInterface {
    /**
     * Gives the total count and the unread count separately, after the error pair.
     */
    void updateNAvisos(int errorCode,
                       String errorDesc,
                       int totalAvisos,
                       int totalAvisosNoLeidos);
}
