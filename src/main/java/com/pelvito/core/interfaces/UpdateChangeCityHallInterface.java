/*
 * Callback that gives back the result of a municipality change: an error code and description, a
 * ParamData, and category and service lists.
 */
package com.pelvito.core.interfaces;

import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;

import java.util.ArrayList;

public interface UpdateChangeCityHallInterface {

    /**
     * Each list pair is a base list followed by its item list; CategoryData and CategoryItemData
     * both carry an idCat field.
     */
    void updateChangeCityHall(int errorCode,
                              String errorDesc,
                              ParamData param,
                              ArrayList<CategoryData> categorys,
                              ArrayList<CategoryItemData> categorysItems,
                              ArrayList<ServiceData> servicios,
                              ArrayList<ServiceItemData> serviciosItems);

}
