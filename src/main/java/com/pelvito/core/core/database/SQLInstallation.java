/*
 * Keeps the installation record in the installation table and mirrors it in a static
 * InstallationData cache that every instance shares. The Context constructor opens the database
 * and loads the cache only while it is null. Each write reloads the cache from the table, so
 * getInstallation, requiereInstalacion, retrieveStatusInstallation and existsCryptoKey answer from
 * memory. The two updateInstallation overloads delete the table and write a fresh row. The
 * single-column updates key on the cached idApp, so the cache must be loaded before they are
 * called.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;

import com.pelvito.core.R;
import com.pelvito.core.core.helpers.ESTADO_INSTALACION;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.model.data.InstallationData;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLInstallation {

    /**
     * idInstallation is the primary key and every column has a default. A row written with only
     * some columns therefore gets empty strings, -1 ids and the __NINGUNO__ status value for the
     * rest.
     */
    public static final String tabla = "create table installation (" +
                        "idInstallation integer DEFAULT -1, " +
                        "idMun integer DEFAULT -1, " +
                        "lang varchar(5) DEFAULT '', " +
                        "urlAlerts varchar(256) DEFAULT '', " +
                        "token varchar(500) DEFAULT '', " +
                        "statusInstallation tinyint(1) DEFAULT " + ESTADO_INSTALACION.__NINGUNO__.getValue() + ", " +
                        "cryptoKey varchar(256) DEFAULT '', " +
                        "PRIMARY KEY (idInstallation))";

    private SQLiteDatabase db;
    /**
     * Static, so the last loaded record is shared by all instances. Null means that no row has
     * been loaded or that the table was empty or unreadable at the last load.
     */
    private static InstallationData installationData = null;

    public SQLInstallation(Context context) {
        RotacodeAppDB rotacodeAppDB = RotacodeAppDB.getInstance(context);
        db = rotacodeAppDB.getWritableDatabase(context.getString(R.string.pwd_database));
        if (installationData == null) {
            updateReferenceInstallation();
        }
    }

    /**
     * Wraps an already open database and leaves the static cache untouched, so reads return
     * whatever an earlier instance loaded.
     */
    public SQLInstallation(SQLiteDatabase database) { db = database; }

    /**
     * Reads the first row into a new object and replaces the cache with it. An empty table, or any
     * read error (printed), sets the cache to null.
     */
    private void updateReferenceInstallation() {
        InstallationData installationStatic = null;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT " +
                    "idInstallation, " +
                    "idMun, " +
                    "lang, " +
                    "urlAlerts, " +
                    "token, " +
                    "statusInstallation, " +
                    "cryptoKey " +
                    "FROM installation", null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                installationStatic = new InstallationData();
                installationStatic.setIdApp(Integer.parseInt(cursor.getString(0)));
                installationStatic.setIdMun(Integer.parseInt(cursor.getString(1)));
                installationStatic.setLang(cursor.getString(2));
                installationStatic.setUrlAlerts(cursor.getString(3));
                installationStatic.setToken(cursor.getString(4));
                installationStatic.setStatusInstallation(ESTADO_INSTALACION.fromValue(Integer.parseInt(cursor.getString(5))));
                installationStatic.setCryptoKey(cursor.getString(6));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        installationData = installationStatic;
    }

    /**
     * Clears both the table and the cache so the two stay in step.
     */
    public void deleteAllData() {
        db.delete("installation", null, null);
        installationData = null;
    }

    /**
     * Returns the shared cached instance itself, so changes a caller makes to it are seen by every
     * other caller. Without a cache it returns a new empty object that is not stored.
     */
    public InstallationData getInstallation() {
        if (installationData != null)
            return installationData;

        return new InstallationData();
    }

    /**
     * Returns false only when a record is cached, existsIdApp is true for it and its status is
     * __NINGUNO__. A missing record or any other status gives true.
     */
    public boolean requiereInstalacion() {
        if (installationData == null)
            return true;

        boolean installed = SQLInstallation.installationData.existsIdApp() && SQLInstallation.installationData.getStatusInstallation() == ESTADO_INSTALACION.__NINGUNO__;

        return !installed;
    }

    public ESTADO_INSTALACION retrieveStatusInstallation() {
        if (installationData == null)
            return ESTADO_INSTALACION.__NINGUNO__;

        return installationData.getStatusInstallation();
    }

    public void updateInstallation(InstallationData installation) {
        db.beginTransaction();
        try {
            // The delete is part of this transaction and is rolled back with the insert if a step
            // fails. The cache, which deleteAllData has already nulled, is reloaded only after a
            // successful commit.
            this.deleteAllData();

            ContentValues contentValues = new ContentValues();

            contentValues.put("idInstallation", installation.getIdApp());
            contentValues.put("idMun", installation.getIdMun());
            contentValues.put("lang", installation.getLang());
            contentValues.put("token", installation.getToken());
            contentValues.put("urlAlerts", installation.getUrlAlerts());
            contentValues.put("statusInstallation", installation.getStatusInstallation().getValue());
            contentValues.put("cryptoKey", installation.getCryptoKey());

            db.replace("installation", null, contentValues);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        this.updateReferenceInstallation();
    }

    /**
     * Writes a fresh row with only the id, municipality and token; the other columns take their
     * table defaults.
     */
    public void updateInstallation(int idInstallation, int idMun, String token) {
        db.beginTransaction();
        try {
            this.deleteAllData();

            ContentValues contentValues = new ContentValues();

            contentValues.put("idInstallation", idInstallation);
            contentValues.put("idMun", idMun);
            contentValues.put("token", token);

            db.replace("installation", null, contentValues);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        this.updateReferenceInstallation();
    }

    /**
     * Changes idMun on the row keyed by the cached idApp, then reloads the cache. installationData
     * must be non-null, or getIdApp throws before the update runs. The single-column updates below
     * follow the same rule and also run without a transaction.
     */
    public void updateInstallationWithIDMunicipy(int idMun) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("idMun", idMun);

        String args[] = new String[1];
        args[0] = String.valueOf(installationData.getIdApp());
        db.update("installation", contentValues, "idInstallation=?", args);

        this.updateReferenceInstallation();
    }

    public void updateInstallationWithLanguage(String language) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("lang", language);

        String args[] = new String[1];
        args[0] = String.valueOf(installationData.getIdApp());
        db.update("installation", contentValues, "idInstallation=?", args);

        this.updateReferenceInstallation();
    }

    public void updateInstallationWithStatus(ESTADO_INSTALACION statusInstallation) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("statusInstallation", statusInstallation.getValue());

        String args[] = new String[1];
        args[0] = String.valueOf(installationData.getIdApp());
        db.update("installation", contentValues, "idInstallation=?", args);

        this.updateReferenceInstallation();
    }

    public void updateInstallationWithUrlAlerts(String urlAlerts) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("urlAlerts", urlAlerts);

        String args[] = new String[1];
        args[0] = String.valueOf(installationData.getIdApp());
        db.update("installation", contentValues, "idInstallation=?", args);

        this.updateReferenceInstallation();
    }

    public void updateInstallationWithCryptoKey(String cryptoKey) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("cryptoKey", cryptoKey);

        String args[] = new String[1];
        args[0] = String.valueOf(installationData.getIdApp());
        db.update("installation", contentValues, "idInstallation=?", args);

        this.updateReferenceInstallation();
    }

    /**
     * Drops only the cache; the table is untouched, and the next SQLInstallation(Context) reloads
     * the cache from it.
     */
    public void clearInstallationData() {
        installationData = null;
    }

    /**
     * True only when a record is cached and Helpers.isEmptyString reports its crypto key as
     * non-empty. It checks the cache, not the table.
     */
    public boolean existsCryptoKey() {
        return installationData != null && !Helpers.getInstance().isEmptyString(installationData.getCryptoKey());
    }
}
