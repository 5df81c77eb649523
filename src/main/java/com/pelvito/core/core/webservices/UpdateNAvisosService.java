/*
 * Asks the server for the two counters of this installation, stores them in preferences and
 * reports the outcome to one static listener. sendUpdateNAvisos points its DataLoader at this
 * instance and sends the app id; both success and failure end in sendUpdateNAvisosFinish, which
 * passes code, message and counters to the listener if one is set.
 */
package com.pelvito.core.core.webservices;

import android.content.Context;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersPreferences;
import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.interfaces.UpdateNAvisosInterface;
import com.pelvito.core.model.response.UpdateNAvisosResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateNAvisosService {
    /**
     * A single static listener: each set replaces the previous one, and null stops notifications.
     */
    private static UpdateNAvisosInterface updateNAvisosInterface;
    private final DataLoader dataLoader = new DataLoader();
    private Context appContext;
    private int code;
    private int nAvisos;
    private String msg;
    private int nCarrito;

    public UpdateNAvisosService(Context context) {
        this.appContext = context.getApplicationContext();
    }

    private void sendUpdateNAvisosFinish() {
        // Copied to a local so a concurrent set to null between the check and the call cannot
        // cause a NullPointerException.
        UpdateNAvisosInterface updateNAvisosInterface = UpdateNAvisosService.updateNAvisosInterface;

        if (updateNAvisosInterface != null) {
            updateNAvisosInterface.updateNAvisos(code, msg, nAvisos, nCarrito);
        }
    }

    public void sendUpdateNAvisos() {
        this.dataLoader.setTarget(this);
        this.dataLoader.sendUpdateNAvisos(getRestClient());
    }

    private RetroClient getRestClient() {
        return RetroClient.getInstance();
    }

    public static void setUpdateNAvisosInterface(UpdateNAvisosInterface eventInterface) {
        updateNAvisosInterface = eventInterface;
    }

    public static class DataLoader {
        UpdateNAvisosService target;

        public void sendUpdateNAvisos(RetroClient client) {
            RestService restService = client.getRestService();

            Map<String, String> requestData = new HashMap<>();

            // The request body has one entry, "ID", holding the installation's app id as text.
            requestData.put("ID", String.valueOf(HelpersDataBase.getInstance().getInstallation().getIdApp()));

            restService.sendUpdateNAvisos(requestData, new Callback<UpdateNAvisosResponse>() {
                public void success(UpdateNAvisosResponse updateNAvisosResponse, Response rawResponse) {
                    if (target == null) {
                        return;
                    }

                    // code and msg are taken from every reply, but the counters only on
                    // WS_CODE_OK, so other codes report the counters from this instance's previous
                    // OK reply, or 0.
                    target.code = updateNAvisosResponse.getCode();
                    target.msg = updateNAvisosResponse.getMsg();

                    if (updateNAvisosResponse.getCode() == WS_Code.WS_CODE_OK) {
                        HelpersPreferences.getInstance().storeNotifications(target.appContext, updateNAvisosResponse.getNAvisos());
                        // When the reply carries NO_CARRITO, the stored count is left as it was,
                        // but target.nCarrito still takes that value and the listener receives it.
                        if (updateNAvisosResponse.getNCarrito() != UpdateNAvisosResponse.NO_CARRITO) {
                            HelpersPreferences.getInstance().storeNumCarrito(target.appContext, updateNAvisosResponse.getNCarrito());
                        }

                        target.nAvisos = updateNAvisosResponse.getNAvisos();
                        target.nCarrito = updateNAvisosResponse.getNCarrito();
                    }

                    target.sendUpdateNAvisosFinish();
                }

                public void failure(RetrofitError error) {
                    if (target == null) {
                        return;
                    }

                    // On failure the counters are left as they were; only code and msg change.
                    target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                    target.msg = target.appContext.getString(R.string.error_network_title);
                    target.sendUpdateNAvisosFinish();
                }
            });
        }

        public void setTarget(UpdateNAvisosService target) {
            this.target = target;
        }
    }
}
