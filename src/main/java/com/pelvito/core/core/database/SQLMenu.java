/*
 * Keeps a local table of menu entries per municipality and reads them back as drawer items with
 * titles in one language. Server batches go through insertFromServer, which upserts every entry,
 * or updateFromServer, which inserts, updates or deletes depending on each entry's register type.
 * Both run their row checks and writes inside one transaction on the shared database handle.
 * Titles live in the separate menu_item table, which readMenuCityHall joins on menu id and which
 * deleteData and deleteAllData also prune.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_ID_Nativo;
import com.pelvito.core.core.enumerados.WS_RegTipoItemMenu;
import com.pelvito.core.model.data.DrawerData;
import com.pelvito.core.model.data.MenuData;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLMenu {

    /**
     * Writable handle to the shared RotacodeAppDB database, opened once in the constructor and
     * reused by every method.
     */
    private SQLiteDatabase db;
    /**
     * A menu id can repeat across municipalities: only the pair (menu_id_mun, menu_id) is unique,
     * and every lookup, update and delete below matches on both columns.
     */
    public static final String tabla = "create table menu (" +
            "menu_id_mun integer, " +
            "menu_id integer, " +
            "menu_order integer, " +
            "menu_type integer, " +
            "menu_icon varchar(256), " +
            "menu_url varchar(256), " +
            "menu_dateupdate integer, " +
            "menu_idNat integer, " +
            "menu_security tinyint(1), " +
            "menu_plus varchar(50), " +
            "PRIMARY KEY (menu_id_mun, menu_id))";

    /**
     * The database password is read from a string resource, so every instance opens the same
     * encrypted database.
     */
    public SQLMenu(Context context) {
        RotacodeAppDB dbhn = RotacodeAppDB.getInstance(context);
        db = dbhn.getWritableDatabase(context.getString(R.string.pwd_database));
    }

    /**
     * Uses replace instead of insert, so if a row with the same (menu_id_mun, menu_id) already
     * exists it is overwritten rather than causing a constraint error.
     */
    private void insertData(MenuData data){
        ContentValues nuevoRegistro = new ContentValues();
        nuevoRegistro.put("menu_id", data.getIdMenu());
        nuevoRegistro.put("menu_id_mun", data.getIdMun());
        nuevoRegistro.put("menu_order", data.getOrder());
        nuevoRegistro.put("menu_type", data.getType());
        nuevoRegistro.put("menu_icon", data.getIcon());
        nuevoRegistro.put("menu_url", data.getUrl());
        nuevoRegistro.put("menu_dateupdate", data.getDateUpdate());
        nuevoRegistro.put("menu_idNat", data.getIdNativo());
        nuevoRegistro.put("menu_security", data.getSecurity());
        nuevoRegistro.put("menu_plus", data.getPlus());

        db.replace("menu", null, nuevoRegistro);
    }

    /**
     * Rewrites every column except the two key columns, which are used only to find the row; a
     * call for a missing row changes nothing.
     */
    private void updateData(MenuData data){
        ContentValues nuevoRegistro = new ContentValues();
        nuevoRegistro.put("menu_order", data.getOrder());
        nuevoRegistro.put("menu_type", data.getType());
        nuevoRegistro.put("menu_icon", data.getIcon());
        nuevoRegistro.put("menu_url", data.getUrl());
        nuevoRegistro.put("menu_dateupdate", data.getDateUpdate());
        nuevoRegistro.put("menu_idNat", data.getIdNativo());
        nuevoRegistro.put("menu_security", data.getSecurity());
        nuevoRegistro.put("menu_plus", data.getPlus());

        String[] args = new String[] {String.valueOf(data.getIdMenu()), String.valueOf(data.getIdMun())};
        db.update("menu", nuevoRegistro, "menu_id=? AND menu_id_mun=?", args);
    }

    /**
     * Titles are keyed by menu_id alone. They are removed in every language, but only when a menu
     * row was actually deleted and no other municipality still has a menu with this id.
     */
    private void deleteData(MenuData data){
        String[] args = new String[] {String.valueOf(data.getIdMenu()), String.valueOf(data.getIdMun())};
        int res = db.delete("menu", "menu_id=? AND menu_id_mun=?", args);

        // Also remove the titles of the deleted menu entry
        if (res > 0){
            db.delete("menu_item", "menu_item_id=? AND menu_item_id NOT IN (SELECT menu_id FROM menu)", new String[] {String.valueOf(data.getIdMenu())});
        }
    }

    /**
     * Counts the rows matching this entry's key, so the result is 0 or 1 given the primary key;
     * with null data it counts the whole table. Any exception is logged and yields 0, which leads
     * callers to take their insert path.
     */
    private int getTotal(MenuData data){
        int total = 0;
        try {
            if (data != null){
                String[] columns = new String[] {"menu_id"};
                String[] args = new String[] {String.valueOf(data.getIdMenu()), String.valueOf(data.getIdMun())};
                net.sqlcipher.Cursor c = db.query("menu", columns, "menu_id=? AND menu_id_mun=?", args, null, null, null);
                total = c.getCount();
                c.close();
            }else{
                String[] columns = new String[] {"menu_id"};
                net.sqlcipher.Cursor c = db.query("menu", columns, null, null, null, null, null);
                total = c.getCount();
                c.close();
            }

        }catch(Exception e){
            Log.e("Menu ", "Error: " + e.getMessage());
        }

        return total;
    }

    /**
     * Returns the newest menu_dateupdate stored for a municipality, or 0. With no rows MAX still
     * returns one NULL row, so parseInt fails on null, the exception is logged and 0 is returned.
     */
    public int getMaxDateUpdateMenu(int idMun){
        int res = 0;
        net.sqlcipher.Cursor cursor = null;
        try{
            String query = "SELECT MAX(menu_dateupdate) FROM menu WHERE menu_id_mun = " + idMun;

            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0){
                res = Integer.parseInt(cursor.getString(0));
            }

            cursor.close();
        }catch (Exception e){
            Log.e("ReadAll", "Error: " + e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    /**
     * Upserts each non-null entry without looking at its register type: an existing key is
     * updated, a new one is inserted. Null entries are skipped.
     */
    public void insertFromServer(ArrayList<MenuData> array){
        db.beginTransaction();
        try {
            for (int i = 0; i < array.size(); i++){
                MenuData data = array.get(i);
                if (data != null){
                    int totalRows = getTotal(data);
                    if (totalRows > 0){
                        updateData(data);
                    }else{
                        insertData(data);
                    }
                }
            }
            // Without this call endTransaction rolls the whole batch back, so an exception from
            // any row discards every row written before it.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Applies a server delta using each entry's register type, all in one transaction.
     */
    public void updateFromServer(ArrayList<MenuData> array){
        db.beginTransaction();
        try {
            for (int i = 0; i < array.size(); i++){
                MenuData data = array.get(i);
                if (data != null){
                    // Decision table: existing row with type MODIFICADO or NUEVO is updated,
                    // existing row with ELIMINADO is deleted, missing row with NUEVO is inserted.
                    // A missing row with MODIFICADO or ELIMINADO, or any other type, is ignored.
                    int totalRows = getTotal(data);
                    if (totalRows > 0){ //Ya existe el registro
                        if (data.getRegType() == WS_RegTipoItemMenu.REG_TIPO_ITEM_MENU_MODIFICADO.getValue() || data.getRegType() == WS_RegTipoItemMenu.REG_TIPO_ITEM_MENU_NUEVO.getValue()){
                            updateData(data);
                        }else if (data.getRegType() == WS_RegTipoItemMenu.REG_TIPO_ITEM_MENU_ELIMINADO.getValue()){
                            deleteData(data);
                        }
                    }else{ //No existe el registro
                        if (data.getRegType() == WS_RegTipoItemMenu.REG_TIPO_ITEM_MENU_NUEVO.getValue()){
                            insertData(data);
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds drawer entries for one municipality, sorted by menu_order. The inner join drops any
     * menu entry that has no title in the requested language, and the two flags can drop the
     * native entries for changing municipality. Returns null when nothing matches.
     */
    public DrawerData[] readMenuCityHall(int idMun, String lng, boolean showHotChangeMunicipy, boolean showConfigChangeMunicipy){
        DrawerData[] array = null;
        net.sqlcipher.Cursor cursor = null;
        try{
            // idMun is an int, so concatenating it adds only digits; the language is passed as a
            // bound argument.
            String query = "SELECT A.menu_id_mun, A.menu_id, B.menu_item_title, A.menu_type, A.menu_icon, A.menu_url, A.menu_idNat, A.menu_security, A.menu_plus, A.menu_dateupdate " +
                    "FROM menu AS A " +
                    "INNER JOIN menu_item B ON (A.menu_id = B.menu_item_id) " +
                    "WHERE A.menu_id_mun=" + idMun + " AND B.menu_item_lng = ?";

            if (!showHotChangeMunicipy)
                query += " AND A.menu_idNat!=" + WS_ID_Nativo.HOT_CHANGE_MUNICIPY.getValue();

            if (!showConfigChangeMunicipy)
                query += " AND A.menu_idNat!=" + WS_ID_Nativo.CONFIG_CHANGE_MUNICIPY.getValue();

            query += " ORDER BY A.menu_order ASC";

            cursor = db.rawQuery(query, new String[] {lng});
            cursor.moveToFirst();
            // Numeric columns are read as strings and parsed; a NULL value throws inside the loop,
            // the exception is caught below, and the method returns the array already allocated,
            // with the unfilled slots left null.
            if (cursor.getCount() > 0){
                array = new DrawerData[cursor.getCount()];
                int i = 0;
                do {
                    DrawerData data = new DrawerData();
                    data.setIdMun(Integer.parseInt(cursor.getString(0)));
                    data.setIdMenu(Integer.parseInt(cursor.getString(1)));
                    data.setTitle(cursor.getString(2));
                    data.setType(Integer.parseInt(cursor.getString(3)));
                    data.setIcon(cursor.getString(4));
                    data.setUrl(cursor.getString(5));
                    data.setIdNativo(Integer.parseInt(cursor.getString(6)));
                    data.setSecurity(Integer.parseInt(cursor.getString(7)));
                    data.setPlus(cursor.getString(8));
                    data.setDateUpdate(Integer.parseInt(cursor.getString(9)));

                    array[i++] = data;
                }
                while(cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception e){
            Log.e("ReadAll", "Error: " + e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return array;
    }


    /**
     * Clears both tables, titles included, as two separate deletes outside any transaction.
     */
    public void deleteAllData(){
        db.delete("menu", null, null);
        db.delete("menu_item", null, null);
    }

}
