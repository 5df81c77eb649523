/*
 * Widest start-up callback that needs no config flags: after the error pair it carries a
 * ParamData, the city hall and province lists, and then the menu, category and service list pairs
 * in that order.
 */
package com.pelvito.core.interfaces;

import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.model.data.ProvinceData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;

import java.util.ArrayList;

public interface UpdateStartInterface {

    /**
     * Implementers must keep this parameter order, because every caller passes the lists by
     * position and several adjacent parameters share the ArrayList type.
     */
    void updateStart(int errorCode,
                     String errorDesc,
                     ParamData param,
                     ArrayList<CityHallData> ayuntamientos,
                     ArrayList<ProvinceData> provincias,
                     ArrayList<MenuData> menus,
                     ArrayList<MenuItemData> menusItems,
                     ArrayList<CategoryData> categorys,
                     ArrayList<CategoryItemData> categorysItems,
                     ArrayList<ServiceData> servicios,
                     ArrayList<ServiceItemData> serviciosItems);

}
