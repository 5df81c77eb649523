/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteOpenHelper, the members the
 * code calls: opens the database file through the stand-in SQLiteDatabase (plain SQLite on
 * android.database.sqlite; the password encrypts nothing, see SQLiteDatabase), running the hook
 * around the password, and creates or upgrades the schema by its user version.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final CursorFactory factory;
    private final int version;
    private final SQLiteDatabaseHook hook;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, CursorFactory factory, int version, SQLiteDatabaseHook hook) {
        this.context = context;
        this.name = name;
        this.factory = factory;
        this.version = version;
        this.hook = hook;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * The open database is shared until it is closed; a closed one is opened again.
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.isOpen()) {
            return database;
        }
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file.getPath(), password, factory, hook);
        int current = db.getVersion();
        if (current != version) {
            db.beginTransaction();
            try {
                if (current == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, current, version);
                }
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        database = db;
        return db;
    }
}
