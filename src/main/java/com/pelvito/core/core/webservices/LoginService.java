/*
 * Builds a login request for the chosen login method, makes sure an encryption key is stored
 * before sending, encrypts the sensitive fields and posts the request through the shared REST
 * client. LoginService keeps the application context and one DataLoader. sendLoginService points
 * the loader back at the service and passes it the parameters and RetroClient.getInstance(). If no
 * key exists, the loader registers itself as RestTask's crypto-key callback and logs in only after
 * updateCryptoKey reports success; otherwise it logs in at once. Results that are reported go
 * through sendLoginServiceFinish to the static UpdateLoginInterface set by setUpdateInterface.
 */
package com.pelvito.core.core.webservices;

import android.content.Context;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.enumerados.WS_DocumentTypeLogin;
import com.pelvito.core.core.enumerados.WS_TipoLogin;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersCryptography;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersIdentification;
import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.interfaces.UpdateCryptoKeyInterface;
import com.pelvito.core.interfaces.UpdateLoginInterface;
import com.pelvito.core.model.data.LoginData;
import com.pelvito.core.model.response.LoginResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginService {
    private Context                  appContext;
    private DataLoader dataLoader = new DataLoader();
    /**
     * Static, so one listener serves every LoginService instance and the last value set wins;
     * while it is null, finished logins are dropped.
     */
    private static UpdateLoginInterface loginInterface;

    /**
     * Only the application context is kept; RestTask, the string lookup for network errors and the
     * installation restore all read it later.
     */
    public LoginService(Context context) {
        // Guardamos el app context
        this.appContext = context.getApplicationContext();
    }

    //region Finish helper
    private void sendLoginServiceFinish(LoginData loginData, LoginResponse loginResponse) {
        // Nothing else stores or retries the result, so with no listener registered the outcome is
        // lost.
        if (loginInterface != null)
            loginInterface.updateLogin(loginData, loginResponse);
    }
    //endregion

    //region Start Login service
    public void sendLoginService(int clientId, TypeFromIdentification typeFromIdentification,
                                 WS_TipoLogin wsTipoLogin, boolean fingerprintEnabled, String usr, String pwd,
                                 WS_DocumentTypeLogin docType, String documentNumber,
                                 String name, String surname1, String surname2, String birthDate,
                                 String documentNumberPadron, boolean guardarCredenciales, String sdkTicket) {
        // Se envía el login, lanzando el update de clave en caso necesario
        dataLoader.setTarget(this);
        // setTarget must run first, because the loader returns without doing anything while its
        // target is null.
        dataLoader.sendLoginService(clientId, typeFromIdentification, wsTipoLogin, fingerprintEnabled,
                usr, pwd, docType,
                documentNumber, name, surname1, surname2, birthDate, documentNumberPadron,
                guardarCredenciales, sdkTicket,
                getRestClient());
    }

    /**
     * Always the shared singleton, so every login uses the same REST client.
     */
    private RetroClient getRestClient(){
        return RetroClient.getInstance();
    }
    //endregion

    //region Data loader
    public static class DataLoader implements UpdateCryptoKeyInterface {
        /**
         * Set on each sendLoginService call and read later by doLogin, which may run from the
         * crypto-key callback.
         */
        RetroClient restClient;
        /**
         * Back reference used for the application context and for delivering results; while null,
         * every callback returns early.
         */
        LoginService target;
        // Fields
        LoginData loginData;

        //region Start Login
        void sendLoginService(int clientId, TypeFromIdentification typeFromIdentification,
                              WS_TipoLogin wsTipoLogin, boolean fingerprintEnabled, String usr, String pwd,
                              WS_DocumentTypeLogin docType, String documentNumber,
                              String name, String surname1, String surname2, String birthDate,
                              String documentNumberPadron, boolean guardarCredenciales, String sdkTicket,
                              RetroClient restClient) {
            // Without a target there is nowhere to report a result, so no request is built.
            if (target==null)
                return;
            // Ponemos el cliente REST con el que podremos lanzar el login
            this.restClient = restClient;
            // Creamos el objeto login
            loginData = new LoginData(HelpersDataBase.getInstance().getInstallation().getIdApp(), clientId, typeFromIdentification);
            // The switch below reads the login type back from loginData rather than from
            // wsTipoLogin.
            loginData.setFrmTL(wsTipoLogin.getValue());
            // The request carries booleans as integers: true becomes 1 and false becomes 0.
            loginData.setHuella(fingerprintEnabled ? 1 : 0);
            loginData.setGuardarCredenciales(guardarCredenciales ? 1 : 0);
            // Each type fills only its own fields, and encryptFields later relies on the same
            // mapping. A type not listed here adds no credentials.
            switch (loginData.getTipoLoginEnum()) {
                case TIPO_LOGIN_CON_USR_PWD:
                    // Completamos los datos de login según el método elegido
                    loginData.setUsuario(usr);    // Usuario para el login
                    loginData.setPassword(pwd);  // Password
                    break;
                case TIPO_LOGIN_CON_PADRON:
                    // Padron logins always send the NIF document type, and the docType argument is
                    // ignored.
                    loginData.setTipoDoc(WS_DocumentTypeLogin.DOCUMENT_TYPE_NIF.getValue());
                    loginData.setPnombre(name);   // Nombre del login con Padron
                    loginData.setPapellidoA(surname1);// Apellidos para login padron
                    loginData.setPapellidoB(surname2);
                    loginData.setPfechanac(birthDate);// fecha nacimiento
                    loginData.setNumDoc(documentNumberPadron);    // NIF
                    break;
                case TIPO_LOGIN_CON_IDENTIDAD_SDK_1:
                    // A missing docType is sent as DOCUMENT_TYPE_NONE instead of leaving the field
                    // unset.
                    if (docType!=null)
                        loginData.setTipoDoc(docType.getValue());
                    else
                        loginData.setTipoDoc(WS_DocumentTypeLogin.DOCUMENT_TYPE_NONE.getValue());
                    loginData.setNumDoc(documentNumber);
                    break;
                case TIPO_LOGIN_CON_IDENTIDAD_SDK_2:
                    if (docType!=null)
                        loginData.setTipoDoc(docType.getValue());
                    else
                        loginData.setTipoDoc(WS_DocumentTypeLogin.DOCUMENT_TYPE_NONE.getValue());
                    loginData.setNumDoc(documentNumber);
                    // Only the second SDK type sends the SDK ticket, and it is not encrypted
                    // later.
                    loginData.setSDKticket(sdkTicket);
                    break;
            }


            // Generamos la clave si hace falta
            //region Update Key
            if (!HelpersDataBase.getInstance().existsCryptoKey()) {
                // Si la clave aun no está actualizada, lo haremos ahora
                // Ponemos un listener temporal a esta clase y que la tarea
                // REST nos informe cuando acabe la actualización
                RestTask.getInstance(target.appContext).setCryptoKeyInterface(this);
                // The update runs asynchronously, so login continues in updateCryptoKey rather
                // than here.
                RestTask.getInstance(target.appContext).updateCryptoKey();
            } else
                doLogin();
            //endregion
        }
        //endregion

        //region Login
        private void doLogin() {
            // Enviamos el login al servidor
            RestService restService = restClient.getRestService();
            // Encryption happens just before sending, after a key exists on both paths, so
            // loginData holds plain values until this point.
            encryptFields();
            // Asynchronous: one of the two callbacks below runs once the server answers or the
            // call fails.
            restService.sendLogin(loginData, new Callback<LoginResponse>() {
                @Override
                public void success(LoginResponse loginResponse, Response response) {
                    // Miramos el código de respuesta
                    switch (loginResponse.getCode()) {
                        // These three codes are forwarded unchanged, and the listener tells
                        // success from rejection by the response code.
                        case WS_Code.WS_CODE_ERROR_LOGIN_REJECT_SDK__:
                        case WS_Code.WS_CODE_ERROR_LOGIN:
                        case WS_Code.WS_CODE_OK:
                            if (target == null) {
                                return;
                            }
                             target.sendLoginServiceFinish(loginData, loginResponse);
                            break;
                        // The server did not accept the installation id, so the installation is
                        // restarted from the POST state and the listener is not told about this
                        // login.
                        case WS_Code.WS_CODE_ERROR_ID_NO_VALIDO: // Reenviar la instalación
                            // Lanzamos el reinicio de instalación
                            Helpers.getInstance().restoreInstallationWithState(target.appContext,
                                    ESTADO_INSTALACION.__INSTALLATION_POST__, true);
                            break;
                        // Any other code ends the login silently, with no listener call.
                        default:
                            break;
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A target cleared while the request was in flight means the failure is
                    // ignored.
                    if (target == null) {
                        return;
                    }
                    // Transport failures are turned into a response with the communication-error
                    // code and the localized network error title, so the listener sees a single
                    // result type.
                    target.sendLoginServiceFinish(loginData,
                            new LoginResponse(WS_Code.WS_CODE_ERROR_COMUNICACION,
                                    target.appContext.getString(R.string.error_network_title),
                                    null));
                }
            });
        }

        /**
         * Replaces plain values in loginData with encrypted ones. Run twice on the same object, it
         * would encrypt values that are already encrypted, so it runs once per built request. For
         * username and password, both are encrypted; for padron, only the document number; for SDK
         * 1, the document number; for SDK 2, nothing.
         */
        private void encryptFields() {
            // Tells the server that the marked fields are encrypted.
            loginData.setEncrypt(1);
            switch (loginData.getTipoLoginEnum()) {
                case TIPO_LOGIN_CON_USR_PWD:
                    // Completamos los datos de login según el método elegido
                    loginData.setUsuario(HelpersCryptography.encrypt(loginData.getUsuario(), true));    // Usuario para el login
                    loginData.setPassword(HelpersCryptography.encrypt(loginData.getPassword(), true));  // Password
                    break;
                case TIPO_LOGIN_CON_PADRON:
                    loginData.setPnombre(loginData.getPnombre());   // Nombre del login con Padron
                    loginData.setPapellidoA(loginData.getPapellidoA());// Apellidos para login padron
                    loginData.setPapellidoB(loginData.getPapellidoB());
                    loginData.setPfechanac(loginData.getPfechanac());// fecha nacimiento
                    loginData.setNumDoc(HelpersCryptography.encrypt(loginData.getNumDoc(), true));    // NIF
                    break;
                case TIPO_LOGIN_CON_IDENTIDAD_SDK_1:
                    loginData.setNumDoc(HelpersCryptography.encrypt(loginData.getNumDoc(), true));
                    break;
                case TIPO_LOGIN_CON_IDENTIDAD_SDK_2:
                    break;
            }
            loginData.setEncrypt(1);
        }
        //endregion

        //region Update Crypto Key Interface
        @Override
        public void updateCryptoKey(int result, String returnMessage, String jsonCryptoKey) {
            // Without a target the key result cannot be reported, so the login is abandoned.
            if (target == null) {
                return;
            }
            // si se ha actualizado la clave, enviamos el login
            switch (result) {
                case WS_Code.WS_CODE_OK:
                    // Para encriptar los datos guardados
                    HelpersIdentification.getInstance(target.appContext).encryptCredentials();
                    doLogin();
                    break;
                case WS_Code.WS_CODE_ERROR_COMUNICACION:
                    // The communication-error code is kept and the key service's message is passed
                    // through.
                    target.sendLoginServiceFinish(loginData, new LoginResponse(WS_Code.WS_CODE_ERROR_COMUNICACION, returnMessage, null));
                    break;
                // A key error and any unexpected result are reported with their own code, and no
                // login is attempted.
                case WS_Code.WS_CODE_ERROR_CRYPTO_KEY:
                default:
                    target.sendLoginServiceFinish(loginData, new LoginResponse(result, returnMessage, null));
                    break;
            }
        }
        //endregion

        //region Getters&Setters
        public void setTarget(LoginService target) {
            // Must be set before DataLoader.sendLoginService, which does nothing while target is
            // null.
            this.target = target;
        }
        //endregion
    }
    //endregion

    //region Getters& Setters
    public static void setUpdateInterface(UpdateLoginInterface updateInterface) {
        // Asignamos el interface
        LoginService.loginInterface = updateInterface;
    }
    //endregion
}
