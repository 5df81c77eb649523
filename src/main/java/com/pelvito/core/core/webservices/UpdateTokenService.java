/*
 * Sends token data to the server and reports the outcome to one static listener.
 * sendUpdateTokenDataService points its DataLoader at this instance and sends the data through the
 * shared RetroClient; both success and failure call sendTokenDataFinish, which passes code,
 * message and token to the listener when one is set.
 */
package com.pelvito.core.core.webservices;

import android.content.Context;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.interfaces.UpdateTokenInterface;
import com.pelvito.core.model.data.UpdateTokenData;
import com.pelvito.core.model.response.UpdateTokenResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateTokenService {
    /**
     * A single static listener; each set replaces the previous one, and null stops notifications.
     */
    private static UpdateTokenInterface updateTokenInterface;
    private final DataLoader dataLoader = new DataLoader();
    private Context appContext;
    private int code;
    private String msg;
    private String token;

    public UpdateTokenService(Context context) {
        this.appContext = context.getApplicationContext();
    }

    private void sendTokenDataFinish() {
        // Copied to a local so a concurrent change between the check and the call cannot cause a
        // NullPointerException.
        UpdateTokenInterface currentInterface = updateTokenInterface;
        if (currentInterface != null) {
            currentInterface.updateToken(this.code, this.msg, this.token);
        }
    }

    public void sendUpdateTokenDataService(UpdateTokenData tokenData) {
        this.dataLoader.setTarget(this);
        this.dataLoader.sendUpdateTokenData(tokenData, getRestClient());
    }

    private RetroClient getRestClient() {
        return RetroClient.getInstance();
    }

    public static void setUpdateTokenInterface(UpdateTokenInterface eventInterface) {
        updateTokenInterface = eventInterface;
    }

    public static class DataLoader {
        UpdateTokenService target;

        private void sendUpdateTokenData(final UpdateTokenData tokendata, RetroClient client) {
            client.getRestService().sendUpdateToken(tokendata, new Callback<UpdateTokenResponse>() {
                @Override
                public void success(UpdateTokenResponse updateTokenResponse, Response rawResponse) {
                    if (target != null) {
                        target.code = updateTokenResponse.getCode();
                        target.msg = updateTokenResponse.getMsg();
                        // The token is recorded only on WS_CODE_OK, so for other codes the
                        // listener gets null or the token from this instance's earlier OK reply.
                        if (updateTokenResponse.getCode() == WS_Code.WS_CODE_OK) {
                            target.token = tokendata.getToken();
                        }
                        target.sendTokenDataFinish();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (target != null) {
                        // On a failure the token is left unchanged; the code and a network error
                        // message are reported.
                        target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                        target.msg = target.appContext.getString(R.string.error_network_title);
                        target.sendTokenDataFinish();
                    }
                }
            });
        }

        public void setTarget(UpdateTokenService target) {
            this.target = target;
        }
    }
}
