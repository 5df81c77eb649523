package com.pelvito.core.core.webservices;

import android.content.Context;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersCryptography;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.interfaces.UpdateCryptoKeyInterface;
import com.pelvito.core.model.response.CryptoKeyResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Servicio que gestiona la clave de cifrado
 */
public class CryptoKeyService {
    private Context appContext;
    private DataLoader dataLoader = new DataLoader();
    /**
     * Static, so the last registered listener receives the results of every instance.
     */
    private static UpdateCryptoKeyInterface updateCryptoKeyInterface;
    public CryptoKeyService(Context context){
        this.appContext = context.getApplicationContext();
    }

    /**
     * Envía el resultado de la obtención de la clave de cifrado vía interfaz para que el receptor decida que hacer
     * emite un código de estado, un mensaje y además la clave de cifrado
     * @param code
     * @param msg
     * @param cryptoKey
     */
    private void sendCryptoKeyFinish(int code, String msg, String cryptoKey){
        if(updateCryptoKeyInterface!=null) updateCryptoKeyInterface.updateCryptoKey(code, msg, cryptoKey);
    }

    /**
     * Actualización de la clave de cifrado de la instalación
     */
    public void updateCryptoKey(){
        // The target must be set before the request, because the callbacks read its context and
        // report through it.
        dataLoader.setTarget(this);
        dataLoader.retrieveCryptoKey(getRestClient());
    }

    private RetroClient getRestClient(){
        return RetroClient.getInstance();
    }

    public static void setUpdateInterface(UpdateCryptoKeyInterface updateCryptoKeyInterface) {
        CryptoKeyService.updateCryptoKeyInterface = updateCryptoKeyInterface;
    }

    /**
     * Carga de datos desde el WebService
     */
    public static class DataLoader{
        CryptoKeyService target;
        void retrieveCryptoKey(RetroClient restClient){
            RestService restService = restClient.getRestService();

            Map<String, String> params = new HashMap<>();
            // The server identifies the installation by its app id, sent as the "ID" parameter.
            params.put("ID", String.valueOf(HelpersDataBase.getInstance().getInstallation().getIdApp()));

            restService.cryptoKey(params, new Callback<CryptoKeyResponse>() {
                @Override
                public void success(CryptoKeyResponse cryptoKeyResponse, Response response) {
                    switch (cryptoKeyResponse.getCode()){
                        case WS_Code.WS_CODE_OK://ok
                            // The key is decrypted before the empty check, so decrypt also runs on
                            // an empty or missing value.
                            String cryptoKey = HelpersCryptography.decrypt(cryptoKeyResponse.getCryptoKey(), true, true);
                            // A decrypted key that is not exactly 24 characters long is rejected
                            // with code -2 and an empty key, and nothing is stored.
                            if(Helpers.getInstance().isEmptyString(cryptoKeyResponse.getCryptoKey()) || cryptoKey.length() != HelpersCryptography.__LENGH_CRYPTO_KEY__){
                                target.sendCryptoKeyFinish(WS_Code.WS_CODE_ERROR_CRYPTO_KEY, target.appContext.getString(R.string.error_unexpected), "");
                            }
                            else{
                                // The decrypted key is stored, but the listener receives the value
                                // exactly as the server sent it.
                                HelpersDataBase.getInstance().updateInstallationWithCryptoKey(cryptoKey);
                                target.sendCryptoKeyFinish(cryptoKeyResponse.getCode(), cryptoKeyResponse.getMsg(), cryptoKeyResponse.getCryptoKey());
                            }
                            break;
                        // Code 12 restores the installation without notifying the listener. Any
                        // other nonzero code reaches the listener with the server's message.
                        case WS_Code.WS_CODE_ERROR_ID_NO_VALIDO: //restaurar la instalación con POST
                            Helpers.getInstance().restoreInstallationWithState(target.appContext, ESTADO_INSTALACION.__INSTALLATION_POST__, true);
                            break;
                        default:
                            target.sendCryptoKeyFinish(cryptoKeyResponse.getCode(), cryptoKeyResponse.getMsg(), "");
                            break;
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Every transport failure is reported as code -1 with an empty key.
                    target.sendCryptoKeyFinish(WS_Code.WS_CODE_ERROR_COMUNICACION, target.appContext.getString(R.string.error_network_title), "");
                }
            });
        }

        public void setTarget(CryptoKeyService target){
            this.target = target;
        }
    }
}
