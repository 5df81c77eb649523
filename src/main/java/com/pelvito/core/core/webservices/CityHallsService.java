/*
 * Looks up municipalities for a coordinate pair and stores the reply in the database.
 * retrieveCityHallService binds its DataLoader to this instance and sends x and y as query values
 * through the shared RetroClient. The callback fills the result fields, and CityHallsFinish hands
 * them to one static listener. A failed request reports a communication error. A successful one
 * writes the installation id, municipality id, token and the municipality and province lists
 * before reporting WS_CODE_OK.
 */
package com.pelvito.core.core.webservices;

import android.content.Context;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.ws.RestService;
import com.pelvito.core.core.ws.RetroClient;
import com.pelvito.core.interfaces.UpdateCityHallsInterface;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.InstallationPostData;
import com.pelvito.core.model.data.ProvinceData;
import com.pelvito.core.model.response.CityHallsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CityHallsService {

    private Context appContext;

    private int code;
    private String msg;
    private InstallationPostData installationPostData;
    private String token;
    private ArrayList<CityHallData> cityHallData;
    private ArrayList<ProvinceData> provinceData;

    private DataLoader dataLoader = new DataLoader();
    /**
     * Static with no remove method here, so the listener set last receives results from every
     * instance.
     */
    private static UpdateCityHallsInterface updateCityHallsInterface = null;

    public CityHallsService(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Skips the report silently when no listener is set.
     */
    private void CityHallsFinish() {
        if (updateCityHallsInterface != null) {
            updateCityHallsInterface.updateCityHalls(this.code, this.msg, this.installationPostData, this.token, this.cityHallData, this.provinceData);
        }
    }

    public void retrieveCityHallService(double x, double y) {
        this.dataLoader.setTarget(this);
        this.dataLoader.retrieveCityHall(x, y, getRestClient());
    }

    private RetroClient getRestClient() {
        return RetroClient.getInstance();
    }

    public static void setUpdateInterface(UpdateCityHallsInterface updateCityHallsInterface) {
        CityHallsService.updateCityHallsInterface = updateCityHallsInterface;
    }

    // -----------------------------------------------------------------------------------------------------------------
    public static class DataLoader {

        /**
         * Set before each request; the callbacks read it when they fire and stop if it is null.
         */
        CityHallsService target;

        public void setTarget(CityHallsService target) {
            this.target = target;
        }

        void retrieveCityHall(final double x, final double y, final RetroClient restClient) {

            RestService mRestService = restClient.getRestService();

            Map<String, String> options = new HashMap<String, String>();
            // Each coordinate is narrowed to float before formatting, so only about seven
            // significant digits are sent; a value such as 40.4167754 loses its last digits.
            options.put("x", String.valueOf((float) x));
            options.put("y", String.valueOf((float) y));

            mRestService.retrieveCityHalls(options, new Callback<CityHallsResponse>() {

                @Override
                public void failure(RetrofitError error) {
                    if (target == null) {
                        return;
                    }

                    // On failure only code and msg change; the other result fields keep their
                    // earlier values.
                    target.code = WS_Code.WS_CODE_ERROR_COMUNICACION;
                    target.msg = target.appContext.getString(R.string.error_network_title);

                    target.CityHallsFinish();
                }

                @Override
                public void success(CityHallsResponse response, Response rawResponse) {
                    if (target == null) {
                        return;
                    }

                    // The installation row gets its server id, municipality and token first. Its
                    // status is set to __INSTALLATION_POST__ only after both lists are inserted.
                    HelpersDataBase.getInstance().updateInstallation(response.getID(), response.getMunID(), response.getTOKEN());

                    target.cityHallData = HelpersDataBase.getInstance().insertMunicipies(response.getMunLst(), false);
                    target.provinceData = HelpersDataBase.getInstance().insertProvinces(response.getProLst(), false);

                    HelpersDataBase.getInstance().updateInstallationWithStatus(ESTADO_INSTALACION.__INSTALLATION_POST__);

                    // Every success callback reports WS_CODE_OK, with the response's id and
                    // municipality id copied into installationPostData and its token into token.
                    target.code = WS_Code.WS_CODE_OK;
                    target.installationPostData = new InstallationPostData();
                    target.installationPostData.setID(response.getID());
                    target.installationPostData.setMunID(response.getMunID());
                    target.token = response.getTOKEN();

                    target.CityHallsFinish();
                }
            });
        }
    }
}
