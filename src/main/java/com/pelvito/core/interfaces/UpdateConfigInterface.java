package com.pelvito.core.interfaces;

import com.pelvito.core.core.enumerados.WS_TipoModificacionConfig;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;

import java.util.ArrayList;

public interface UpdateConfigInterface {

    /**
     * The widest callback. After the error pair it carries the language, the server's noti value,
     * the alerts flag, every menu, category and service list pair, the modification kind, and
     * the manual change flag.
     */
    void updateConfig(int errorCode,
                      String errorDesc,
                      String lang,
                      int noti,
                      boolean notifActivadas,
                      ParamData param,
                      ArrayList<MenuData> menus,
                      ArrayList<MenuItemData> menusItems,
                      ArrayList<CategoryData> categorys,
                      ArrayList<CategoryItemData> categorysItems,
                      ArrayList<ServiceData> servicios,
                      ArrayList<ServiceItemData> serviciosItems,
                      WS_TipoModificacionConfig tipoModificacion,
                      boolean manualChange);

}
