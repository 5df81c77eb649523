package com.pelvito.core.core.helpers;

import android.content.Context;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * SQLCipher set-up, and the conversion of a plain database file into an encrypted one.
 */
public class HelperSQLCipher {

    public enum State {
        DOES_NOT_EXIST, UNENCRYPTED, ENCRYPTED
    }

    private HelperSQLCipher() {
    }

    /**
     * Loads the SQLCipher libraries. Must run before any database is opened.
     */
    public static void configSQLCipher(Context context) {
        SQLiteDatabase.loadLibs(context);
    }

    /**
     * A file that opens and reads with an empty password is unencrypted; one that does not is
     * encrypted.
     */
    public static State getDatabaseState(Context context, String dbName) {
        File dbPath = context.getDatabasePath(dbName);
        if (!dbPath.exists()) {
            return State.DOES_NOT_EXIST;
        }
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath.getPath(), "", null, null);
            db.getVersion();
            return State.UNENCRYPTED;
        } catch (Exception e) {
            return State.ENCRYPTED;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Copies the plain database into a new file encrypted with the password, then puts the copy in
     * place of the original.
     */
    public static void encrypt(Context context, String dbName, String password) {
        File originalFile = context.getDatabasePath(dbName);
        if (!originalFile.exists()) {
            return;
        }
        File newFile = new File(originalFile.getParent(), dbName + ".encrypted");
        newFile.delete();

        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(originalFile.getPath(), "", null, null);
        try {
            db.execSQL("ATTACH DATABASE ? AS encrypted KEY ?", new Object[]{newFile.getPath(), password});
            db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            db.rawExecSQL("DETACH DATABASE encrypted");
        } finally {
            db.close();
        }

        if (!originalFile.delete() || !newFile.renameTo(originalFile)) {
            throw new IllegalStateException("Could not replace " + originalFile + " with its encrypted copy");
        }
    }
}
