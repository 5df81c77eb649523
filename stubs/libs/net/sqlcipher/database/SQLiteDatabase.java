/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase, the members the code
 * calls. SQLCipher's native library does not load on a desktop JVM, so every statement is handed
 * to Android's own android.database.sqlite, which Robolectric runs.
 *
 * The password can't encrypt anything here: the files stay plain SQLite. What the stand-in keeps
 * of SQLCipher is the key check, so that a plain and a keyed database can be told apart: a
 * database created with a password (or exported with SQLCipher's
 * "ATTACH DATABASE ? AS name KEY ?" and "SELECT sqlcipher_export('name')") records a tag of it in
 * its header (PRAGMA application_id), and opening it with another password, the empty one
 * included, fails with "file is not a database", as SQLCipher does with a wrong key.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;

import net.sqlcipher.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    private static final Pattern ATTACH_WITH_KEY = Pattern.compile(
            "\\s*ATTACH\\s+(?:DATABASE\\s+)?.+\\s+AS\\s+(\\w+)\\s+KEY\\s+\\?\\s*;?\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern EXPORT = Pattern.compile(
            "\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*\\)\\s*;?\\s*", Pattern.CASE_INSENSITIVE);
    // sqlite_master keeps every CREATE statement with this normalised start.
    private static final Pattern CREATE = Pattern.compile("^(CREATE (?:UNIQUE )?(?:TABLE|INDEX|VIEW|TRIGGER) )");

    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * SQLCipher loads its native libraries here; android.database.sqlite needs none.
     */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory, SQLiteDatabaseHook hook) {
        SQLiteDatabase db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory));
        try {
            if (hook != null) {
                hook.preKey(db);
            }
            db.applyKey("main", password);
            if (hook != null) {
                hook.postKey(db);
            }
        } catch (RuntimeException e) {
            db.close();
            throw e;
        }
        return db;
    }

    /**
     * An empty database takes the tag of the password; one with content must already have it.
     */
    private void applyKey(String schema, String password) {
        int tag = (password == null || password.isEmpty()) ? 0 : (password.hashCode() | 1);
        int current = (int) longForQuery("PRAGMA " + schema + ".application_id");
        // android.database.sqlite adds android_metadata to every database it opens.
        if (current == 0 && longForQuery("SELECT count(*) FROM " + schema + ".sqlite_master WHERE name != 'android_metadata'") == 0) {
            if (tag != 0) {
                database.execSQL("PRAGMA " + schema + ".application_id = " + tag);
            }
        } else if (current != tag) {
            throw new SQLiteException("file is not a database");
        }
    }

    private long longForQuery(String sql) {
        return android.database.DatabaseUtils.longForQuery(database, sql, null);
    }

    /**
     * sqlcipher_export: copies the tables with their rows, the indexes, views and triggers and the
     * user version of main into the attached schema.
     */
    private void export(String schema) {
        List<String> tables = new ArrayList<>();
        List<String> others = new ArrayList<>();
        android.database.Cursor c = database.rawQuery("SELECT type, name, sql FROM main.sqlite_master WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%'", null);
        try {
            while (c.moveToNext()) {
                String create = CREATE.matcher(c.getString(2)).replaceFirst("$1" + schema + ".");
                if (c.getString(0).equals("table")) {
                    String name = "\"" + c.getString(1).replace("\"", "\"\"") + "\"";
                    tables.add(create);
                    tables.add("INSERT INTO " + schema + "." + name + " SELECT * FROM main." + name);
                } else {
                    others.add(create);
                }
            }
        } finally {
            c.close();
        }
        tables.addAll(others);
        tables.add("PRAGMA " + schema + ".user_version = " + database.getVersion());
        database.beginTransaction();
        try {
            for (String sql : tables) {
                database.execSQL(sql);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void rawExecSQL(String sql) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            export(export.group(1));
        } else {
            database.execSQL(sql);
        }
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
        Matcher attach = ATTACH_WITH_KEY.matcher(sql);
        if (attach.matches()) {
            try {
                applyKey(attach.group(1), (String) bindArgs[bindArgs.length - 1]);
            } catch (RuntimeException e) {
                database.execSQL("DETACH DATABASE " + attach.group(1));
                throw e;
            }
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CursorStandIn(database.rawQuery(sql, selectionArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return new CursorStandIn(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return database.replace(table, nullColumnHack, initialValues);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public int getVersion() {
        return database.getVersion();
    }

    public void setVersion(int version) {
        database.setVersion(version);
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public void close() {
        database.close();
    }

    private static class CursorStandIn extends CursorWrapper implements Cursor {
        CursorStandIn(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
