/*
 * Declares the HTTP calls that RetroClient turns into a live client. Each method returns void and
 * takes a Callback, so in this Retrofit API the request runs asynchronously and its result or
 * error arrives through that callback. Each @QueryMap map becomes query parameters. Each @Body
 * object is serialized by the adapter's converter.
 */
package com.pelvito.core.core.ws;

import com.pelvito.core.model.data.ChangeCityHallData;
import com.pelvito.core.model.data.ConfigData;
import com.pelvito.core.model.data.InstallationPostData;
import com.pelvito.core.model.data.LoginData;
import com.pelvito.core.model.data.StartMunicipyData;
import com.pelvito.core.model.data.UpdateTokenData;
import com.pelvito.core.model.response.ChangeCityHallResponse;
import com.pelvito.core.model.response.CityHallsResponse;
import com.pelvito.core.model.response.CryptoKeyResponse;
import com.pelvito.core.model.response.InitializationConfigResponse;
import com.pelvito.core.model.response.InstallationResponse;
import com.pelvito.core.model.response.LoginResponse;
import com.pelvito.core.model.response.StartMunicipyResponse;
import com.pelvito.core.model.response.UpdateNAvisosResponse;
import com.pelvito.core.model.response.UpdateTokenResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

public interface RestService {

    /**
     * GET and POST on the same /installation path are separate calls: this one only reads city
     * halls, while sendInstallationData posts a body.
     */
    @GET("/installation")
    void retrieveCityHalls(@QueryMap Map<String, String> key, Callback<CityHallsResponse> response);

    /**
     * Both this GET and the POST in config return an InitializationConfigResponse, so callers can
     * handle the two results the same way.
     */
    @GET("/initialization")
    void initializationApp(@QueryMap Map<String, String> key, Callback<InitializationConfigResponse> response);
    
    @POST("/installation")
    void sendInstallationData(@Body InstallationPostData data, @QueryMap Map<String, String> key, Callback<InstallationResponse> response);

    @GET("/NAvisos")
    void sendUpdateNAvisos(@QueryMap Map<String, String> key, Callback<UpdateNAvisosResponse> response);

    /**
     * The body-only calls from here on carry no query map; any key they need must travel inside
     * the posted object or the interceptor-added header.
     */
    @POST("/TokenPushApp")
    void sendUpdateToken(@Body UpdateTokenData data, Callback<UpdateTokenResponse> response);

    @POST("/start")
    void startMunicipy(@Body StartMunicipyData data, Callback<StartMunicipyResponse> response);

    @GET("/CryptoKey")
    void cryptoKey(@QueryMap Map<String, String> key, Callback<CryptoKeyResponse> response);

    @POST("/config")
    void config(@Body ConfigData data, Callback<InitializationConfigResponse> response);

    @POST("/login")
    void sendLogin(@Body LoginData data, Callback<LoginResponse> response);

    @POST("/munichange")
    void changeCityHall(@Body ChangeCityHallData data, Callback<ChangeCityHallResponse> response);

}
