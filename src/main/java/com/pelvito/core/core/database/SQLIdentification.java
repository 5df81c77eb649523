/*
 * Stores one identification row per municipality id in the encrypted identification table and maps
 * it to and from IdentificationData. The constructor opens the writable database with the password
 * string resource, and every method works on that handle. Reads create a default row when none
 * exists for the id. Each single-field update runs an update first; if no row was affected it
 * inserts a default row and calls itself again, so the change lands on the new row. Writes run in
 * transactions, and the insert-then-retry paths open a second transaction inside the caller's, so
 * the whole upsert commits or rolls back together.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_DocumentTypeLogin;
import com.pelvito.core.model.data.IdentificationData;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLIdentification {

    /**
     * Table definition. identification_id_mun is the primary key, so each municipality id has at
     * most one row. The tinyint(1) flag columns receive 1 or 0 from the Boolean puts in the
     * single-field updates. Only identification_showhelp has a default, which is 1.
     */
    public static final String tabla = "create table identification (" +
                        "identification_id_mun integer, " +
                        "identification_userlogin tinyint(1), " +
                        "identification_username_up varchar(256), " +
                        "identification_typdoc_id tinyint(1), " +
                        "identification_numdoc_id varchar(256), " +
                        "identification_use_fingerprint tinyint(1), " +
                        "identification_showhelp tinyint(1) DEFAULT 1, " +
                        "identification_username_padron varchar(100), " +
                        "identification_surname1_padron varchar(100), " +
                        "identification_surname2_padron varchar(100), " +
                        "identification_birthday_padron varchar(100), " +
                        "identification_numdoc_padron varchar(100), " +
                        "PRIMARY KEY (identification_id_mun))";

    /**
     * Set once in the constructor and used by every query and write in this class.
     */
    private SQLiteDatabase db;

    public SQLIdentification(Context context) {
        RotacodeAppDB rotacodeAppDB = RotacodeAppDB.getInstance(context);
        // Opens the database with the password held in the string resource pwd_database.
        db = rotacodeAppDB.getWritableDatabase(context.getString(R.string.pwd_database));
    }

    /**
     * Removes the row whose primary key equals the item's idMun, passing the id as a bound
     * argument.
     */
    private void deleteData(IdentificationData identificationData) {
        String whereArgs[] = new String[1];
        whereArgs[0] = String.valueOf(identificationData.getIdMun());

        db.delete("identification", "identification_id_mun=?", whereArgs);
    }

    /**
     * Counts the rows that match idMun, selecting only the key column. Any query error is logged
     * and yields false, which sends callers down the insert path.
     */
    private boolean existsIdentification(final int idMun) {
        int result = 0;

        Cursor cursor = null;
        try {
            String where = "identification_id_mun=?";
            String[] fields = new String[1];
            fields[0] = "identification_id_mun";
            String[] whereArgs = new String[1];
            whereArgs[0] = String.valueOf(idMun);
            cursor = db.query("identification", fields, where, whereArgs, null, null,
                    null);
            result = cursor.getCount();
        } catch (Exception e) {
            Log.e("Menu ", "Error: " + e.getMessage());
        } finally {
            // The cursor is closed in finally, so it is released even when the query throws.
            if(cursor != null){
                cursor.close();
            }
        }
        return result > 0;
    }

    /**
     * Builds the full column set for a row, including the key, so insertData and updateData both
     * write every column. Any null string value is stored as SQL NULL.
     */
    private ContentValues getFillContentValues(IdentificationData identification){
        ContentValues contentValues = new ContentValues();

        contentValues.put("identification_id_mun", identification.getIdMun());
        contentValues.put("identification_userlogin", identification.getUserLogin());
        contentValues.put("identification_username_up", identification.getUserNameUP());
        contentValues.put("identification_typdoc_id", identification.getTypeDocID());
        contentValues.put("identification_numdoc_id", identification.getNumDocID());
        contentValues.put("identification_use_fingerprint", identification.getUseFingerPrint());
        contentValues.put("identification_showhelp", identification.getShowHelp());
        contentValues.put("identification_username_padron", identification.getUserNamePadron());
        contentValues.put("identification_surname1_padron", identification.getSurname1Padron());
        contentValues.put("identification_surname2_padron", identification.getSurname2Padron());
        contentValues.put("identification_birthday_padron", identification.getBirthdayPadron());
        contentValues.put("identification_numdoc_padron", identification.getNumDocPadron());

        return contentValues;
    }

    /**
     * Writes every column of the row keyed by the object's idMun. If no row matched, it inserts
     * the object through insertData's replace and calls itself again, so the second update finds
     * the row just inserted. Calls from saveIdentification and updateIdentificationsArray already
     * run inside a transaction, so this one nests inside theirs and commits with it.
     */
    private void updateData(IdentificationData identification) {
        db.beginTransaction();
        try {
            ContentValues contentValues = getFillContentValues(identification);

            int id_mun = identification.getIdMun();
            String where = "identification_id_mun=?";
            String whereArgs[] = new String[1];
            whereArgs[0] = String.valueOf(id_mun);

            int result =  db.update("identification", contentValues, where, whereArgs);
            // No row yet: create it and retry the update
            if (result == 0)
            {
                this.insertData(identification);
                this.updateData(identification);
            }

            // Success is marked just before endTransaction. If any step throws, endTransaction in
            // finally rolls the changes back and the exception propagates to the caller.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the row for id_mun. When there is none, it inserts a default
     * IdentificationData(id_mun) and returns it, so callers always get an object for a new id. On
     * any exception the error is logged and the method returns whatever identification holds at
     * that moment, which is null if the query itself failed. The id is an int, so appending it to
     * the SQL yields a plain number, for example "= 5".
     */
    public IdentificationData readIdentification(final int id_mun){
        String sql = "SELECT " +
                                    "identification_id_mun, " +
                                    "identification_userlogin, " +
                                    "identification_username_up, " +
                                    "identification_typdoc_id, " +
                                    "identification_numdoc_id, " +
                                    "identification_use_fingerprint, " +
                                    "identification_showhelp, " +
                                    "identification_username_padron, " +
                                    "identification_surname1_padron, " +
                                    "identification_surname2_padron, " +
                                    "identification_birthday_padron, " +
                                    "identification_numdoc_padron " +
                                    "FROM identification WHERE identification_id_mun = " + id_mun;

        IdentificationData identification = null;

        Cursor identification_result = null;

        try {
            identification_result = db.rawQuery(sql, null);
            // moveToFirst just returns false on an empty result, so the branch is chosen by the
            // count below.
            identification_result.moveToFirst();

            if (identification_result.getCount() == 0) {
                identification = new IdentificationData(id_mun);
                // Persists the default object, so later reads and single-field updates for this id
                // find a row.
                this.insertData(identification);
            } else {
                // Columns are read by position in the SELECT order, from 0 for id_mun to 11 for
                // numdoc_padron, and the numeric ones are parsed from strings. A NULL in a numeric
                // column makes parseInt throw, which lands in the catch.
                identification = new IdentificationData(Integer.parseInt(identification_result.getString(0)));
                identification.setUserLogin(Integer.parseInt(identification_result.getString(1)));
                identification.setUserNameUP(identification_result.getString(2));
                identification.setTypeDocID(Integer.parseInt(identification_result.getString(3)));
                identification.setNumDocID(identification_result.getString(4));
                identification.setUseFingerPrint(Integer.parseInt(identification_result.getString(5)));
                identification.setShowHelp(Integer.parseInt(identification_result.getString(6)));
                identification.setUserNamePadron(identification_result.getString(7));
                identification.setSurname1Padron(identification_result.getString(8));
                identification.setSurname2Padron(identification_result.getString(9));
                identification.setBirthdayPadron(identification_result.getString(10));
                identification.setNumDocPadron(identification_result.getString(11));
            }
        }catch (Exception ex){
            Log.e("ReadAll", "Error: " + ex.getMessage());
        }finally {
            if(identification_result != null) {
                identification_result.close();
            }
        }

        return identification;
    }

    /**
     * Returns every row as an array in cursor order, or a zero-length array when the table is
     * empty, and never inserts. An exception is logged; the result is then null if it was thrown
     * before the array was created, or an array with unfilled trailing slots if it was thrown
     * inside the loop.
     */
    public IdentificationData[] readAllIdentification(){
        String sql = "SELECT " +
                "identification_id_mun, " +
                "identification_userlogin, " +
                "identification_username_up, " +
                "identification_typdoc_id, " +
                "identification_numdoc_id, " +
                "identification_use_fingerprint, " +
                "identification_showhelp, " +
                "identification_username_padron, " +
                "identification_surname1_padron, " +
                "identification_surname2_padron, " +
                "identification_birthday_padron, " +
                "identification_numdoc_padron " +
                "FROM identification";

        IdentificationData[] identification = null;

        Cursor identification_result = null;

        try {
            identification_result = db.rawQuery(sql, null);
            identification_result.moveToFirst();

            if (identification_result.getCount() > 0) {
                // The array is sized from getCount, so i stays within bounds. The do-while reads
                // the row already positioned by moveToFirst before it calls moveToNext.
                identification = new IdentificationData[identification_result.getCount()];

                int i = 0;

                do {
                    IdentificationData item = new IdentificationData(Integer.parseInt(identification_result.getString(0)));

                    item.setUserLogin(Integer.parseInt(identification_result.getString(1)));
                    item.setUserNameUP(identification_result.getString(2));
                    item.setTypeDocID(Integer.parseInt(identification_result.getString(3)));
                    item.setNumDocID(identification_result.getString(4));
                    item.setUseFingerPrint(Integer.parseInt(identification_result.getString(5)));
                    item.setShowHelp(Integer.parseInt(identification_result.getString(6)));
                    item.setUserNamePadron(identification_result.getString(7));
                    item.setSurname1Padron(identification_result.getString(8));
                    item.setSurname2Padron(identification_result.getString(9));
                    item.setBirthdayPadron(identification_result.getString(10));
                    item.setNumDocPadron(identification_result.getString(11));

                    identification[i] = item;

                    i++;
                }
                while (identification_result.moveToNext());
            } else {
                // An empty table yields a zero-length array rather than null.
                identification = new IdentificationData[0];
            }
        }catch (Exception ex){
            Log.e("ReadAll", "Error: " + ex.getMessage());
        }finally {
            if(identification_result != null) {
                identification_result.close();
            }
        }

        return identification;
    }

    /**
     * Sets the login flag for id_mun. Logging out (false) also blanks the user name, the five
     * padron fields and the document number, and resets the document type to DOCUMENT_TYPE_NONE;
     * the fingerprint and help flags keep their values. A missing row is created with defaults,
     * and the method then calls itself once more to apply the change.
     */
    public void updateIdentificationWithUserLogin(final int id_mun, final boolean userlogin){
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            // The boolean is stored as 1 or 0 in the tinyint column.
            contentValues.put("identification_userlogin", userlogin);

            if (!userlogin)
            {
                contentValues.put("identification_username_up", "");
                contentValues.put("identification_username_padron", "");
                contentValues.put("identification_surname1_padron", "");
                contentValues.put("identification_surname2_padron", "");
                contentValues.put("identification_birthday_padron", "");
                contentValues.put("identification_numdoc_padron", "");
                contentValues.put("identification_typdoc_id", WS_DocumentTypeLogin.DOCUMENT_TYPE_NONE.getValue());
                contentValues.put("identification_numdoc_id", "");
            }

            String where = "identification_id_mun=?";
            String whereArgs[] = new String[1];
            whereArgs[0] = String.valueOf(id_mun);

            int result =  db.update("identification", contentValues, where, whereArgs);
            if (result == 0)
            {
                // Insert, then recurse. The inner call's transaction nests inside this one, so the
                // default row and the change commit together.
                this.insertData(new IdentificationData(id_mun));
                this.updateIdentificationWithUserLogin(id_mun, userlogin);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts only the user name for id_mun, using the same update, insert-default and retry
     * pattern.
     */
    public void updateIdentificationWithUserNameUP(final int id_mun, final String username_up){
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("identification_username_up", username_up);;

            String where = "identification_id_mun=?";
            String whereArgs[] = new String[1];
            whereArgs[0] = String.valueOf(id_mun);

            int result =  db.update("identification", contentValues, where, whereArgs);
            if (result == 0)
            {
                this.insertData(new IdentificationData(id_mun));
                this.updateIdentificationWithUserNameUP(id_mun, username_up);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets the five padron fields together for id_mun; a null argument stores NULL in its column.
     * A missing row is created and the call retried, as in the other updates.
     */
    public void updateIdentificationPadron(final int id_mun,
                                           final String username_padron,
                                           final String surname1_padron,
                                           final String surname2_padron,
                                           final String birthday_padron,
                                           final String numdoc_padron){
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("identification_username_padron", username_padron);
            contentValues.put("identification_surname1_padron", surname1_padron);
            contentValues.put("identification_surname2_padron", surname2_padron);
            contentValues.put("identification_birthday_padron", birthday_padron);
            contentValues.put("identification_numdoc_padron", numdoc_padron);

            String where = "identification_id_mun=?";
            String whereArgs[] = new String[1];
            whereArgs[0] = String.valueOf(id_mun);

            int result =  db.update("identification", contentValues, where, whereArgs);
            if (result == 0)
            {
                this.insertData(new IdentificationData(id_mun));
                this.updateIdentificationPadron(id_mun, username_padron, surname1_padron, surname2_padron, birthday_padron, numdoc_padron);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the document type's numeric value and the document number together. typedoc_id must
     * be non-null: getValue is called on it inside the transaction, and a throw there ends the
     * transaction without marking it successful.
     */
    public void updateIdentificationWithTypeDocAndNumDoc(final int id_mun,
                                    final WS_DocumentTypeLogin typedoc_id,
                                    final String numdoc_id){
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("identification_typdoc_id", typedoc_id.getValue());
            contentValues.put("identification_numdoc_id", numdoc_id);

            String where = "identification_id_mun=?";
            String whereArgs[] = new String[1];
            whereArgs[0] = String.valueOf(id_mun);

            int result =  db.update("identification", contentValues, where, whereArgs);
            if (result == 0)
            {
                this.insertData(new IdentificationData(id_mun));
                this.updateIdentificationWithTypeDocAndNumDoc(id_mun, typedoc_id, numdoc_id);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the fingerprint flag as 1 or 0, creating the row first when it is absent.
     */
    public void updateIdentificationWithUseFingerPrint(final int id_mun, final boolean usefingerprint){
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("identification_use_fingerprint", usefingerprint);

            String where = "identification_id_mun=?";
            String whereArgs[] = new String[1];
            whereArgs[0] = String.valueOf(id_mun);

            int result =  db.update("identification", contentValues, where, whereArgs);
            if (result == 0)
            {
                this.insertData(new IdentificationData(id_mun));
                this.updateIdentificationWithUseFingerPrint(id_mun, usefingerprint);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the help flag as 1 or 0. A row created here starts from the
     * IdentificationData(id_mun) values, and the flag is applied on the retry.
     */
    public void updateIdentificationWithShowHelp(final int id_mun, final boolean showhelp){
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("identification_showhelp", showhelp);

            String where = "identification_id_mun=?";
            String whereArgs[] = new String[1];
            whereArgs[0] = String.valueOf(id_mun);

            int result =  db.update("identification", contentValues, where, whereArgs);
            if (result == 0)
            {
                this.insertData(new IdentificationData(id_mun));
                this.updateIdentificationWithShowHelp(id_mun, showhelp);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Null input is ignored. Otherwise the existence check chooses an insert for a new id or a
     * full-row update for an existing one, both inside a single transaction.
     */
    public void saveIdentification(IdentificationData identificationData){
        if (identificationData == null)
            return;

        db.beginTransaction();
        try {
            if (!existsIdentification(identificationData.getIdMun())) {
                this.insertData(identificationData);
            }else{
                this.updateData(identificationData);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Applies the same insert-or-update choice to each element inside one transaction. Returns
     * true for null or empty input without touching the database. Returns false if any element
     * throws, a null element included: the exception skips setTransactionSuccessful, so
     * endTransaction rolls back the whole batch.
     */
    public boolean updateIdentificationsArray(IdentificationData[] identificationsArray){
        try {
            if (identificationsArray != null && identificationsArray.length > 0) {
                db.beginTransaction();
                try {
                    for (IdentificationData identificationData: identificationsArray) {
                        if (!existsIdentification(identificationData.getIdMun())) {
                            this.insertData(identificationData);
                        }else{
                            this.updateData(identificationData);
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            return true;
        }catch (Exception ex){
            return false;
        }
    }

    /**
     * Uses replace rather than insert, so calling it for an id that already has a row overwrites
     * that row instead of failing on the primary key.
     */
    private void insertData(IdentificationData identification) {
        ContentValues contentValues = getFillContentValues(identification);
        db.replace("identification", null, contentValues);
    }

    /**
     * Empties the table without a transaction. The next readIdentification for any id then
     * recreates a default row.
     */
    public void deleteAllData(){
        db.delete("identification", null, null);
    }
}
