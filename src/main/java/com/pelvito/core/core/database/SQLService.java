/*
 * Stores per-municipality service entries in an SQLCipher-encrypted table keyed by municipality,
 * category and service id, and reads them back joined to the services_item table for localized
 * title and description. Server batches flow through insertFromServer or updateFromServer, which
 * call getTotal to pick insertData, updateData or deleteData inside one transaction. The
 * services_new column marks unopened services: insertData sets it, checkOpenService clears it, and
 * getTotalNewServices and the readers report it. Read methods log and swallow errors, returning
 * null or 0.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_RegTipoServicio;
import com.pelvito.core.core.enumerados.WS_TipoServicio;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.modules.services.model.data.ServicesData;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLService {
    private SQLiteDatabase db;

    /**
     * Schema for the services table; the composite key lets the same service id appear under
     * several municipalities and categories.
     */
    public static final String tabla = "create table services (" +
            "services_id_mun integer, " +
            "services_id_cat integer, " +
            "services_id_serv integer, " +
            "services_order integer, " +
            "services_security integer, " +
            "services_type integer, " +
            "services_icon varchar(256), " +
            "services_url varchar(256), " +
            "services_dateupdate integer, " +
            "services_new integer, " +
            "services_id_nat integer, " +
            "services_plus varchar(50), " +
            "PRIMARY KEY (services_id_mun, services_id_cat,services_id_serv))";

    public SQLService(Context context) {
        // Opens the encrypted database as writable; every method shares this handle.
        db = RotacodeAppDB.getInstance(context).getWritableDatabase(context.getString(R.string.pwd_database));
    }

    /**
     * Deletes exactly one row, matched on all three key columns.
     */
    private void deleteData(ServiceData data) {
        String where = "services_id_mun=? AND services_id_cat=? AND services_id_serv=?";
        String[] whereArgs = new String[] { String.valueOf(data.getIdMun()), String.valueOf(data.getIdCat()), String.valueOf(data.getIdServ()) };
        db.delete("services", where, whereArgs);
    }

    /**
     * Counts rows with the record's full key, or all rows when data is null; errors are logged and
     * give 0, which sends callers to insertData.
     */
    private int getTotal(ServiceData data) {
        int total = 0;
        Cursor c = null;

        try {
            if(data != null) {
                String[] projection = {"services_id_serv"};
                String where = "services_id_mun=? AND services_id_cat=? AND services_id_serv=?";
                String[] whereArgs = new String[] { String.valueOf(data.getIdMun()), String.valueOf(data.getIdCat()), String.valueOf(data.getIdServ()) };
                c = db.query("services", projection, where, whereArgs, null, null, null);

                total = c.getCount();
            } else {
                String[] projection = {"services_id_serv"};
                c = db.query("services", projection, null, null, null, null, null);

                total = c.getCount();
            }
        } catch (Exception e) {
            Log.e("Data: ", "Error: " + e.getMessage());
        } finally {
            if(c != null)
                c.close();
        }

        return total;
    }

    private void insertData(ServiceData data) {
        ContentValues values = new ContentValues();

        values.put("services_id_mun", data.getIdMun());
        values.put("services_id_cat", data.getIdCat());
        values.put("services_id_serv", data.getIdServ());
        values.put("services_order", data.getOrder());
        values.put("services_security", data.getSecurity());
        values.put("services_type", data.getType());
        values.put("services_icon", data.getIcon());
        values.put("services_url", data.getUrl());
        values.put("services_dateupdate", data.getDateUpdate());
        // Marks the service as new only when its enum type is the URL service type; any other type
        // is stored as already seen.
        values.put("services_new", data.getEnumType() == WS_TipoServicio.TIPO_SERVICIO_URL ? 1 : 0);
        values.put("services_id_nat", data.getIdNat());
        values.put("services_plus", data.getPlus());

        // replace, not insert, so a row that already has this key is overwritten instead of
        // failing on the primary key.
        db.replace("services", null, values);
    }

    /**
     * Leaves the key columns and services_new untouched, so a service's new flag survives server
     * updates until checkOpenService clears it.
     */
    private void updateData(ServiceData data) {
        ContentValues values = new ContentValues();
        values.put("services_order", data.getOrder());
        values.put("services_security", data.getSecurity());
        values.put("services_type", data.getType());
        values.put("services_icon", data.getIcon());
        values.put("services_url", data.getUrl());
        values.put("services_dateupdate", data.getDateUpdate());
        values.put("services_id_nat", data.getIdNat());
        values.put("services_plus", data.getPlus());

        String where = "services_id_mun=? AND services_id_cat=? AND services_id_serv=?";
        String[] whereArgs = new String[] {String.valueOf(data.getIdMun()), String.valueOf(data.getIdCat()), String.valueOf(data.getIdServ())};

        db.update("services", values, where, whereArgs);
    }

    /**
     * Matches on service id alone, so the new flag is cleared for that service in every
     * municipality and category.
     */
    public void checkOpenService(int idService) {
        ContentValues values = new ContentValues();

        values.put("services_new", 0);

        String where = "services_id_serv=?";
        String[] whereArgs = new String[] {String.valueOf(idService)};

        db.update("services", values, where, whereArgs);
    }

    /**
     * Also empties services_item, since titles and descriptions live there and would be orphaned
     * otherwise.
     */
    public void deleteAllData() {
        db.delete("services", null, null);
        db.delete("services_item", null, null);
    }

    /**
     * MAX always yields one row; when the municipality has no services the value is NULL, parseInt
     * throws, the error is logged and 0 is returned.
     */
    public int getMaxDateUpdateService(int idMun) {
        int max = 0;
        Cursor c = null;

        try {
            String sql = "SELECT MAX(services_dateupdate) FROM services WHERE services_id_mun = " + idMun;
            c = db.rawQuery(sql, null);
            c.moveToFirst();

            if(c.getCount() > 0)
                max = Integer.parseInt(c.getString(0));
        } catch (Exception e) {
            Log.e("ReadAll", "Error: " + e.getMessage());
        } finally {
            if(c != null)
                c.close();
        }

        return max;
    }

    /**
     * Passing -1 as idCat counts new services across all categories of the municipality; any other
     * value restricts to that category.
     */
    public int getTotalNewServices(int idCat, int idMun) {
        int total = 0;
        Cursor c = null;

        try {
            String sql = "SELECT COUNT(services_id_serv) FROM services WHERE services_new = 1 AND services_id_mun = " + idMun;

            if(idCat != -1) {
                sql += " AND services_id_cat = " + idCat;
            }

            c = db.rawQuery(sql, null);
            c.moveToFirst();

            if(c.getCount() > 0)
                total = Integer.parseInt(c.getString(0));
        } catch (Exception e) {
            Log.e("ReadAll", "Error: " + e.getMessage());
        } finally {
            if(c != null)
                c.close();
        }


        return total;
    }

    /**
     * Upserts each non-null record by full key; the batch commits only if the loop completes,
     * otherwise endTransaction rolls it back.
     */
    public void insertFromServer(ArrayList<ServiceData> dataArray) {
        db.beginTransaction();
        try {
            for(int i=0; i<dataArray.size(); i++) {
                ServiceData data = dataArray.get(i);

                if(data != null) {
                    if(getTotal(data) > 0) {
                        updateData(data);
                    } else {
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
     * The inner join drops services that have no services_item row in the requested language;
     * items are joined by service id only. Results follow services_order, and null is returned
     * when nothing matches.
     */
    public ServicesData[] readAllServices(boolean forceCat, int catID, int munID, String lang) {
        ServicesData[] data = null;
        Cursor c = null;

        try {
            String sql = "SELECT A.services_id_serv, B.services_item_title, A.services_icon, B.services_item_description, A.services_url, A.services_security, A.services_new, A.services_type, A.services_id_nat, A.services_plus" +
                    " FROM services AS A " +
                    " INNER JOIN services_item B ON " +
                    " (A.services_id_serv = B.services_item_id) " +
                    " WHERE B.services_item_lng = ?" +
                    " AND A.services_id_mun = " + munID;

            // Category filter: a positive catID selects that category; otherwise forceCat excludes
            // category 0 and below; with neither, all categories of the municipality are returned.
            if(catID > 0) {
                sql += " AND A.services_id_cat = " + catID;
            } else if(forceCat) {
                sql += " AND A.services_id_cat > 0";
            }

            sql += " ORDER BY A.services_order ASC";

            c = db.rawQuery(sql, new String[] {lang});
            c.moveToFirst();

            int i = 0;
            if(c.getCount() > 0) {
                // Sized from the cursor count so the do-while writes one element per row, starting
                // at the row moveToFirst selected.
                data = new ServicesData[c.getCount()];

                do {
                    ServicesData d = new ServicesData();
                    d.setServicesId(Integer.parseInt(c.getString(0)));
                    d.setServicesTitle(c.getString(1));
                    d.setServicesIcon(c.getString(2));
                    d.setServicesDescription(c.getString(3));
                    d.setServicesUrl(c.getString(4));
                    d.setServicesSecurity(Integer.parseInt(c.getString(5)));
                    // The loaded flag receives the raw services_new value, 1 for unopened and 0
                    // once opened.
                    d.setServicesLoaded(Integer.parseInt(c.getString(6)));
                    d.setServicesType(Integer.parseInt(c.getString(7)));
                    d.setServicesIdNat(Integer.parseInt(c.getString(8)));
                    d.setServicesPlus(c.getString(9));

                    data[i] = d;
                    i++;
                } while(c.moveToNext());
            }
        } catch (Exception e) {
            Log.e("ReadAll", "Error: " + e.getMessage());
        } finally {
            if(c != null)
                c.close();
        }

        return data;
    }

    /**
     * Reads the raw row without joining services_item, so no title or description and no new flag;
     * when the id exists under several municipalities or categories, only the cursor's first row
     * is used.
     */
    public ServiceData readDetailService(int idService) {
        ServiceData data = null;
        Cursor c = null;

        try {
            String sql = "SELECT services_id_mun, services_id_cat, services_id_serv, services_order, services_security, services_type, services_icon, services_url, services_dateupdate, services_id_nat, services_plus " +
                    "FROM services WHERE services_id_serv = " + idService;

            c = db.rawQuery(sql, null);
            c.moveToFirst();

            if(c.getCount() > 0) {
                data = new ServiceData();
                data.setIdMun(Integer.parseInt(c.getString(0)));
                data.setIdCat(Integer.parseInt(c.getString(1)));
                data.setIdServ(Integer.parseInt(c.getString(2)));
                data.setOrder(Integer.parseInt(c.getString(3)));
                data.setSecurity(Integer.parseInt(c.getString(4)));
                data.setType(Integer.parseInt(c.getString(5)));
                data.setIcon(c.getString(6));
                data.setUrl(c.getString(7));
                data.setDateUpdate(Integer.parseInt(c.getString(8)));
                data.setIdNat(Integer.parseInt(c.getString(9)));
                data.setPlus(c.getString(10));
            }
        } catch (Exception e) {
            Log.e("ReadAll", "Error: " + e.getMessage());
        } finally {
            if(c != null)
                c.close();
        }

        return data;
    }

    /**
     * Same columns and join as readAllServices but for one municipality and service id; null when
     * no row exists in that language or a column fails to parse.
     */
    public ServicesData readService(int idMun, int idService, String lang) {
        ServicesData data = null;
        Cursor c = null;

        try {
            String sql = "SELECT A.services_id_serv, B.services_item_title, A.services_icon, B.services_item_description, A.services_url, A.services_security, A.services_new, A.services_type, A.services_id_nat, A.services_plus " +
                    "FROM services AS A " +
                    " INNER JOIN services_item B ON " +
                    " (A.services_id_serv = B.services_item_id) " +
                    " WHERE services_id_mun = '" + idMun + "'" +
                    " AND services_id_serv = '" + idService + "'" +
                    " AND services_item_lng = ?";
            c = db.rawQuery(sql, new String[] {lang});
            c.moveToFirst();

            if(c.getCount() > 0) {
                data = new ServicesData();
                data.setServicesId(Integer.parseInt(c.getString(0)));
                data.setServicesTitle(c.getString(1));
                data.setServicesIcon(c.getString(2));
                data.setServicesDescription(c.getString(3));
                data.setServicesUrl(c.getString(4));
                data.setServicesSecurity(Integer.parseInt(c.getString(5)));
                data.setServicesLoaded(Integer.parseInt(c.getString(6)));
                data.setServicesType(Integer.parseInt(c.getString(7)));
                data.setServicesIdNat(Integer.parseInt(c.getString(8)));
                data.setServicesPlus(c.getString(9));
            }
        } catch (Exception e) {
            Log.e("ReadAll", "Error: " + e.getMessage());
        } finally {
            if(c != null)
                c.close();
        }

        return data;
    }

    /**
     * Applies a server delta to rows that already exist: modified or new types update, deleted
     * types remove. A missing row is inserted only for a new type, so deletes or modifications of
     * unknown services change nothing.
     */
    public void updateFromServer(ArrayList<ServiceData> dataArray) {
        db.beginTransaction();
        try {
            for(int i=0; i<dataArray.size(); i++) {
                ServiceData data = dataArray.get(i);

                if(data != null) {
                    if(getTotal(data) > 0) {
                        if(data.getRegType() == WS_RegTipoServicio.SERVICIO_MODIFICADO.getValue() ||
                                data.getRegType() == WS_RegTipoServicio.SERVICIO_NUEVO.getValue()) {
                            updateData(data);
                        } else if(data.getRegType() == WS_RegTipoServicio.SERVICIO_ELIMINADO.getValue()) {
                            deleteData(data);
                        }
                    } else if(data.getRegType() == WS_RegTipoServicio.SERVICIO_NUEVO.getValue()){
                        insertData(data);
                    }
                }
            }

            // Reached only when no exception escaped the loop; otherwise endTransaction discards
            // the whole batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
