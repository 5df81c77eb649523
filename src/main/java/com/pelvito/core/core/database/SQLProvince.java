/*
 * Keeps province names in an SQLCipher-encrypted table keyed by province id and language, opened
 * through the shared RotacodeAppDB with a password from resources. Server batches go through
 * insertFromServer or updateFromServer, which use getTotal to choose between insertData,
 * updateData and deleteData inside one transaction. Readers query by language and return null when
 * nothing matches or a query fails.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_RegTipoProvincia;
import com.pelvito.core.model.data.ProvinceData;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLProvince {
    private SQLiteDatabase db;
    /**
     * Schema for the province table; the composite key allows one row per province per language.
     */
    public static final String tabla = "create table province (" +
        "province_id integer, " +
        "province_name varchar(256), " +
        "province_lng varchar(5), " +
        "PRIMARY KEY (province_id, province_lng))";


    public SQLProvince(Context context) {
        // Opens the encrypted database as writable, so every method below shares this one handle.
        db = RotacodeAppDB.getInstance(context).getWritableDatabase(context.getString(R.string.pwd_database));
    }

    /**
     * Deletes by id only, so every language row of that province is removed together.
     */
    private void deleteData(ProvinceData data) {
        String where = "province_id=?";
        String[] whereArgs = new String[] { String.valueOf(data.getId())};
        db.delete("province", where, whereArgs);
    }

    /**
     * Counts rows matching the record's id and language, or every row when data is null; any query
     * error is swallowed and yields 0, which makes callers take the insert path.
     */
    private int getTotal(ProvinceData data) {
        int total = 0;
        Cursor c = null;

        try {
            if(data != null) {
                String[] projection = {"province_id", "province_lng"};
                String where = "province_id=? AND province_lng=?";
                String[] whereArgs = new String[] { String.valueOf(data.getId()), String.valueOf(data.getLang())};
                c = db.query("province", projection, where, whereArgs, null, null, null);

                total = c.getCount();
            } else {
                String[] projection = {"province_id"};
                c = db.query("province", projection, null, null, null, null, null);

                total = c.getCount();
            }
        } catch (Exception e) {

        } finally {
            if(c != null)
                c.close();
        }

        return total;
    }

    private void insertData(ProvinceData data) {
        ContentValues values = new ContentValues();

        values.put("province_id", data.getId());
        values.put("province_name", data.getName());
        values.put("province_lng", data.getLang());

        db.insert("province", null, values);
    }

    /**
     * Only the name is rewritten, because id and language are the key used in the WHERE clause.
     */
    private void updateData(ProvinceData data) {
        ContentValues values = new ContentValues();
        values.put("province_name", data.getName());

        String where = "province_id=? AND province_lng=?";
        String[] whereArgs = new String[] {String.valueOf(data.getId()), String.valueOf(data.getLang())};

        db.update("province", values, where, whereArgs);
    }

    /**
     * Returns null when no row matches id and language or the query throws; otherwise the result
     * carries the requested id and language plus the stored name.
     */
    public ProvinceData getProvince(int id, String lang) {
        ProvinceData data = null;
        Cursor c = null;

        try {
            String sql = "SELECT province_name" +
                    " FROM province " +
                    "WHERE province_id = " + id +
                    " AND province_lng = ?";
            c = db.rawQuery(sql, new String[] {lang});
            c.moveToFirst();

            if(c.getCount() > 0) {
                data = new ProvinceData();
                data.setId(id);
                data.setName(c.getString(0));
                data.setLang(lang);
            }
        } catch (Exception e) {

        } finally {
            if(c != null)
                c.close();
        }

        return data;
    }

    /**
     * Upserts each non-null record: an existing id and language pair is updated, otherwise
     * inserted. The whole batch commits only if the loop finishes.
     */
    public void insertFromServer(ArrayList<ProvinceData> dataArray) {
        db.beginTransaction();
        try {
            for(int i=0; i<dataArray.size(); i++) {
                ProvinceData data = dataArray.get(i);

                if(data != null) {
                    if(getTotal(data) > 0) {
                        updateData(data);
                    } else {
                        insertData(data);
                    }
                }
            }

            // Skipped when an exception escapes the loop, so endTransaction then rolls back every
            // write of the batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sorting on UPPER(name) makes the order case-insensitive. Returns null rather than an empty
     * array when the language has no rows, and the items carry no language.
     */
    public ProvinceData[] readAllProvinces(String lang) {
        ProvinceData[] data = null;
        Cursor c = null;

        try {
            String sql = "SELECT province_id, province_name" +
                    " FROM province" +
                    " WHERE province_lng = ?" +
                    " ORDER BY UPPER(province_name) ASC";
            c = db.rawQuery(sql, new String[] {lang});
            c.moveToFirst();

            int i = 0;
            if(c.getCount() > 0) {
                // The array is sized from the cursor count, so the do-while fills exactly one slot
                // per row starting from the row moveToFirst selected.
                data = new ProvinceData[c.getCount()];

                do {
                    ProvinceData d = new ProvinceData();

                    d.setId(Integer.parseInt(c.getString(0)));
                    d.setName(c.getString(1));

                    data[i] = d;
                    i++;
                } while(c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if(c != null)
                c.close();
        }

        return data;
    }

    /**
     * Applies a server delta by register type: deleted types remove the province in every language
     * even if absent; modified or new records update an existing row; a new record with no row is
     * inserted; a modified record with no row is ignored.
     */
    public void updateFromServer(ArrayList<ProvinceData> dataArray) {
        db.beginTransaction();
        try {
            for(int i=0; i<dataArray.size(); i++) {
                ProvinceData data = dataArray.get(i);

                if(data != null) {
                    if(data.getRegType() == WS_RegTipoProvincia.PROVINCIA_ELIMINADA.getValue()) {
                        deleteData(data);
                    } else if(getTotal(data) > 0) {
                        if(data.getRegType() == WS_RegTipoProvincia.PROVINCIA_MODIFICADA.getValue() ||
                                data.getRegType() == WS_RegTipoProvincia.PROVINCIA_NUEVA.getValue()) {
                            updateData(data);
                        }
                    } else if(data.getRegType() == WS_RegTipoProvincia.PROVINCIA_NUEVA.getValue()){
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
     * Clears all provinces in all languages, outside any transaction.
     */
    public void deleteAllData() {
        db.delete("province", null, null);
    }
}
