/*
 * Keeps one row of display and login parameters per municipality in the encrypted "param" table,
 * keyed by param_id_mun. Reads build a fixed 75-column SELECT, and readParamData maps each cursor
 * row to a ParamData by column position. Writes go through saveUpdateParam, which checks whether
 * the key exists, then inserts or updates the values from getFillContentValues, then applies
 * bkUsuario overrides, all inside one transaction. The column order in readAllFieldsParamString
 * must stay in step with the indexes in readParamData and with the names used in
 * getFillContentValues and the tabla schema.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_Config_Parameters;
import com.pelvito.core.core.enumerados.WS_TipoCandado;
import com.pelvito.core.core.enumerados.WS_TipoHotChange;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.model.data.ParamData;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLParam
{

    /**
     * Single database handle shared by every method. Nothing in this class closes it, so whoever
     * opened it keeps ownership of its lifetime.
     */
    private SQLiteDatabase db;

    /**
     * Uses a handle the caller already opened, for example one that is already inside another
     * operation on the same database.
     */
    public SQLParam(SQLiteDatabase db)
    {
        this.db = db;
    }

    public SQLParam(Context context)
    {
        // Gets the writable handle from the RotacodeAppDB singleton, which is opened with a key
        // read from a string resource. A wrong or missing key makes this constructor fail.
        db = RotacodeAppDB.getInstance(context).getWritableDatabase(context.getString(R.string.pwd_database));
    }

    //*****************************************************************************************
    // readAllParamData()
    // Recupera un array con todos los registros.
    //*****************************************************************************************
    public ParamData[] readAllParamData()
    {
        // Stays null if the query itself throws, so a null return (failed query) differs from an
        // empty array (empty table).
        ParamData[] data = null;
        Cursor cursor = null;
        try
        {
            String selectQuery = readAllFieldsParamString();

            // No selection arguments are needed because the query has no WHERE clause and returns
            // every row.
            cursor = db.rawQuery(selectQuery, null);
            // The cursor is positioned on the first row before the count check because the
            // do-while body below reads the current row before it advances.
            cursor.moveToFirst();

            // The array is sized from getCount(), so the loop can write by index without growing
            // it. With 3 rows, x runs 0, 1, 2, and moveToNext() returns false after the third row.
            if(cursor.getCount() > 0)
            {
                data = new ParamData[cursor.getCount()];

                int x = 0;
                do
                {
                    // readParamData parses numeric columns with Integer.parseInt, so a NULL or
                    // non-numeric value throws. That exception ends the loop and is logged by the
                    // catch below.
                    data[x++] = readParamData(cursor);
                } while (cursor.moveToNext());
            }
            else {
                data = new ParamData[0];
            }

        } catch (Exception ex) {
            Log.e("ReadAll", "Error: " + ex.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
        }


        return(data);
    }





    //*****************************************************************************************
    // readParam(int idMun)
    // Recupera la información sobre el municipio.
    //*****************************************************************************************
    public ParamData readParam(int idMun)
    {
        ParamData data = null;
        Cursor cursor = null;
        try
        {
            // idMun is an int, so the text added here is only a number. Because param_id_mun is
            // the primary key, at most one row can match.
            String selectQuery = readAllFieldsParamString() + " WHERE param_id_mun = " + idMun;

            cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            if(cursor.getCount() > 0)
            {
                // Converts only the current row. When no row matches, data stays null, and callers
                // must handle that null as "not found".
                data = readParamData(cursor);
            }
        } catch (Exception ex) {
            // Any parse or query error is logged and swallowed here, so the caller gets null
            // exactly as it would for a missing row.
            Log.e("ReadParam", "Error: " + ex.getMessage());
        } finally {
            if(cursor != null)
                cursor.close();
        }


        return(data);
    }





    //*****************************************************************************************
    // deleteAllData()
    // Borra todos los registros de la tabla.
    //*****************************************************************************************
    public void deleteAllData()
    {
        // A null where clause deletes every row in the table. The table itself is kept.
        db.delete("param", null, null);
    }


    //******************************************************************************************
    // saveUpdateParam()
    // Inserta o actualiza el registro, dependiendo del estado del mismo.
    //******************************************************************************************
    public void saveUpdateParam(ParamData newParam, WS_Config_Parameters typeWSCall, List<?> configTipoCredenciales)
    {
        // A null parameter set returns before a transaction is opened, so the database is left
        // untouched.
        if(newParam == null)
            return;

        // The existence check, the write and the credential updates commit together only when
        // setTransactionSuccessful() is reached. An exception before that point rolls them back.
        db.beginTransaction();
        try {
            // If existsParam fails it logs and returns false, and the insert path then runs.
            // insertData uses replace, so an existing row with the same key is still overwritten
            // and not duplicated.
            if(!existsParam(newParam.getIdMun()))
                insertData(newParam, typeWSCall);
            else {
                updateData(newParam, typeWSCall);
            }

            // Cada elemento es una lista [id_mun, bkUsuario]
            if(configTipoCredenciales != null) {
                for(Object id_tipocred: configTipoCredenciales) {
                    // The cast is unchecked. An element that is not a List of Double throws
                    // ClassCastException when it is read, which skips setTransactionSuccessful and
                    // rolls back the main write as well.
                    List<Double> param = (List<Double>) id_tipocred;
                    // The key is truncated to an int and matched as text, the same way as in
                    // updateData. For example, the element [12.0, 1.0] targets the row whose
                    // param_id_mun is 12.
                    String[] args = new String[]{String.valueOf(param.get(0).intValue())};
                    ContentValues updateValues = new ContentValues();
                    // Runs after the main insert or update, so it overrides the bkUsuario written
                    // from newParam. The target can be any municipality, not only newParam's. A
                    // key with no matching row updates nothing and raises no error.
                    updateValues.put("bkUsuario", param.get(1).intValue());
                    db.update("param", updateValues, "param_id_mun=?", args);
                }
            }

            // Success !
            db.setTransactionSuccessful();
        } finally {
            // Commits if setTransactionSuccessful was reached and rolls back otherwise. Any
            // exception still propagates to the caller because this method has no catch.
            db.endTransaction();
        }
    }

    //******************************************************************************************
    // Comprueba si el registro existe o no.
    //******************************************************************************************
    private boolean existsParam(int idMun)
    {
        // Stays false on any query error, which makes the caller take the insert path.
        boolean exists = false;
        Cursor cursor = null;
        try
        {
            String returnColumns[] = {"param_id_mun"};
            String selection = "param_id_mun=?";
            String[] selectionArgs = new String[]{String.valueOf(idMun)};

            // Selects only the key column, because only the row count is needed.
            cursor = db.query("param", returnColumns, selection, selectionArgs, null, null, null);

            // The primary key means the count is 0 or 1.
            if(cursor.getCount() > 0)
                exists = true;

        } catch (Exception ex) {
            // Errors here are logged and swallowed instead of being thrown to saveUpdateParam.
            Log.e("Menu ", "Error: " + ex.getMessage());
        } finally {
            if(cursor != null)
            cursor.close();
        }

        return(exists);
    }

    //******************************************************************************************
    // insertData()
    // Inserta el registro.
    //******************************************************************************************
    private void insertData(ParamData newParam, WS_Config_Parameters typeWSCall)
    {
        // Replace deletes any row with the same primary key and then inserts, so columns left out
        // of the values get their schema default. When typeWSCall is not one of the three
        // configuration calls, the image columns are not in the values and end up NULL on this
        // path.
        db.replace("param", null, getFillContentValues(newParam, typeWSCall));
    }

    //******************************************************************************************
    // updateData()
    // Actualiza el registro.
    //******************************************************************************************
    private void updateData(ParamData newParam, WS_Config_Parameters typeWSCall)
    {
        // The key is passed as a string argument, and SQLite's column affinity compares it with
        // the integer column.
        String[] args = new String[]{String.valueOf(newParam.getIdMun())};
        // Only the columns in the values are changed. When typeWSCall leaves out the images, the
        // stored image_portrait and image_landscape keep their previous values on this path.
        db.update("param", getFillContentValues(newParam, typeWSCall), "param_id_mun=?", args);
    }

    //******************************************************************************************
    // deleteData()
    // Borra el registro.
    //******************************************************************************************
    private void deleteData(ParamData param)
    {
        // Removes at most one row, the one whose primary key equals the parameter's id.
        String[] args = new String[]{String.valueOf(param.getIdMun())};
        db.delete("param", "param_id_mun=?", args);
    }

    //******************************************************************************************
    // readAllFieldsParamString()
    // Devuelve el string sql para recorrer todos los campos y los registros de la tabla.
    //******************************************************************************************
    private String readAllFieldsParamString()
    {
        // The position of each name here is the index readParamData reads it by. For example,
        // menuMuniFondo is index 16, tipoCredenciales is index 55, and datePortada is index 74.
        // Adding, removing or reordering a column means shifting every later index there.
        String query = "SELECT param_id_mun, whitCat, logo, color, candado, multisel, hot_change," +
                       " sel_options, sel_provincias, image_portrait, image_landscape," +
                       " fontTITand, fontTXTand, fontTAMand, designPpal, designOpc," +
                       " menuMuniFondo, menuMuniRedondo, menuMuniTXT, menuMuniTexto," +
                       " menuColorFondo, menuColorFondoSel, menuColorTXT, menuColorTXTsel, menuColorBadge, menuColorBadgeTXT, menuConLinea, menuColorLinea," +
                       " mppalColorFondoCM, mppalColorTXTCM, mppalColorFondo, mppalColorFondoSel, mppalColorTIT, mppalColorTXT, mppalColorBadge, mppalColorBadgeTXT, mppalConLinea, mppalColorLinea," +
                       " mopcColorFondo, mopcColorFondoSel, mopcColorTIT, mopcColorTXT, mopcColorBadge, mopcColorBadgeTXT, mopcConLinea, mopcColorLinea," +
                       " cfgColorFondo, cfgColorCAT, cfgColorTIT, cfgColorTXT, cfgConLinea, cfgColorLinea, cfgColorCheck," +
                       " imgPieMenu, imgLogoIdentidad," +
                       " tipoCredenciales, identificacionUP, identificacionPadron, identificacionID, identificacionRS, identificacionH," +
                       " btnOlvido, btnRegistro, registroURL, olvidoURL, redSocURL, login, ayuda, ayudaURL," +
                       " bkUsuario, btnHelp, helpURL, tipoPortada, zipPortada, datePortada" +
                       " FROM param";

        return(query);
    }

    //******************************************************************************************
    // getFillContentValues()
    // Devuelve un objeto ContentValues con los valores para ser actualizado o insertado.
    //******************************************************************************************
    private ContentValues getFillContentValues(ParamData newParam, WS_Config_Parameters typeWSCall)
    {
        // Builds the values shared by insertData and updateData. Which keys are present decides
        // which columns an update changes and which an insert gets.
        ContentValues values = new ContentValues();

        // Añado los campos más necesarios para la operación
        values.put("param_id_mun",      newParam.getIdMun());
        values.put("whitCat",           newParam.getWithCat());
        values.put("logo",              newParam.getLogo());
        values.put("color",             newParam.getColor());
        // Enumerations are stored as their numeric value. readParamData turns them back with
        // fromValue after it parses the column.
        values.put("candado",           newParam.getCandado().getValue());
        values.put("multisel",          newParam.isMultiSel());
        values.put("hot_change",        newParam.getHotChange().getValue());
        values.put("sel_options",       newParam.isSelOptions());
        values.put("sel_provincias",    newParam.isSelProvincias());

        // Añado la imagen solo para estas llamadas de configuración
        switch (typeWSCall)
        {
            // These three call types, which share one branch, are the only ones that write images.
            // Because a switch on a null enum throws NullPointerException, a null typeWSCall
            // aborts the save, and the enclosing transaction rolls back.
            case WS_INITIALIZATION_CONFIG_PARAMETER:
            case WS_START_CONFIG_PARAMETER:
            case WS_CONFIG_CONFIG_PARAMETER:
                // Other call types leave both image keys out, so the effect depends on the path:
                // an update keeps the old images, while the replace on insert clears them.
                values.put("image_portrait", newParam.getImagePortrait());
                values.put("image_landscape", newParam.getImageLandscape());
                break;
        }

        // Añado el resto de campos
        values.put("fontTITand", newParam.getFontTITand());
        // The GUI fields from here to imgLogoIdentidad are always written, even though
        // readParamData may ignore them when menuMuniFondo is empty.
        values.put("fontTXTand", newParam.getFontTXTand());
        values.put("fontTAMand", newParam.getFontTAMand());
        values.put("designPpal", newParam.getDesignPpal());
        values.put("designOpc", newParam.getDesignOpc());
        values.put("menuMuniFondo", newParam.getMenuMuniFondo());
        values.put("menuMuniRedondo", newParam.getMenuMuniRedondo());
        values.put("menuMuniTXT", newParam.getMenuMuniTXT());
        values.put("menuMuniTexto", newParam.getMenuMuniTexto());
        values.put("menuColorFondo", newParam.getMenuColorFondo());
        values.put("menuColorFondoSel", newParam.getMenuColorFondoSel());
        values.put("menuColorTXT", newParam.getMenuColorTXT());
        values.put("menuColorTXTsel", newParam.getMenuColorTXTSel());
        values.put("menuColorBadge", newParam.getMenuColorBadge());
        values.put("menuColorBadgeTXT", newParam.getMenuColorBadgeTXT());
        values.put("menuConLinea", newParam.getMenuConLinea());
        values.put("menuColorLinea", newParam.getMenuColorLinea());
        values.put("mppalColorFondoCM", newParam.getMppalColorFondoCM());
        values.put("mppalColorTXTCM", newParam.getMppalColorTXTCM());
        values.put("mppalColorFondo", newParam.getMppalColorFondo());
        values.put("mppalColorFondoSel", newParam.getMppalColorFondoSel());
        values.put("mppalColorTIT", newParam.getMppalColorTIT());
        values.put("mppalColorTXT", newParam.getMppalColorTXT());
        values.put("mppalColorBadge", newParam.getMppalColorBadge());
        values.put("mppalColorBadgeTXT", newParam.getMppalColorBadgeTXT());
        values.put("mppalConLinea", newParam.getMppalConLinea());
        values.put("mppalColorLinea", newParam.getMppalColorLinea());
        values.put("mopcColorFondo", newParam.getMopcColorFondo());
        values.put("mopcColorFondoSel", newParam.getMopcColorFondoSel());
        values.put("mopcColorTIT", newParam.getMopcColorTIT());
        values.put("mopcColorTXT", newParam.getMopcColorTXT());
        values.put("mopcColorBadge", newParam.getMopcColorBadge());
        values.put("mopcColorBadgeTXT", newParam.getMopcColorBadgeTXT());
        values.put("mopcConLinea", newParam.getMopcConLinea());
        values.put("mopcColorLinea", newParam.getMopcColorLinea());
        values.put("cfgColorFondo", newParam.getCfgColorFondo());
        values.put("cfgColorCAT", newParam.getCfgColorCAT());
        values.put("cfgColorTIT", newParam.getCfgColorTIT());
        values.put("cfgColorTXT", newParam.getCfgColorTXT());
        values.put("cfgConLinea", newParam.getCfgConLinea());
        values.put("cfgColorLinea", newParam.getCfgColorLinea());
        values.put("cfgColorCheck", newParam.getCfgColorCheck());
        values.put("imgPieMenu", newParam.getImgPieMenu());
        values.put("imgLogoIdentidad", newParam.getImgLogoIdentidad());
        values.put("tipoCredenciales", newParam.getTipoCredenciales());
        values.put("identificacionUP", newParam.getIdentificacionUP());
        values.put("identificacionPadron", newParam.getIdentificacionPadron());
        values.put("identificacionID", newParam.getIdentificacionID());
        values.put("identificacionRS", newParam.getIdentificacionRS());
        values.put("identificacionH", newParam.getIdentificacionH());
        values.put("btnOlvido", newParam.getBtnOlvido());
        values.put("btnRegistro", newParam.getBtnRegistro());
        values.put("registroURL", newParam.getRegistroURL());
        values.put("olvidoURL", newParam.getOlvidoURL());
        values.put("redSocURL", newParam.getRedSocURL());
        values.put("login", newParam.getLogin());
        values.put("ayuda", newParam.getAyuda());
        values.put("ayudaURL", newParam.getAyudaURL());
        // Written from newParam here, but saveUpdateParam may overwrite it afterwards from the
        // configTipoCredenciales list within the same transaction.
        values.put("bkUsuario", newParam.getBkUsuario());
        values.put("btnHelp", newParam.getBtnHelp());
        values.put("helpURL", newParam.getHelpURL());
        values.put("tipoPortada", newParam.getTipoPortada());
        values.put("zipPortada", newParam.getZipPortada());
        // Must be a numeric value, because readParamData reads index 74 back with
        // Integer.parseInt.
        values.put("datePortada", newParam.getDatePortada());

        return(values);
    }

    //******************************************************************************************
    // readParamData()
    // Recupera un registro de la tabla, según posición indicada.
    //******************************************************************************************
    private ParamData readParamData(Cursor cursor)
    {
        // The key column is read as text and parsed. SQLite returns integer columns as their
        // decimal string, for example "12" becomes 12.
        ParamData param = new ParamData(Integer.parseInt(cursor.getString(0)));

        param.setWithCat(Integer.parseInt(cursor.getString(1)));
        param.setLogo(cursor.getString(2));
        param.setColor(cursor.getString(3));
        // The stored numeric value goes back through fromValue. What fromValue returns for a
        // number it does not know is decided by WS_TipoCandado.
        param.setCandado(WS_TipoCandado.fromValue(Integer.parseInt(cursor.getString(4))));
        param.setMultiSel(Integer.parseInt(cursor.getString(5)));
        param.setHotChange(WS_TipoHotChange.fromValue(Integer.parseInt(cursor.getString(6))));
        param.setSelOptions(Integer.parseInt(cursor.getString(7)));
        param.setSelProvincias(Integer.parseInt(cursor.getString(8)));
        param.setImagePortrait(cursor.getString(9));
        param.setImageLandscape(cursor.getString(10));

        // Si no hay datos de GUI (menuMuniFondo vacío), establezco valores por defecto
        if(Helpers.getInstance().isEmptyString(cursor.getString(16)))
            param.setDefaultCustomGUI();
        else {
            // This branch reads indexes 11 to 54 only when column 16 has a value. Otherwise
            // setDefaultCustomGUI replaces the whole block, including the fonts and designs at
            // indexes 11 to 15, and the stored values are ignored.
            param.setFontTITand(Integer.parseInt(cursor.getString(11)));
            param.setFontTXTand(Integer.parseInt(cursor.getString(12)));
            param.setFontTAMand(Integer.parseInt(cursor.getString(13)));
            param.setDesignPpal(Integer.parseInt(cursor.getString(14)));
            param.setDesignOpc(Integer.parseInt(cursor.getString(15)));
            param.setMenuMuniFondo(cursor.getString(16));
            param.setMenuMuniRedondo(Integer.parseInt(cursor.getString(17)));
            param.setMenuMuniTXT(cursor.getString(18));
            param.setMenuMuniTexto(cursor.getString(19));
            param.setMenuColorFondo(cursor.getString(20));
            param.setMenuColorFondoSel(cursor.getString(21));
            param.setMenuColorTXT(cursor.getString(22));
            param.setMenuColorTXTSel(cursor.getString(23));
            param.setMenuColorBadge(cursor.getString(24));
            param.setMenuColorBadgeTXT(cursor.getString(25));
            param.setMenuConLinea(Integer.parseInt(cursor.getString(26)));
            param.setMenuColorLinea(cursor.getString(27));
            param.setMppalColorFondoCM(cursor.getString(28));
            param.setMppalColorTXTCM(cursor.getString(29));
            param.setMppalColorFondo(cursor.getString(30));
            param.setMppalColorFondoSel(cursor.getString(31));
            param.setMppalColorTIT(cursor.getString(32));
            param.setMppalColorTXT(cursor.getString(33));
            param.setMppalColorBadge(cursor.getString(34));
            param.setMppalColorBadgeTXT(cursor.getString(35));
            param.setMppalConLinea(Integer.parseInt(cursor.getString(36)));
            param.setMppalColorLinea(cursor.getString(37));
            param.setMopcColorFondo(cursor.getString(38));
            param.setMopcColorFondoSel(cursor.getString(39));
            param.setMopcColorTIT(cursor.getString(40));
            param.setMopcColorTXT(cursor.getString(41));
            param.setMopcColorBadge(cursor.getString(42));
            param.setMopcColorBadgeTXT(cursor.getString(43));
            param.setMopcConLinea(Integer.parseInt(cursor.getString(44)));
            param.setMopcColorLinea(cursor.getString(45));
            param.setCfgColorFondo(cursor.getString(46));
            param.setCfgColorCAT(cursor.getString(47));
            param.setCfgColorTIT(cursor.getString(48));
            param.setCfgColorTXT(cursor.getString(49));
            param.setCfgConLinea(Integer.parseInt(cursor.getString(50)));
            param.setCfgColorLinea(cursor.getString(51));
            param.setCfgColorCheck(cursor.getString(52));
            param.setImgPieMenu(cursor.getString(53));
            param.setImgLogoIdentidad(cursor.getString(54));
        }

        // Indexes 55 to 74 are always read, whatever the GUI branch did. Every Integer.parseInt
        // here throws NumberFormatException on a NULL column, which fails the whole read in the
        // calling method.
        param.setTipoCredenciales(Integer.parseInt(cursor.getString(55)));
        param.setIdentificacionUP(Integer.parseInt(cursor.getString(56)));
        param.setIdentificacionPadron(Integer.parseInt(cursor.getString(57)));
        param.setIdentificacionID(Integer.parseInt(cursor.getString(58)));
        param.setIdentificacionRS(Integer.parseInt(cursor.getString(59)));
        param.setIdentificacionH(Integer.parseInt(cursor.getString(60)));
        param.setBtnOlvido(Integer.parseInt(cursor.getString(61)));
        param.setBtnRegistro(Integer.parseInt(cursor.getString(62)));
        param.setRegistroURL(cursor.getString(63));
        param.setOlvidoURL(cursor.getString(64));
        param.setRedSocURL(cursor.getString(65));
        param.setLogin(Integer.parseInt(cursor.getString(66)));
        param.setAyuda(Integer.parseInt(cursor.getString(67)));
        param.setAyudaURL(cursor.getString(68));
        param.setBkUsuario(Integer.parseInt(cursor.getString(69)));
        param.setBtnHelp(Integer.parseInt(cursor.getString(70)));
        param.setHelpURL(cursor.getString(71));
        param.setTipoPortada(Integer.parseInt(cursor.getString(72)));
        param.setZipPortada(cursor.getString(73));
        // The last column, index 74, so the SELECT list must hold exactly 75 columns, numbered 0
        // to 74.
        param.setDatePortada(Integer.parseInt(cursor.getString(74)));

        return(param);
    }



    // **************************************************************************************
    // tabla
    // **************************************************************************************
    public static final String tabla = "create table param ("+
            "param_id_mun integer, " +
            "whitCat tinyint(1), " +
            "logo varchar(256), " +
            "color varchar(6), " +
            "candado tinyint(1), " +
            "multisel tinyint(1), " +
            "hot_change tinyint(1), " +
            "sel_options tinyint(1), " +
            "sel_provincias tinyint(1), " +
            "image_portrait varchar(256), " +
            "image_landscape varchar(256), " +

            // **************************************************************************************
            // GUI CUSTOMER
            // **************************************************************************************
            "fontTITand tinyint(3), " +
            "fontTXTand tinyint(3), " +
            "fontTAMand tinyint(3), " +
            "designPpal tinyint(3), " +
            "designOpc tinyint(3), " +
            "menuMuniFondo varchar(6), " +
            "menuMuniRedondo tinyint(1), " +
            "menuMuniTXT varchar(6), " +
            "menuMuniTexto varchar(150), " +
            "menuColorFondo varchar(6), " +
            "menuColorFondoSel varchar(6), " +
            "menuColorTXT varchar(6), " +
            "menuColorTXTsel varchar(6), " +
            "menuColorBadge varchar(6), " +
            "menuColorBadgeTXT varchar(6), " +
            "menuConLinea tinyint(1), " +
            "menuColorLinea varchar(6), " +
            "mppalColorFondoCM varchar(6), " +
            "mppalColorTXTCM varchar(6), " +
            "mppalColorFondo varchar(6), " +
            "mppalColorFondoSel varchar(6), " +
            "mppalColorTIT varchar(6), " +
            "mppalColorTXT varchar(6), " +
            "mppalColorBadge varchar(6), " +
            "mppalColorBadgeTXT varchar(6), " +
            "mppalConLinea tinyint(1), " +
            "mppalColorLinea varchar(6), " +
            "mopcColorFondo varchar(6), " +
            "mopcColorFondoSel varchar(6), " +
            "mopcColorTIT varchar(6), " +
            "mopcColorTXT varchar(6), " +
            "mopcColorBadge varchar(6), " +
            "mopcColorBadgeTXT varchar(6), " +
            "mopcConLinea tinyint(1), " +
            "mopcColorLinea varchar(6), " +
            "cfgColorFondo varchar(6), " +
            "cfgColorCAT varchar(6), " +
            "cfgColorTIT varchar(6), " +
            "cfgColorTXT varchar(6), " +
            "cfgConLinea tinyint(1), " +
            "cfgColorLinea varchar(6), " +
            "cfgColorCheck varchar(6), " +
            "imgPieMenu varchar(255), " +
            "imgLogoIdentidad varchar(255), " +

            "tipoCredenciales tinyint(1), " +
            "identificacionUP tinyint(1), " +
            "identificacionPadron tinyint(1), " +
            "identificacionID tinyint(1), " +
            "identificacionRS tinyint(1), " +
            "identificacionH tinyint(1), " +

            "btnOlvido tinyint(1), " +
            "btnRegistro tinyint(1), " +
            "registroURL varchar(255), " +
            "olvidoURL varchar(255), " +
            "redSocURL varchar(255), " +

            "login tinyint(1), " +

            "ayuda tinyint(1), " +
            "ayudaURL varchar(255), " +

            "bkUsuario tinyint(1), " +

            "btnHelp tinyint(1), " +
            "helpURL varchar(255), " +

            "tipoPortada tinyint(1), " +
            "zipPortada varchar(255), " +
            "datePortada integer DEFAULT 0, " +

            // **************************************************************************************
            // Clave primaria
            // **************************************************************************************
            "PRIMARY KEY (param_id_mun))";
}
