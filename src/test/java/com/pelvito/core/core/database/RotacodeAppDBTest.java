/*
 * Tests the database file that HelpersDataBase opens through RotacodeAppDB, using
 * HelperSQLCipher.getDatabaseState to read whether the file is missing, plain or encrypted. Two
 * tests build a plain file by hand with RotacodeAppDB.createAllTables, then trim it to an older
 * schema or fill it with rows. They then let the first HelpersDataBase call open, convert or
 * upgrade it. The last test works through HelpersDataBase alone, on category rows shared between
 * municipalities.
 */
package com.pelvito.core.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pelvito.core.AppTest;
import com.pelvito.core.R;
import com.pelvito.core.StartActivity;
import com.pelvito.core.core.enumerados.WS_RegTipoCategoria;
import com.pelvito.core.core.helpers.HelperSQLCipher;
import com.pelvito.core.core.helpers.HelperSQLCipher.State;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.model.data.InstallationData;

import java.io.File;
import java.util.Arrays;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The database file as RotacodeAppDB.getInstance finds it at a process start, and its conversion
 * through HelperSQLCipher.
 */
public class RotacodeAppDBTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The file name comes from a string resource, so the tests check the same file the app opens.
     */
    private final String name = context.getString(R.string.name_database);

    @Test
    public void aNewDatabaseIsEncryptedAndReopensWithThePasswordAtTheNextStart() throws Exception {
        assertEquals(State.DOES_NOT_EXIST, HelperSQLCipher.getDatabaseState(context, name));
        launch();
        next(StartActivity.class);
        int idApp = HelpersDataBase.getInstance().getInstallation().getIdApp();
        assertEquals(State.ENCRYPTED, HelperSQLCipher.getDatabaseState(context, name));

        // The next start: a new process, with its Application.
        clearStaticState();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(idApp, HelpersDataBase.getInstance().getInstallation().getIdApp());
    }

    @Test
    public void aPlainDatabaseIsEncryptedWithItsRowsOnFirstOpen() {
        // As an app version without SQLCipher's password left it.
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase plain = SQLiteDatabase.openOrCreateDatabase(file.getPath(), "", null, null);
        // createAllTables writes the full table set into the plain file. The row below then gives
        // the conversion data that must survive.
        new RotacodeAppDB(context).createAllTables(plain);
        plain.setVersion(12);
        // Installation 7, municipality 2, language "ca": after conversion, the assertions read
        // back the id and the language.
        plain.execSQL("INSERT INTO installation (idInstallation, idMun, lang) VALUES (?, ?, ?)", new Object[]{7, 2, "ca"});
        plain.close();
        assertEquals(State.UNENCRYPTED, HelperSQLCipher.getDatabaseState(context, name));

        // This first getInstance call is what opens the plain file and converts it. The state is
        // UNENCRYPTED just before and ENCRYPTED just after.
        InstallationData installation = HelpersDataBase.getInstance().getInstallation();
        assertEquals(7, installation.getIdApp());
        assertEquals("ca", installation.getLang());
        assertEquals(State.ENCRYPTED, HelperSQLCipher.getDatabaseState(context, name));
        // The conversion's intermediate file, named with an ".encrypted" suffix, must not be left
        // beside the database.
        assertFalse(new File(file.getParent(), name + ".encrypted").exists());
    }

    @Test
    public void aVersion6DatabaseUpgradesAndKeepsThePadronData() {
        // As version 6 left it: no installation or identification table yet, and the columns of
        // the later steps missing from menu and param.
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase plain = SQLiteDatabase.openOrCreateDatabase(file.getPath(), "", null, null);
        new RotacodeAppDB(context).createAllTables(plain);
        // Dropping the two tables and the listed columns rolls the full schema back to the shape
        // the comment above describes for version 6.
        plain.execSQL("DROP TABLE installation");
        plain.execSQL("DROP TABLE identification");
        for (String column : new String[]{"menu_security", "menu_plus"})
            plain.execSQL("ALTER TABLE menu DROP COLUMN " + column);
        for (String column : new String[]{"tipoCredenciales", "identificacionUP", "identificacionID", "identificacionRS",
                "identificacionH", "btnOlvido", "btnRegistro", "registroURL", "olvidoURL", "redSocURL", "login", "ayuda",
                "ayudaURL", "bkUsuario", "tipoPortada", "zipPortada", "datePortada", "identificacionPadron", "btnHelp", "helpURL"})
            plain.execSQL("ALTER TABLE param DROP COLUMN " + column);
        // Stamping version 6 makes the next open run every upgrade step from 6 onward. The write
        // below fails unless the identification table and its padron columns come back.
        plain.setVersion(6);
        plain.close();

        HelpersDataBase.getInstance().updateIdentificationPadron(2, "Anna", "Puig", "Vila", "01/02/1990", "12345678Z");
        assertEquals("Anna", HelpersDataBase.getInstance().readIdentification(2).getUserNamePadron());
    }

    @Test
    public void aCategoryDeletedInOneMunicipalityKeepsItsTextsInAnother() {
        HelpersDataBase helper = HelpersDataBase.getInstance();
        // Rows are lists whose numbers are doubles. Municipalities 1 and 2 both use category 11,
        // and the item row gives category 11 its Catalan title.
        helper.insertMunicipyCategories(Arrays.asList(Arrays.asList(1.0, 11.0, 1.0, "", 5.0), Arrays.asList(2.0, 11.0, 1.0, "", 5.0)), false);
        helper.insertMunicipyCategoriesItems(Arrays.asList(Arrays.asList(11.0, "Tràmits", "", "ca")));

        // The second insert is flagged true and carries a sixth value, CATEGORIA_ELIMINADA, for
        // municipality 1 only.
        helper.insertMunicipyCategories(Arrays.asList(Arrays.asList(1.0, 11.0, 1.0, "", 6.0,
                (double) WS_RegTipoCategoria.CATEGORIA_ELIMINADA.getValue())), true);
        // Municipality 1 has no categories left, while municipality 2 still reads the shared title
        // "Tràmits".
        assertNull(helper.readAllCategories(1, "ca"));
        assertEquals("Tràmits", helper.readAllCategories(2, "ca")[0].getCategoriesTitle());
    }
}
