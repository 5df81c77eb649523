/*
 * Tests the pages' contacts interface through a posted message: "1~" starts a contact pick, and
 * "0~" followed by a vCard adds that card to the device. In the vCard, "@@" stands in for each
 * CRLF. Picks are answered through the activity shadow and read from a ContentProvider registered
 * under the contacts authority. Adds are checked as the ContentProviderOperation batch that the
 * content resolver shadow records for that authority. choose answers the dialog where the contact
 * is to be kept. Tests on the menu page also cover the permission request that comes before the
 * action, and a request that returns with nothing.
 */
package com.pelvito.core.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvito.core.AppTest;
import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.ServicesDetailActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The contacts JS interface of the pages: "1~" sends the picked contact's vCard back to the page,
 * "0~&lt;vcard&gt;" adds the page's vCard to the device's contacts.
 */
public class ContactsTest extends AppTest {

    /**
     * The vCard in CRLF form: its full name, its structured name and one cell number are what the
     * tests read back. The pages see it with "@@" in place of each CRLF.
     */
    private static final String VCARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ana Garcia Lopez\r\nN:Garcia Lopez;Ana;;;\r\nTEL;TYPE=CELL:600111222\r\nEND:VCARD\r\n";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPickedContactGoesBackToThePageAsItsVCard() throws Exception {
        ServicesDetailActivity page = servicePage();
        // Registered under the contacts authority, so both the contact lookup and the vCard file
        // of the picked contact resolve here.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // A handler for ACTION_PICK on content URIs is registered, so the pick intent resolves.
        installApp(Intent.ACTION_PICK, "content", null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        post(page, "1~");
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result points at contact 7, which matches the provider's only row and its lookup key
        // "ana".
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

        // The page is called with the display name and the vCard converted back to the "@@" form.
        assertEquals("javascript:appTOweb_Contacto('Ana Garcia Lopez','" + VCARD.replace("\r\n", "@@") + "')",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aPageVCardIsAddedToTheChosenAccount() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        ServicesDetailActivity page = servicePage();
        // The account added here is what appears as a row of the keep-it dialog below.
        shadowOf(AccountManager.get(page)).addAccount(new Account("ana.garcia@gmail.com", "com.google"));

        post(page, "0~" + VCARD.replace("\r\n", "@@"));
        choose("ana.garcia@gmail.com");

        List<ContentProviderOperation> operations = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        // A fake first result whose URI ends in 1 lets the back references of the later operations
        // resolve to raw contact id 1.
        ContentProviderResult[] rawContact = {new ContentProviderResult(Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, "1"))};
        // Operation 0 inserts the raw contact with the chosen account's name and type.
        ContentValues account = operations.get(0).resolveValueBackReferences(rawContact, 0);
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, operations.get(0).getUri());
        assertEquals("ana.garcia@gmail.com", account.getAsString(ContactsContract.RawContacts.ACCOUNT_NAME));
        assertEquals("com.google", account.getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE));
        // Operation 1 is the structured name, tied back to the raw contact, so its RAW_CONTACT_ID
        // resolves to 1.
        ContentValues name = operations.get(1).resolveValueBackReferences(rawContact, 1);
        assertEquals("Ana Garcia Lopez", name.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        assertEquals(1L, (long) name.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        // Operation 2 is the phone: TEL;TYPE=CELL becomes number 600111222 with TYPE_MOBILE.
        ContentValues phone = operations.get(2).resolveValueBackReferences(rawContact, 2);
        assertEquals("600111222", phone.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, (int) phone.getAsInteger(ContactsContract.CommonDataKinds.Phone.TYPE));
    }

    @Test
    public void onAMenuPageThePermissionIsAskedFirstThenTheVCardIsAdded() throws Exception {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        click(main, R.id.RecyclerView, "Agenda");
        postMessage(main.findViewById(R.id.module_urlmenu_detail_desc), main.getString(R.string.javascript_contact_interface), "0~" + VCARD.replace("\r\n", "@@"));
        // Before permission is granted, nothing is written.
        assertTrue(shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Both permissions are asked in one request, WRITE_CONTACTS first and GET_ACCOUNTS second.
        assertEquals(Manifest.permission.WRITE_CONTACTS, asked[0]);
        assertEquals(Manifest.permission.GET_ACCOUNTS, asked[1]);

        shadowOf(app).grantPermissions(asked);
        // The result is delivered by hand with the request code of that request, then the looper
        // is idled so the queued add can run.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 of addContactItems is chosen, and the raw contact is then expected to have no
        // account name.
        choose(main.getResources().getStringArray(R.array.addContactItems)[1]);

        List<ContentProviderOperation> operations = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, operations.get(0).getUri());
        // No back-reference results are passed, because operation 0 is resolved only for its own
        // values.
        assertTrue(operations.get(0).resolveValueBackReferences(new ContentProviderResult[0], 0).getAsString(ContactsContract.RawContacts.ACCOUNT_NAME) == null);
    }

    @Test
    public void theAddedContactIsTheOneOpened() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        ServicesDetailActivity page = servicePage();
        // The name-sorted provider has Zoe first, so opening the first listed contact would open
        // her instead of Ana.
        Robolectric.setupContentProvider(ContactsByName.class, ContactsContract.AUTHORITY);
        installApp(Intent.ACTION_VIEW, "content", null);

        post(page, "0~" + VCARD.replace("\r\n", "@@"));
        choose(page.getResources().getStringArray(R.array.addContactItems)[1]);

        // The viewer is started on contact 8, the id the insert returned, not on the first contact
        // by name.
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 8), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void anInterruptedPermissionRequestIsARefusal() throws Exception {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        click(main, R.id.RecyclerView, "Agenda");
        postMessage(main.findViewById(R.id.module_urlmenu_detail_desc), main.getString(R.string.javascript_contact_interface), "1~");

        // Empty permission and result arrays stand for a request the system interrupted. The
        // snackbar must then show the no-permission text.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.no_permission_contacts), ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
    }

    /** The page of the service Padrón, reached from its category. */
    private static ServicesDetailActivity servicePage() {
        MainActivity main = install("Valle Norte", "Villanueva del Río", "Castellano");
        click(main, R.id.list_categories, "Trámites");
        click(main, R.id.list_services, "Padrón");
        return next(ServicesDetailActivity.class);
    }

    private static void post(ServicesDetailActivity page, String text) throws Exception {
        postMessage(page.findViewById(R.id.webView), page.getString(R.string.javascript_contact_interface), text);
    }

    /** Picks the row of the "where to keep it" dialog, then accepts. */
    private static void choose(String row) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (row.equals(String.valueOf(dialog.getListView().getItemAtPosition(i)))) {
                dialog.getListView().performItemClick(null, i, i);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's contacts: one contact, Ana, with her vCard. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY});
            cursor.addRow(new Object[]{7, "Ana Garcia Lopez", "ana"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (!uri.equals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, "ana"))) throw new FileNotFoundException(uri.toString());
            try {
                // Each call writes a new temp file holding the vCard bytes and opens it read-only.
                File file = File.createTempFile("ana", ".vcf");
                Files.write(file.toPath(), VCARD.getBytes(StandardCharsets.UTF_8));
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The device's contacts: Zoe (id 3), then the one added (Ana, id 8); listed by name unless sorted by id. */
    public static class ContactsByName extends DeviceContacts {
        private final List<Object[]> rows = new ArrayList<>(Collections.singletonList(new Object[]{3, "Zoe Martin", "zoe"}));

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY});
            // With sortOrder equal to _ID, rows are ordered by the id's text, so "3" comes before
            // "8". Otherwise they are ordered by display name, where "Ana" comes before "Zoe".
            rows.sort(Comparator.comparing(row -> ContactsContract.Contacts._ID.equals(sortOrder) ? String.valueOf(row[0]) : (String) row[1]));
            for (Object[] row : rows) {
                // The contacts list URI returns every row. Any other URI returns only the row
                // whose lookup key is its last path segment.
                if (uri.equals(ContactsContract.Contacts.CONTENT_URI) || uri.getLastPathSegment().equals(row[2])) cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only an insert on the raw contacts URI adds Ana, so later inserts in the same batch
            // leave the rows alone.
            if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) rows.add(new Object[]{8, "Ana Garcia Lopez", "ana"});
            // Whatever the URI, the result is that URI with id 8 appended.
            return ContentUris.withAppendedId(uri, 8);
        }
    }
}
