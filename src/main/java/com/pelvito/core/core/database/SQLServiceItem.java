/*
 * Keeps service items in a SQLCipher-encrypted table, with one row for each pair of service id and
 * language code. The constructor opens the writable database once, and every method then uses that
 * same handle. insertFromServer stores a batch from the server inside a single transaction: for
 * each item, getTotal counts the rows with the same id and language, and the item then goes to
 * updateData or insertData. readAllServiceItem returns every item for one language, ordered by id.
 * readDetailServiceItem returns the single item for an id and language. Both return null when no
 * row matches or when the query fails.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.model.data.ServiceItemData;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLServiceItem {

    /**
     * The primary key is the pair (id, language), so one service can have a row for each language,
     * such as id 5 with "es" and id 5 with "en". The language column holds up to five characters.
     */
    public static final String tabla = "create table services_item"
            + " (services_item_id integer, "
            + "services_item_title varchar(64), "
            + "services_item_description varchar(256), "
            + "services_item_lng varchar(5), "
            + "PRIMARY KEY (services_item_id, "
            + "services_item_lng))";

    /**
     * This handle is opened in the constructor and shared by every method, so a method can only be
     * used after construction.
     */
    private SQLiteDatabase db;

    public SQLServiceItem(Context contexto){
        RotacodeAppDB appdbHelper = RotacodeAppDB.getInstance(contexto);
        // The encryption password comes from a string resource, so the database can only be opened
        // where that resource and the helper singleton are available.
        db = appdbHelper.getWritableDatabase(contexto.getString(R.string.pwd_database));
    }

    /**
     * This matches on id alone, so it removes the service's rows in every language, not only one.
     */
    private void deleteData(ServiceItemData WSServiceItem) {
        String[] arg = {String.valueOf(WSServiceItem.getIdServ())};
        db.delete("services_item", "services_item_id=?", arg);

    }

    //Devuelve el numero de elementos con ese id e idioma, o el total de la tabla si no se indica elemento
    private int getTotal(ServiceItemData WSServicesItem) {

        // Stays 0 if the query throws, so the caller treats the item as new and inserts it.
        int total=0;

        try {
            // A null argument switches to counting the whole table instead of one key.
            if (WSServicesItem != null) {
                //Obtenemos el numero de elementos con ese id e idioma
                String[] campos = new String[]{"services_item_id"};
                String[] args = new String[]{String.valueOf(WSServicesItem.getIdServ()), WSServicesItem.getLng()};
                Cursor c = db.query("services_item", campos, "services_item_id=? AND services_item_lng=?", args, null, null, null);

                total = c.getCount();

                c.close();
            }
            else{
                //Obtenemos el numero de elementos que contiene la tabla
                String[] campos = new String[]{"services_item_id"};
                Cursor c = db.query("services_item", campos, null, null, null, null, null);

                total = c.getCount();

                c.close();
            }


        } catch (Exception e) {

            Log.e("Service Item: ", "Error: " + e.getMessage());

        }


        return total;

    }

    /**
     * Writes all four columns. The id and language form the key of the new row.
     */
    private void insertData(ServiceItemData WSServiceItem){
        ContentValues cv = new ContentValues();
        cv.put("services_item_id", WSServiceItem.getIdServ());
        cv.put("services_item_title", WSServiceItem.getTitle());
        cv.put("services_item_description", WSServiceItem.getDescription());
        cv.put("services_item_lng", WSServiceItem.getLng());
        // replace, rather than insert, overwrites a row that has the same (id, language) key
        // instead of failing on the conflict.
        db.replace("services_item", null, cv);
    }

    /**
     * Only the title and description change. The id and language are used to find the row.
     */
    private void updateData(ServiceItemData WSServiceItem){
        ContentValues cv = new ContentValues();
        cv.put("services_item_title", WSServiceItem.getTitle());
        cv.put("services_item_description", WSServiceItem.getDescription());
        String[] args = new String[]{String.valueOf(WSServiceItem.getIdServ()), WSServiceItem.getLng()};
        db.update("services_item", cv, "services_item_id=? AND services_item_lng=?", args);
    }

    public void insertFromServer(ArrayList<ServiceItemData> services){

        int total;
        int i;
        ServiceItemData itemServiceItem;

        //queremos que todo el proceso de inserción sea atómico
        db.beginTransaction();
        try {
            for (i=0; i<services.size(); i++){
                itemServiceItem = services.get(i);
                // Null entries in the list are skipped, and the others are still stored.
                if (itemServiceItem != null){

                    // For example, if id 5 with "es" is already stored, the count is 1 and its
                    // text is updated; with "fr" the count is 0 and a new row is inserted.
                    total = getTotal(itemServiceItem);
                    if (total>0) { //ya existe el servicio: hacemos actualización
                        updateData(itemServiceItem);
                    }
                    else{
                        insertData(itemServiceItem);
                    }
                }
            }

            // This is reached only if the loop finishes without an exception. Otherwise
            // endTransaction rolls every change back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    public ServiceItemData[] readAllServiceItem(String lng){
        Cursor c;
        ServiceItemData[] resultado;
        ServiceItemData itemServiceItem;
        String query;

        // Stays null when no row matches or the query fails, so callers get null rather than an
        // empty array.
        resultado = null;

        try {
            query = "SELECT services_item_id, services_item_title, services_item_description, services_item_lng "+
                    "FROM services_item "
                   +"WHERE services_item_lng = ? "
                   +"ORDER BY services_item_id ASC";

            // The language is bound as a parameter, and the ORDER BY gives ascending ids in the
            // array.
            c = db.rawQuery(query, new String[]{lng});
            //lo disponemos para que se pueda consultar desde el principio
            c.moveToFirst();
            // moveToFirst has already placed the cursor on the first row. The do-while therefore
            // reads that row before moving, and each row fills the next array slot.
            if (c.getCount() > 0){
                resultado = new ServiceItemData[c.getCount()];
                int idx = 0; //iterador
                do {
                    itemServiceItem = new ServiceItemData();
                    // The id column is read as text and parsed back to an int.
                    itemServiceItem.setIdServ(Integer.parseInt(c.getString(0)));
                    itemServiceItem.setTitle(c.getString(1));
                    itemServiceItem.setDescription(c.getString(2));
                    itemServiceItem.setLng(c.getString(3));
                    resultado[idx++]= itemServiceItem;
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            Log.e("ReadAll", "Error: " + e.getMessage());
        }
        return resultado;
    }

    public ServiceItemData readDetailServiceItem(int idserv, String lng){
        Cursor c;
        ServiceItemData itemServiceItem;
        itemServiceItem = null;
        String query;

        try {
            query = "SELECT services_item_id, services_item_title, services_item_description, services_item_lng "+
                    "FROM services_item "
                    +"WHERE services_item_lng = ? AND "
                    +"services_item_id = "+idserv;

            c = db.rawQuery(query, new String[]{lng});
            //lo disponemos para que se pueda consultar desde el principio
            c.moveToFirst();
            // The key is (id, language), so at most one row matches, and only that first row is
            // read.
            if (c.getCount() > 0){
                itemServiceItem = new ServiceItemData();
                itemServiceItem.setIdServ(Integer.parseInt(c.getString(0)));
                itemServiceItem.setTitle(c.getString(1));
                itemServiceItem.setDescription(c.getString(2));
                itemServiceItem.setLng(c.getString(3));
            }
            c.close();
        } catch (Exception e) {
            Log.e("ReadAll", "Error: " + e.getMessage());
        }
        return itemServiceItem;
    }
}
