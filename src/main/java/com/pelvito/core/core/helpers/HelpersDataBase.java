/*
 * Provides one shared access point to the app's SQLCipher-encrypted local database. A single
 * lazily created instance holds one helper per table and passes most reads and updates straight to
 * them. The insert methods take server data already decoded into nested lists: each row is a
 * positional list and numbers arrive as Double. They build model objects from fixed indices, then
 * make one insert or update call per batch. insertMunicipyParams merges up to four such lists into
 * one ParamData and stores it together with backup pairs for other municipalities. getInstance
 * must run first, because it sets the context, configures SQLCipher and builds every helper the
 * other methods use.
 */
package com.pelvito.core.core.helpers;

import android.content.Context;

import com.pelvito.core.R;
import com.pelvito.core.application.AppApplication;
import com.pelvito.core.core.database.RotacodeAppDB;
import com.pelvito.core.core.database.SQLCategory;
import com.pelvito.core.core.database.SQLCategoryItem;
import com.pelvito.core.core.database.SQLCityHall;
import com.pelvito.core.core.database.SQLIdentification;
import com.pelvito.core.core.database.SQLInstallation;
import com.pelvito.core.core.database.SQLMenu;
import com.pelvito.core.core.database.SQLMenuItem;
import com.pelvito.core.core.database.SQLParam;
import com.pelvito.core.core.database.SQLProvince;
import com.pelvito.core.core.database.SQLService;
import com.pelvito.core.core.database.SQLServiceItem;
import com.pelvito.core.core.enumerados.WS_Config_Parameters;
import com.pelvito.core.core.enumerados.WS_DocumentTypeLogin;
import com.pelvito.core.core.enumerados.WS_TipoCandado;
import com.pelvito.core.core.enumerados.WS_TipoHotChange;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.DrawerData;
import com.pelvito.core.model.data.IdentificationData;
import com.pelvito.core.model.data.InstallationData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.model.data.ProvinceData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;
import com.pelvito.core.modules.categories.model.data.CategoriesData;
import com.pelvito.core.modules.services.model.data.ServicesData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Singleton: the constructor is private, so callers reach the table helpers only through
 * getInstance.
 */
public class HelpersDataBase {
    /**
     * Stays null until the first getInstance call and is never reset afterwards, so the helpers
     * below are built once per process.
     */
    private static volatile HelpersDataBase instance = null;

    /**
     * Application context taken from AppApplication. recreateAllDatabase uses it, whereas
     * deleteDataTables opens the database with the context its caller passes in.
     */
    private Context context;

    /**
     * All helpers are built in getInstance with the same context, and none is reassigned later.
     */
    private SQLInstallation sqlInstallation;
    private SQLIdentification sqlIdentification;
    private SQLParam sqlParam;
    private SQLProvince sqlProvince;
    private SQLCityHall sqlCityHall;
    private SQLMenu sqlMenu;
    private SQLMenuItem sqlMenuItem;
    private SQLCategory sqlCategory;
    private SQLCategoryItem sqlCategoryItem;
    private SQLService sqlService;
    private SQLServiceItem sqlServiceItem;

    /**
     * Private so that the fields are only filled in by getInstance.
     */
    private HelpersDataBase() {
    }

    /**
     * Devuelve una instancia única
     */
    public static synchronized HelpersDataBase getInstance() {
        // The method is synchronized, so the null check and the whole setup run as one step. Two
        // threads calling at once cannot build two sets of helpers.
        if (instance == null) {
            instance = new HelpersDataBase();
            // The context is set before SQLCipher is configured and before any helper is
            // constructed, because each of those steps receives it.
            instance.context = AppApplication.getAppContext();

            // configuramos SQLCipher
            HelperSQLCipher.configSQLCipher(instance.context);

            // Helpers are created only after configSQLCipher has run with the same context.
            instance.sqlInstallation = new SQLInstallation(instance.context);
            instance.sqlIdentification = new SQLIdentification(instance.context);
            instance.sqlParam = new SQLParam(instance.context);
            instance.sqlCityHall = new SQLCityHall(instance.context);
            instance.sqlProvince = new SQLProvince(instance.context);

            instance.sqlMenu = new SQLMenu(instance.context);
            instance.sqlMenuItem = new SQLMenuItem(instance.context);
            instance.sqlCategory = new SQLCategory(instance.context);
            instance.sqlCategoryItem = new SQLCategoryItem(instance.context);
            instance.sqlService = new SQLService(instance.context);
            instance.sqlServiceItem = new SQLServiceItem(instance.context);
        }

        return instance;
    }

    /* INSTALLATION */
    //region INSTALLATION
    public boolean requiereInstalacion() {
        return sqlInstallation.requiereInstalacion();
    }

    public ESTADO_INSTALACION retrieveStatusInstallation() {
        return sqlInstallation.retrieveStatusInstallation();
    }

    public InstallationData getInstallation() {
        return sqlInstallation.getInstallation();
    }
    //endregion

    /* IDENTIFICACION */
    //region IDENTIFICACION
    public IdentificationData readIdentification(int idMunicipy) {
        return sqlIdentification.readIdentification(idMunicipy);
    }

    public void saveIdentification(IdentificationData identificationData) {
        sqlIdentification.saveIdentification(identificationData);
    }

    public void updateIdentificationPadron(int idMunicipy, String name, String lastName, String secondLastName, String birthday, String numDoc) {
        // The padron fields are forwarded in the same order; birthday stays a String, so no date
        // parsing happens here.
        sqlIdentification.updateIdentificationPadron(idMunicipy, name, lastName, secondLastName,birthday,numDoc);
    }

    public void updateIdentificationWithUserNameUP(int idMunicipy, String userNameUP) {
        sqlIdentification.updateIdentificationWithUserNameUP(idMunicipy, userNameUP);
    }

    public void updateIdentificationWithTypeDocAndNumDoc(int idMunicipy, WS_DocumentTypeLogin typeDoc, String numDoc) {
        sqlIdentification.updateIdentificationWithTypeDocAndNumDoc(idMunicipy, typeDoc, numDoc);
    }

    /**
     * Returns the helper's single boolean for the whole array, not one result per identification.
     */
    public boolean updateIdentificationsArray(IdentificationData[] identificationDataArray) {
        return sqlIdentification.updateIdentificationsArray(identificationDataArray);
    }

    public void updateIdentificationWithUseFingerPrint(int idMunicipy, boolean value) {
        sqlIdentification.updateIdentificationWithUseFingerPrint(idMunicipy, value);
    }

    public void updateIdentificationWithShowHelp(int idMunicipy, boolean value) {
        sqlIdentification.updateIdentificationWithShowHelp(idMunicipy, value);
    }

    public void updateIdentificationWithUserLogin(int idMunicipy, boolean userLogin) {
        sqlIdentification.updateIdentificationWithUserLogin(idMunicipy, userLogin);
    }

    public IdentificationData[] readAllIdentification() {
        return sqlIdentification.readAllIdentification();
    }
    //endregion

    /* PARAMS */
    //region PARAMS
    public ParamData readParamFromMunicipy(int idMunicipy) {
        // Parameters are looked up by municipality id alone; no request type is involved in reads.
        return sqlParam.readParam(idMunicipy);
    }

    public ParamData[] readAllParamData() {
        return sqlParam.readAllParamData();
    }

    public void saveUpdateParam(ParamData paramData, WS_Config_Parameters type) {
        // Passes null where insertMunicipyParams may pass the list of other municipalities' backup
        // pairs, so no such pairs are handed over from this path.
        sqlParam.saveUpdateParam(paramData, type, null);
    }

    /**
     * Builds one ParamData for a municipality from up to four server lists (general, GUI,
     * credentials, cover) and stores it with the given request type.
     */
    public ParamData insertMunicipyParams(List<?> paramData, List<?> paramGUI, List<?> paramCredentials,
                                          List<?> paramPortada, int idMunicipy, WS_Config_Parameters type) {
        // Created first and returned on every normal path, so the caller always gets an object
        // carrying idMunicipy, even when nothing is parsed or stored.
        ParamData paramD = new ParamData(idMunicipy);
        // Sin datos generales no se procesa ni se guarda nada
        if(paramData == null || paramData.size() == 0)
            return paramD;

        // Backups de otros municipios; se crea solo si hay alguno
        ArrayList listJSonArrayPrepare = null;
        {
            // Only the first row of each of the four lists is read. In the general row indices 0
            // to 2 are required; numbers are Double and intValue truncates them, so 1.0 becomes 1.
            List<?> param = (List<?>) paramData.get(0);
            paramD.setWithCat(((Double) param.get(0)).intValue());
            paramD.setLogo((String) param.get(1));
            paramD.setColor((String) param.get(2));

            // The notification value at index 3 is written to preferences immediately rather than
            // into paramD, so it stays stored even if a later cast in this method throws.
            if(param.size() > 3)
                HelpersPreferences.getInstance().storeNotifications(context, ((Double) param.get(3)).intValue());

            // Each further block is read only when the row is long enough; otherwise its fields
            // keep their ParamData defaults. For example, a 4-element row sets notifications from
            // index 3 and nothing from index 4 on.
            if(param.size() > 4) {
                // The lock type is converted from its integer code through
                // WS_TipoCandado.fromValue.
                paramD.setCandado(WS_TipoCandado.fromValue(((Double) param.get(4)).intValue()));

                if (param.size() > 5) {
                    // A row longer than 5 elements is expected to carry indices 5 to 8 together;
                    // hot change goes through WS_TipoHotChange.fromValue like the lock type.
                    paramD.setMultiSel(((Double) param.get(5)).intValue());
                    paramD.setHotChange(WS_TipoHotChange.fromValue(((Double) param.get(6)).intValue()));
                    paramD.setSelOptions(((Double) param.get(7)).intValue());
                    paramD.setSelProvincias(((Double) param.get(8)).intValue());

                    // Imagen responsive
                    // Only these three request types read the portrait and landscape images, and
                    // only when index 9 exists. Index 10 is read together with index 9. Other
                    // types leave both images unset.
                    switch (type) {
                        case WS_INITIALIZATION_CONFIG_PARAMETER:
                        case WS_START_CONFIG_PARAMETER:
                        case WS_CONFIG_CONFIG_PARAMETER:
                            if (param.size() > 9) {
                                paramD.setImagePortrait((String) param.get(9));
                                paramD.setImageLandscape((String) param.get(10));
                            }
                            break;
                    }
                }
            }
        }
        // When the GUI list is missing or empty, setDefaultCustomGUI is applied instead, so paramD
        // ends with either server or default GUI values.
        if(paramGUI != null && paramGUI.size() > 0) {
            List<?> param = (List<?>) paramGUI.get(0);

            // Indices 0 to 2 of the GUI row are not read. Indices 3 to 46 are read without size
            // checks, so the row needs at least 47 elements.
            paramD.setFontTITand(((Double) param.get(3)).intValue());
            paramD.setFontTXTand(((Double) param.get(4)).intValue());
            paramD.setFontTAMand(((Double) param.get(5)).intValue());
            paramD.setDesignPpal(((Double) param.get(6)).intValue());
            paramD.setDesignOpc(((Double) param.get(7)).intValue());
            // Colours and image references are cast to String and flags and sizes from Double; an
            // element of the other type throws ClassCastException.
            paramD.setMenuMuniFondo((String) param.get(8));
            paramD.setMenuMuniRedondo(((Double) param.get(9)).intValue());
            paramD.setMenuMuniTXT((String) param.get(10));
            paramD.setMenuMuniTexto((String) param.get(11));
            paramD.setMenuColorFondo((String) param.get(12));
            paramD.setMenuColorFondoSel((String) param.get(13));
            paramD.setMenuColorTXT((String) param.get(14));
            paramD.setMenuColorTXTSel((String) param.get(15));
            paramD.setMenuColorBadge((String) param.get(16));
            paramD.setMenuColorBadgeTXT((String) param.get(17));
            paramD.setMenuConLinea(((Double) param.get(18)).intValue());
            paramD.setMenuColorLinea((String) param.get(19));
            paramD.setMppalColorFondoCM((String) param.get(20));
            paramD.setMppalColorTXTCM((String) param.get(21));
            paramD.setMppalColorFondo((String) param.get(22));
            paramD.setMppalColorFondoSel((String) param.get(23));
            paramD.setMppalColorTIT((String) param.get(24));
            paramD.setMppalColorTXT((String) param.get(25));
            paramD.setMppalColorBadge((String) param.get(26));
            paramD.setMppalColorBadgeTXT((String) param.get(27));
            paramD.setMppalConLinea(((Double) param.get(28)).intValue());
            paramD.setMppalColorLinea((String) param.get(29));
            paramD.setMopcColorFondo((String) param.get(30));
            paramD.setMopcColorFondoSel((String) param.get(31));
            paramD.setMopcColorTIT((String) param.get(32));
            paramD.setMopcColorTXT((String) param.get(33));
            paramD.setMopcColorBadge((String) param.get(34));
            paramD.setMopcColorBadgeTXT((String) param.get(35));
            paramD.setMopcConLinea(((Double) param.get(36)).intValue());
            paramD.setMopcColorLinea((String) param.get(37));
            paramD.setCfgColorFondo((String) param.get(38));
            paramD.setCfgColorCAT((String) param.get(39));
            paramD.setCfgColorTIT((String) param.get(40));
            paramD.setCfgColorTXT((String) param.get(41));
            paramD.setCfgConLinea(((Double) param.get(42)).intValue());
            paramD.setCfgColorLinea((String) param.get(43));
            paramD.setCfgColorCheck((String) param.get(44));
            paramD.setImgPieMenu((String) param.get(45));
            paramD.setImgLogoIdentidad((String) param.get(46));
        } else {
            paramD.setDefaultCustomGUI();
        }
        // Credentials are optional, and without them those fields keep their ParamData defaults,
        // unlike the GUI block, which falls back to explicit defaults. Indices 0 to 13 are always
        // read here.
        if(paramCredentials != null && paramCredentials.size() > 0) {
            List<?> param = (List<?>) paramCredentials.get(0);

            paramD.setTipoCredenciales(((Double) param.get(0)).intValue());
            paramD.setIdentificacionUP(((Double) param.get(1)).intValue());
            paramD.setIdentificacionID(((Double) param.get(2)).intValue());
            paramD.setIdentificacionRS(((Double) param.get(3)).intValue());
            paramD.setIdentificacionH(((Double) param.get(4)).intValue());
            paramD.setBtnOlvido(((Double) param.get(5)).intValue());
            paramD.setBtnRegistro(((Double) param.get(6)).intValue());
            paramD.setRegistroURL((String) param.get(7));
            paramD.setOlvidoURL((String) param.get(8));
            paramD.setRedSocURL((String) param.get(9));
            paramD.setLogin(((Double) param.get(10)).intValue());
            paramD.setAyuda(((Double) param.get(11)).intValue());
            paramD.setAyudaURL((String) param.get(12));

            // Backup Municipios
            // Index 13 depends on the request type. For WS_START_CONFIG_PARAMETER it is a list of
            // [idMunicipy, value] pairs. The pair for this municipality sets bkUsuario, and every
            // other pair is collected for saveUpdateParam. If no pair matches, bkUsuario keeps its
            // default. If index 13 is not a list, it is set to 0. For any other type, index 13
            // must be a plain number.
            switch (type) {
                case WS_START_CONFIG_PARAMETER:
                    if(param.get(13) != null && param.get(13) instanceof List) {
                        // Recorremos y guardamos
                        for (List item : (List<List>) param.get(13)) {
                            // Example: idMunicipy 7 with index 13 [[7.0, 1.0], [9.0, 0.0]] sets
                            // bkUsuario to 1 and leaves a backups list holding only [9.0, 0.0].
                            int idMunicipyBK = ((Double) item.get(0)).intValue();
                            if (idMunicipyBK == idMunicipy)
                                paramD.setBkUsuario(((Double) item.get(1)).intValue());
                            else {
                                // Stays null for every request type other than
                                // WS_START_CONFIG_PARAMETER, and null is then what saveUpdateParam
                                // receives.
                                if (listJSonArrayPrepare == null)
                                    listJSonArrayPrepare = new ArrayList<>();
                                listJSonArrayPrepare.add(item);
                            }
                        }
                    } else
                        paramD.setBkUsuario(0);
                    break;

                default:
                    paramD.setBkUsuario(((Double) param.get(13)).intValue());
                    break;
            }

            // Datos Padron
            if(param.size() > 14) {
                // Index 14 needs more than 14 elements, and indices 15 and 16 are read together
                // once there are more than 15. A 15-element row therefore sets the padron flag but
                // leaves the help button and URL at their defaults.
                paramD.setIdentificacionPadron(((Double) param.get(14)).intValue());

                // Menu ayuda
                if(param.size() > 15) {
                    paramD.setBtnHelp(((Double) param.get(15)).intValue());
                    paramD.setHelpURL((String) param.get(16));
                }
            }
        }
        if( paramPortada != null && paramPortada.size() > 0) {
            List<?> param = (List<?>) paramPortada.get(0);

            // The cover row holds type, zip reference and date at indices 0 to 2; without a cover
            // list these fields keep their defaults.
            paramD.setTipoPortada(((Double) param.get(0)).intValue());
            paramD.setZipPortada((String) param.get(1));
            paramD.setDatePortada(((Double) param.get(2)).intValue());
        }
        // Storing happens once, after all four blocks are merged, together with the backups
        // gathered above. The early return for empty general data skips this call entirely.
        sqlParam.saveUpdateParam(paramD, type, listJSonArrayPrepare);
        return paramD;
    }
    //endregion

    /* HELPER FUNCTIONS */
    //region HELPER FUNCTIONS
    public void deleteDataTables(Context context, boolean installation, boolean geograficData) {
        // The writable database is opened through the caller's context with the password from the
        // string resources. The deletes below run between beginTransaction and endTransaction on
        // it.
        SQLiteDatabase db = RotacodeAppDB.getInstance(context).getWritableDatabase( context.getString(R.string.pwd_database));

        db.beginTransaction();

        try {
            // Installation and geographic tables are cleared only when requested, while
            // parameters, categories, menus, services and identifications are cleared on every
            // call. The menu, category and service item tables are not touched here.
            if (installation)
                sqlInstallation.deleteAllData();

            if (geograficData)
            {
                sqlCityHall.deleteAllData();
                sqlProvince.deleteAllData();
            }

            sqlParam.deleteAllData();
            sqlCategory.deleteAllData();
            sqlMenu.deleteAllData();
            sqlService.deleteAllData();
            sqlIdentification.deleteAllData();

            // Marking success is the last step of the try block. If any delete throws, it is
            // skipped and endTransaction rolls back instead of committing.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void recreateAllDatabase()
    {
        // Uses the singleton's stored context rather than a parameter; tables are recreated first
        // and installation data is cleared afterwards.
        RotacodeAppDB.getInstance(context).recreateAllTables(null);
        sqlInstallation.clearInstallationData();
    }

    public boolean isMultiEntidad() {
        return sqlCityHall.isMultiEntidad();
    }

    public boolean existsCryptoKey() {
        return sqlInstallation.existsCryptoKey();
    }

    public CityHallData retrieveCityHallFromCode(String code) {
        return sqlCityHall.retrieveCityHallFromCode(code);
    }
    //endregion

    /* PROVINCE */
    //region PROVINCE
    public ArrayList<ProvinceData> insertProvinces(List<?> provinces, boolean update) {
        // Rows are [id, name, language], plus a registration type at index 3 when update is true.
        // Example: [12.0, "X", "es", 2.0] with update gives id 12 and regType 2; without update,
        // index 3 is ignored.
        ArrayList<ProvinceData> arrayProvinces = new ArrayList<>();
        ProvinceData province;
        if (provinces != null) {
            for (int i = 0; i < provinces.size(); i++) {
                List<?> provinceMun = (List<?>) (provinces.get(i));
                province = new ProvinceData();
                province.setId(((Double) provinceMun.get(0)).intValue());
                province.setName((String) provinceMun.get(1));
                province.setLang((String) provinceMun.get(2));
                if (update) {
                    province.setRegType(((Double) provinceMun.get(3)).intValue());
                }
                arrayProvinces.add(province);
            }
            // The database is called only when at least one row was parsed; null or empty input
            // returns an empty list and writes nothing. update chooses insertFromServer or
            // updateFromServer for the whole batch.
            if (arrayProvinces.size() > 0) {
                if (!update) {
                    sqlProvince.insertFromServer(arrayProvinces);
                } else {
                    sqlProvince.updateFromServer(arrayProvinces);
                }
            }
        }

        // Returns the same objects that were handed to the province helper.
        return arrayProvinces;
    }

    public ProvinceData[] readAllProvinces(String language) {
        return sqlProvince.readAllProvinces(language);
    }
    //endregion

    /* MUNICIPIOS */
    //region MUNICIPIOS
    public ArrayList<CityHallData> insertMunicipies(List<?> municipies, boolean update) {
        ArrayList<CityHallData> arrayCityHall = new ArrayList<>();
        CityHallData city;
        if (municipies != null) {
            for (int i = 0; i < municipies.size(); i++) {
                // Rows start [province id, municipality id, name, language]. Without update, an
                // optional code sits at index 4; with update, index 4 is the required registration
                // type and the code moves to index 5. The code is set only when present and not
                // null.
                List<?> cityMun = (List<?>) (municipies.get(i));
                city = new CityHallData();
                city.setIdProvincia(((Double) cityMun.get(0)).intValue());
                city.setIdMunicipio(((Double) cityMun.get(1)).intValue());
                city.setDescMunicipio((String) cityMun.get(2));
                city.setIdioma((String) cityMun.get(3));
                if (!update) {
                    if (cityMun.size() > 4 && cityMun.get(4) != null) {
                        city.setCodigo((String) cityMun.get(4));
                    }
                } else {
                    city.setRegType(((Double) cityMun.get(4)).intValue());
                    if (cityMun.size() > 5 && cityMun.get(5) != null) {
                        city.setCodigo((String) cityMun.get(5));
                    }
                }
                arrayCityHall.add(city);
            }
            // As with provinces, an empty batch causes no database call, and update picks insert
            // or update for all rows at once.
            if (arrayCityHall.size() > 0) {
                if (!update) {
                    sqlCityHall.insertFromServer(arrayCityHall);
                } else {
                    sqlCityHall.updateFromServer(arrayCityHall);
                }
            }
        }
        return arrayCityHall;
    }

    public CityHallData[] readCityHallsProvince(int idProvince, String language) {
        return sqlCityHall.readCityHallsProvince(idProvince, language);
    }

    public String[] readAllLanguages(int idMunicipy) {
        return sqlCityHall.readAllLanguages(idMunicipy);
    }

    /**
     * Overload for the three values set during setup; the other overload hands over a whole
     * InstallationData.
     */
    public void updateInstallation(int idMunicipy,int provRegType, String language) {
        sqlInstallation.updateInstallation(idMunicipy, provRegType, language);
    }

    public void updateInstallation(InstallationData installationValues) {
        sqlInstallation.updateInstallation(installationValues);
    }

    public void updateInstallationWithIDMunicipy(int idMunicipy) {
        sqlInstallation.updateInstallationWithIDMunicipy(idMunicipy);
    }

    public void updateInstallationWithStatus(ESTADO_INSTALACION status) {
        sqlInstallation.updateInstallationWithStatus(status);
    }

    public void updateInstallationWithLanguage(String language) {
        sqlInstallation.updateInstallationWithLanguage(language);
    }

    public void updateInstallationWithUrlAlerts(String urlAlerts) {
        sqlInstallation.updateInstallationWithUrlAlerts(urlAlerts);
    }

    public void updateInstallationWithCryptoKey(String cryptoKey) {
        sqlInstallation.updateInstallationWithCryptoKey(cryptoKey);
    }

    //endregion

    /* MUNICPY MENU */
    //region MUNICIPY MENU
    public ArrayList<MenuData> insertMunicipyMenu(List<?> menu, boolean update) {
        ArrayList<MenuData> arrayMenu = new ArrayList<>();
        MenuData menuData;
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                // Indices 0 to 6 are required in both modes. With update, every optional field
                // moves one place right because regType takes index 7. Example: a 10-element row
                // without update sets idNativo from 7 and security and plus from 8 and 9. An
                // 11-element row with update sets regType from 7, idNativo from 8 and security and
                // plus from 9 and 10.
                List<?> menuMun = (List<?>) (menu.get(i));
                menuData = new MenuData();
                menuData.setIdMun(((Double) menuMun.get(0)).intValue());
                menuData.setIdMenu(((Double) menuMun.get(1)).intValue());
                menuData.setOrder(((Double) menuMun.get(2)).intValue());
                menuData.setType(((Double) menuMun.get(3)).intValue());
                menuData.setIcon((String) menuMun.get(4));
                menuData.setUrl((String) menuMun.get(5));
                menuData.setDateUpdate(((Double) menuMun.get(6)).intValue());
                if (!update) {
                    if (menuMun.size() > 7 && menuMun.get(7) != null) {
                        menuData.setIdNativo(((Double) menuMun.get(7)).intValue());
                    }
                    // security and plus are read as a pair, keyed only on whether index 8 is
                    // present and not null.
                    if (menuMun.size() > 8 && menuMun.get(8) != null) {
                        menuData.setSecurity(((Double) menuMun.get(8)).intValue());
                        menuData.setPlus((String) menuMun.get(9));
                    }
                } else {
                    if (menuMun.size() > 7 && menuMun.get(7) != null) {
                        menuData.setRegType(((Double) menuMun.get(7)).intValue());
                    }
                    if ((menuMun.size() > 8) && menuMun.get(8) != null) {
                        menuData.setIdNativo(((Double) menuMun.get(8)).intValue());
                    }
                    if (menuMun.size() > 9 && menuMun.get(9) != null) {
                        menuData.setSecurity(((Double) menuMun.get(9)).intValue());
                        menuData.setPlus((String) menuMun.get(10));
                    }
                }
                arrayMenu.add(menuData);
            }
            // One batch call per list; update decides whether existing menus are updated or new
            // ones inserted.
            if (arrayMenu.size() > 0) {
                if (!update) {
                    sqlMenu.insertFromServer(arrayMenu);
                } else {
                    sqlMenu.updateFromServer(arrayMenu);
                }
            }
        }
        return arrayMenu;
    }

    public ArrayList<MenuItemData> insertMuncipyMenuItems(List<?> menuItems) {
        ArrayList<MenuItemData> arrayItems = new ArrayList<>();
        MenuItemData menuItem;
        if (menuItems != null) {
            for (int i = 0; i < menuItems.size(); i++) {
                // Menu item rows are [idMenu, title, language]. There is no update mode, so a
                // non-empty batch always goes to insertFromServer.
                List<?> menuMun = (List<?>) (menuItems.get(i));
                menuItem = new MenuItemData();
                menuItem.setIdMenu(((Double) menuMun.get(0)).intValue());
                menuItem.setTitle((String) menuMun.get(1));
                menuItem.setLng((String) menuMun.get(2));
                arrayItems.add(menuItem);
            }
            if (arrayItems.size() > 0) {
                sqlMenuItem.insertFromServer(arrayItems);
            }
        }
        return arrayItems;
    }

    public DrawerData[] readMenuCityHall(int idMunicipy, String language, boolean search , boolean first) {
        // The search and first flags are passed through unchanged; the drawer entries are built by
        // the menu helper.
        return sqlMenu.readMenuCityHall(idMunicipy, language, search,first);
    }

    public int getMaxDateUpdateMenu(int idMunicipy) {
        return sqlMenu.getMaxDateUpdateMenu(idMunicipy);
    }
    //endregion

    //region CATEGORIES
    public ArrayList<CategoryData> insertMunicipyCategories(List<?> categories, boolean update) {
        ArrayList<CategoryData> arrayCategories = new ArrayList<>();
        CategoryData categoryData;
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                // Rows are [idMun, idCat, order, icon, dateUpdate]. Example: [7.0, 3.0, 1.0, "i",
                // 100.0, 2.0] with update gives category 3 of municipality 7 at order 1 with
                // regType 2.
                List<?> categoriesMun = (List<?>) (categories.get(i));
                categoryData = new CategoryData();
                categoryData.setIdMun(((Double) categoriesMun.get(0)).intValue());
                categoryData.setIdCat(((Double) categoriesMun.get(1)).intValue());
                categoryData.setOrder(((Double) categoriesMun.get(2)).intValue());
                categoryData.setIcon((String) categoriesMun.get(3));
                categoryData.setDateUpdate(((Double) categoriesMun.get(4)).intValue());
                // Only updates read index 5, and a null there leaves regType unset. New rows read
                // nothing past index 4.
                if (update) {
                    if ((categoriesMun.get(5) != null)) {
                        categoryData.setRegType(((Double) categoriesMun.get(5)).intValue());
                    }
                }
                arrayCategories.add(categoryData);
            }
            if (arrayCategories.size() > 0)
            {
                if(!update)
                {
                    sqlCategory.insertFromServer(arrayCategories);
                }
                else
                {
                    sqlCategory.updateFromServer(arrayCategories);
                }
            }
        }
        return arrayCategories;
    }

    public ArrayList<CategoryItemData> insertMunicipyCategoriesItems(List<?>categoriesItems) {
        ArrayList<CategoryItemData> arrayCategoriesItems = new ArrayList<>();
        CategoryItemData categoryItem;
        if (categoriesItems != null) {
            for (int i = 0; i < categoriesItems.size(); i++) {
                // Category item rows are [idCat, title, description, language] and are always
                // inserted, never updated.
                List<?> categoriesItemMun = (List<?>) (categoriesItems.get(i));
                categoryItem = new CategoryItemData();
                categoryItem.setIdCat(((Double) categoriesItemMun.get(0)).intValue());
                categoryItem.setTitle((String) categoriesItemMun.get(1));
                categoryItem.setDescription((String) categoriesItemMun.get(2));
                categoryItem.setLng((String) categoriesItemMun.get(3));
                arrayCategoriesItems.add(categoryItem);
            }
            if (arrayCategoriesItems.size() > 0) {
                sqlCategoryItem.insertFromServer(arrayCategoriesItems);
            }
        }
        return arrayCategoriesItems;
    }

    public CategoriesData readCategory(int categoryID, int idMunicipy, String language) {
        return sqlCategory.readCategory(categoryID, idMunicipy, language);
    }

    public CategoriesData[] readAllCategories(int IdMunicipio, String lgn) {
        return sqlCategory.readAllCategories(IdMunicipio, lgn);
    }

    public int getMaxDateUpdateCategory(int idMunicipio) {
        return sqlCategory.getMaxDateUpdateCategory(idMunicipio);
    }
    //endregion

    //region SERVICES
    public ArrayList<ServiceData> insertMunicipyServices(List<?> services, boolean update) {
        // indice is the position of the first optional field, idNat, with plus right after it: 9
        // for new rows, 10 for updates, where regType takes index 9.
        int indice=0;
        ArrayList<ServiceData> arrayServices = new ArrayList<>();
        ServiceData serviceData;
        if (services != null) {
            for (int i = 0; i < services.size(); i++) {
                List<?> servicesMun = (List<?>) (services.get(i));
                // Indices 0 to 8 are required, except order at index 3, which may be null and then
                // keeps its default. Security at index 4 must be a number.
                serviceData = new ServiceData();
                // idMunicipio
                serviceData.setIdMun(((Double) servicesMun.get(0)).intValue());
                // idCat
                serviceData.setIdCat(((Double) servicesMun.get(1)).intValue());
                // idServ
                serviceData.setIdServ(((Double) servicesMun.get(2)).intValue());
                // posicion
                if(!(servicesMun.get(3) == null))
                    serviceData.setOrder(((Double) servicesMun.get(3)).intValue());
                // security
                serviceData.setSecurity(((Double) servicesMun.get(4)).intValue());
                //tipo
                serviceData.setType(((Double) servicesMun.get(5)).intValue());
                //icon
                serviceData.setIcon((String) servicesMun.get(6));
                //url
                serviceData.setUrl((String) servicesMun.get(7));
                // date_update
                serviceData.setDateUpdate(((Double) servicesMun.get(8)).intValue());
                // Updates
                if (update) {
                    indice=10;
                    if(!(servicesMun.get(9) == null))
                        serviceData.setRegType(((Double) servicesMun.get(9)).intValue());
                } else
                    indice=9;
                // idNat y plus opcionales
                if (servicesMun.size()-1 >= indice) {
                    // The optional block is entered only when the row reaches indice. Example
                    // without update: an 11-element row sets idNat from 9, advances indice to 10
                    // and sets plus from 10.
                    if((servicesMun.get(indice) != null)) {
                        // The post-increment moves to plus only after idNat is read. When idNat is
                        // null, indice stays put, the same null slot is checked again and plus is
                        // left unset.
                        serviceData.setIdNat(((Double) servicesMun.get(indice++)).intValue());
                    }
                    if((servicesMun.get(indice) != null)) {
                        serviceData.setPlus((String) servicesMun.get(indice));
                    }
                }
                arrayServices.add(serviceData);
            }
            // As with menus and categories, there is no database call for an empty batch, and
            // update selects insert or update for the whole list.
            if (arrayServices.size() > 0) {
                if (!update) {
                    sqlService.insertFromServer(arrayServices);
                } else {
                    sqlService.updateFromServer(arrayServices);
                }
            }
        }
        return arrayServices;
    }

    public ArrayList<ServiceItemData> insertMunicipyServicesItems(List<?> servicesItems) {
        ArrayList<ServiceItemData> arrayServicesItems = new ArrayList<>();
        ServiceItemData serviceItem;
        if (servicesItems != null) {
            for (int i = 0; i < servicesItems.size(); i++) {
                // Service item rows are [idServ, title, description, language]; like the other
                // item lists, they are only inserted.
                List<?> serviceItemMun = (List<?>) (servicesItems.get(i));
                serviceItem = new ServiceItemData();
                serviceItem.setIdServ(((Double) serviceItemMun.get(0)).intValue());
                serviceItem.setTitle((String) serviceItemMun.get(1));
                serviceItem.setDescription((String) serviceItemMun.get(2));
                serviceItem.setLng((String) serviceItemMun.get(3));
                arrayServicesItems.add(serviceItem);
            }
            if (arrayServicesItems.size() > 0) {
                sqlServiceItem.insertFromServer(arrayServicesItems);
            }
        }
        return arrayServicesItems;
    }

    public ServicesData readService(int serviceID, int IdMunicipio, String language) {
        return sqlService.readService(serviceID, IdMunicipio, language);
    }

    /**
     * showPrivateServices and categoryID are passed through unchanged; the service helper applies
     * the filtering.
     */
    public ServicesData[] readAllServices(boolean showPrivateServices, int categoryID, int idMunicipy, String language) {
        return sqlService.readAllServices(showPrivateServices, categoryID, idMunicipy, language);
    }

    public ServiceData readDetailService(int serviceID) {
        return sqlService.readDetailService(serviceID);
    }

    public int getMaxDateUpdateService(int idMunicipio) {
        return sqlService.getMaxDateUpdateService(idMunicipio);
    }

    public void checkOpenService(int serviceID) { sqlService.checkOpenService(serviceID); }

    public int getTotalNewServices(int idMunicipio, int categoryID) {
        return sqlService.getTotalNewServices(idMunicipio, categoryID);
    }
    //endregion

    public CityHallData readDetailCityHall(int idMunicipy, String language) {
        return sqlCityHall.readDetailCityHall(idMunicipy, language);
    }
}
