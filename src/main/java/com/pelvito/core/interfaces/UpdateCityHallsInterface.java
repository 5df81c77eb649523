package com.pelvito.core.interfaces;

import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.InstallationPostData;
import com.pelvito.core.model.data.ProvinceData;

import java.util.ArrayList;

public interface UpdateCityHallsInterface {

    /**
     * Delivers the installation data, the token, and the city hall and province lists in one
     * call.
     */
    void updateCityHalls(int errorCode,
                         String errorDesc,
                         InstallationPostData installationPost,
                         String token,
                         ArrayList<CityHallData> ayuntamientos,
                         ArrayList<ProvinceData> provincias);

}
