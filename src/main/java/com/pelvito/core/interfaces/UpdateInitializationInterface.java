package com.pelvito.core.interfaces;

import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;

import java.util.ArrayList;

public interface UpdateInitializationInterface {

    /**
     * Has the same list pairs as updateConfig but no city hall or modification fields. Login
     * arrives as a String here; in updateConfig it is named logged.
     */
    void updateInitialization(int errorCode,
                              String errorDesc,
                              String login,
                              ParamData param,
                              ArrayList<MenuData> menus,
                              ArrayList<MenuItemData> menusItems,
                              ArrayList<CategoryData> categorys,
                              ArrayList<CategoryItemData> categorysItems,
                              ArrayList<ServiceData> servicios,
                              ArrayList<ServiceItemData> serviciosItems);

}
