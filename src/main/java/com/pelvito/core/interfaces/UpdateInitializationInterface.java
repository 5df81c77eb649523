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
     * Has the same list pairs as updateConfig but no noti, alerts or modification fields. The
     * language comes after the error pair, as in updateConfig.
     */
    void updateInitialization(int errorCode,
                              String errorDesc,
                              String lang,
                              ParamData param,
                              ArrayList<MenuData> menus,
                              ArrayList<MenuItemData> menusItems,
                              ArrayList<CategoryData> categorys,
                              ArrayList<CategoryItemData> categorysItems,
                              ArrayList<ServiceData> servicios,
                              ArrayList<ServiceItemData> serviciosItems);

}
