/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.DatabaseUtils: the one member the code calls,
 * run through the stand-in SQLiteDatabase on android.database.sqlite.
 */
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {

    /**
     * Value of the first column of the first row of the query.
     */
    public static long longForQuery(SQLiteDatabase db, String query, String[] selectionArgs) {
        Cursor cursor = db.rawQuery(query, selectionArgs);
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
