/*
 * Stores menu titles per menu id and language in the menu_item table that SQLMenu joins to build
 * its drawer entries. insertFromServer upserts a batch of titles in one transaction,
 * readAllMenuItem returns all titles for one language, and deleteData removes an id's titles in
 * every language.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.model.data.MenuItemData;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLMenuItem {

    private SQLiteDatabase db;
    /**
     * One title per (menu_item_id, menu_item_lng) pair; the id matches menu_id in the menu table,
     * which may hold that id for several municipalities.
     */
    public static final String tabla = "create table menu_item (" +
            "menu_item_id integer, " +
            "menu_item_title varchar(64), " +
            "menu_item_lng varchar(5), " +
            "PRIMARY KEY (menu_item_id, menu_item_lng))";


    public SQLMenuItem(Context context) {
        RotacodeAppDB dbhn = RotacodeAppDB.getInstance(context);
        db = dbhn.getWritableDatabase(context.getString(R.string.pwd_database));
    }

    /**
     * replace overwrites an existing row with the same id and language instead of failing on the
     * primary key.
     */
    private void insertData(MenuItemData data){
        ContentValues nuevoRegistro = new ContentValues();
        nuevoRegistro.put("menu_item_id", data.getIdMenu());
        nuevoRegistro.put("menu_item_title", data.getTitle());
        nuevoRegistro.put("menu_item_lng", data.getLng());

        db.replace("menu_item", null, nuevoRegistro);
    }

    /**
     * Only the title changes; id and language just identify the row.
     */
    private void updateData(MenuItemData data){
        ContentValues nuevoRegistro = new ContentValues();
        nuevoRegistro.put("menu_item_title", data.getTitle());

        String[] args = new String[] {String.valueOf(data.getIdMenu()), data.getLng()};
        db.update("menu_item", nuevoRegistro, "menu_item_id=? AND menu_item_lng=?", args);
    }

    /**
     * Matches on id alone, so the titles in all languages are removed, even while menu rows with
     * that id still exist.
     */
    public void deleteData(MenuItemData data){
        String[] args = new String[] {String.valueOf(data.getIdMenu())};
        db.delete("menu_item", "menu_item_id=?", args);
    }

    /**
     * Counts rows for this id and language, so 0 or 1; null data counts the whole table. Errors
     * are logged and give 0, sending the caller to insertData.
     */
    private int getTotal(MenuItemData data){
        int total = 0;
        try {
            if (data != null){
                String[] columns = new String[] {"menu_item_id"};
                String[] args = new String[] {String.valueOf(data.getIdMenu()), data.getLng()};
                net.sqlcipher.Cursor c = db.query("menu_item", columns, "menu_item_id=? AND menu_item_lng=?", args, null, null, null);
                total = c.getCount();
                c.close();
            }else{
                String[] columns = new String[] {"menu_item_id"};
                net.sqlcipher.Cursor c = db.query("menu_item", columns, null, null, null, null, null);
                total = c.getCount();
                c.close();
            }

        }catch(Exception e){
            Log.e("Menu ", "Error: " + e.getMessage());
        }

        return total;
    }

    /**
     * Each non-null title is updated if its id and language exist, otherwise inserted; an
     * exception before setTransactionSuccessful rolls back the whole batch.
     */
    public void insertFromServer(ArrayList<MenuItemData> array){
        db.beginTransaction();
        try {
            for (int i = 0; i < array.size(); i++){
                MenuItemData data = array.get(i);
                if (data != null){
                    int totalRows = getTotal(data);
                    if (totalRows > 0){
                        updateData(data);
                    }else{
                        insertData(data);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the titles for one language ordered by menu id, or null if there are none or an
     * exception occurs before the array is created.
     */
    public MenuItemData[] readAllMenuItem(String lng){
        MenuItemData[] array = null;
        try{
            String query = "SELECT menu_item_id, menu_item_title, menu_item_lng FROM menu_item WHERE menu_item_lng = ? ORDER BY menu_item_id ASC";

            net.sqlcipher.Cursor cursor = db.rawQuery(query, new String[] {lng});
            cursor.moveToFirst();
            if (cursor.getCount() > 0){
                array = new MenuItemData[cursor.getCount()];
                int i = 0;
                do {
                    MenuItemData data = new MenuItemData();
                    data.setIdMenu(Integer.parseInt(cursor.getString(0)));
                    data.setTitle(cursor.getString(1));
                    data.setLng(cursor.getString(2));

                    array[i++] = data;
                }
                while(cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception e){
            Log.e("ReadAll", "Error: " + e.getMessage());
        }

        return array;
    }


}
