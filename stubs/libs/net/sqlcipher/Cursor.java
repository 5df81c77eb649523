/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (the encrypted SQLite library, whose
 * native code does not load on a desktop JVM). Cursors come from android.database.sqlite; this
 * type only lets the code keep its SQLCipher imports.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
