/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabaseHook: called by the
 * stand-in SQLiteDatabase right before and right after the password is applied (the stand-in
 * encrypts nothing; see SQLiteDatabase).
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
