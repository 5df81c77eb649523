/*
 * Moves contacts between the device address book and a web view as vCard text. On the read path,
 * READ_CONTACTS is requested if needed and the system contact picker opens;
 * parseUriContactDataToVCard then turns a picked contact into one-line vCard text, with line
 * breaks written as @, and hands it to a JavaScript function in the web view. On the write path,
 * WRITE_CONTACTS and GET_ACCOUNTS are requested together, a dialog asks whether to store on the
 * SIM, without an account or on the first Google account, and addContact restores the line breaks,
 * inserts every vCard through the ez-vcard Android operations and opens the newest contact. The
 * checked dialog row is kept in positionSelected on the singleton between dialog callbacks.
 */
package com.pelvito.core.core.helpers;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelvito.core.R;

import ezvcard.VCard;
import ezvcard.android.AndroidCustomFieldScribe;
import ezvcard.android.ContactOperations;
import ezvcard.io.text.VCardReader;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HelpersContacts {
    private ProgressBar progressBar;
    private static volatile HelpersContacts instance;
    /**
     * Index of the checked row in the destination dialog. launchAddContactActivity resets it
     * before each dialog, the list listener updates it and the accept button reads it.
     */
    private int positionSelected;

    /**
     * Takes two single-quoted JavaScript string arguments, the display name and then the vCard
     * text. Both go through escapeJavaScriptString first, so a quote in the data cannot end the
     * literal early.
     */
    private static final String __JAVASCRIPT_APP_TO_WEB__ = "javascript:appTOweb_Contacto('%s','%s')";

    public static synchronized HelpersContacts getInstance() {
        if (HelpersContacts.instance == null) {
            HelpersContacts.instance = new HelpersContacts();
        }
        return HelpersContacts.instance;
    }

    private HelpersContacts() {
    }

    /**
     * Name and type of one device account; getAccountGoogle fills it only for type com.google.
     */
    private class AccountData {
        String name;
        String type;

        public AccountData(final String name, final String type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * @param activity            Activivdad
     * @param intRequestCode      Request
     * @param activateTransitions Transition
     */
    public void checkPermissionContactsAndLaunchReadContactActivity(@NonNull final Activity activity, @Nullable final Fragment fragment, final int intRequestCodePermission, final int intRequestCode, final boolean activateTransitions) {
        // The context and the permission request target both come from the fragment when there is
        // one.
        final Context context = fragment != null ? fragment.getContext() : activity;
        if (!HelpersPermisos.canReadContacts(context)) {
            HelpersPermisos.requestPermission((fragment != null ? fragment : activity), new String[]{Manifest.permission.READ_CONTACTS}, intRequestCodePermission);
        } else {
            launchGetReadContactActivity(activity, fragment, intRequestCode, activateTransitions);
        }
    }

    /**
     * @param activity            Activity. Actividad
     * @param intRequestCode      Request.
     * @param activateTransitions Transition.
     */
    public void launchGetReadContactActivity(@NonNull final Activity activity, @Nullable final Fragment fragment, final int intRequestCode, final boolean activateTransitions) {
        // ACTION_PICK on the contacts URI opens the system picker, which returns the chosen
        // contact's URI in the result; nothing starts when checkResolveActivityIntent finds no
        // handler.
        final Intent iReadContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        if (Helpers.getInstance().checkResolveActivityIntent(activity, iReadContact, true)) {
            if (fragment != null) {
                fragment.startActivityForResult(iReadContact, intRequestCode);
            } else {
                activity.startActivityForResult(iReadContact, intRequestCode);
            }
            if (activateTransitions) {
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        }
    }

    /**
     * @param activity La actividad sobre la que se lanzará la actividad de escritura.
     */
    public boolean checkPermissionContactsAndLaunchAddNewContactActivity(@NonNull final Activity activity, @Nullable final Fragment fragment, @NonNull final String strDataVCardFormatContact, final int intRequestCode, final boolean activateTransitions) {
        // Missing permissions are collected so both are requested in one call, with intRequestCode
        // as the request code. A return of false means nothing was added yet; true means the add
        // flow started.
        ArrayList<String> permissionToRequest = null;
        if (!HelpersPermisos.canWriteContacts(activity)) {
            permissionToRequest = new ArrayList<>();
            permissionToRequest.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (!HelpersPermisos.canAccessAccount(activity)) {//Permiso de acceso a las cuentas, lo usaremos para añadir el contacto a una cuenta del dispositivo y saber las cuentas.
            if (permissionToRequest == null) {
                permissionToRequest = new ArrayList<>();
            }
            permissionToRequest.add(Manifest.permission.GET_ACCOUNTS);
        }

        if (permissionToRequest != null) {
            HelpersPermisos.requestPermission((fragment != null ? fragment : activity), permissionToRequest.toArray(new String[0]), intRequestCode);
            return false;
        } else {
            launchAddContactActivity(activity, strDataVCardFormatContact);
            return true;
        }
    }

    /**
     * @param activity La actividad sobre la que se lanzará la actividad de escritura.
     */
    public void launchAddContactActivity(@NonNull final Activity activity, @NonNull final String strDataVCardFormatContact) {

        final boolean simCardAvailable = checkIfSIMAvailable(activity);
        final AccountData accountGoogleData = getAccountGoogle(activity);

        if (!simCardAvailable && accountGoogleData == null) {// Sin SIM ni cuenta de Google, pedimos confirmación antes de añadir el contacto.
            // Accepting this confirmation calls addContact with no SIM and a null account.
            Helpers.getInstance().showAlert(activity, null, activity.getString(R.string.import_contact_question), activity.getString(R.string.cancel), activity.getString(R.string.accept), false, (dialog, which) -> addContact(activity, strDataVCardFormatContact, false, null));
        } else {
            final String[] accounts = activity.getResources().getStringArray(R.array.addContactItems);
            ArrayList<String> items;
            // Without a SIM, only the second configured item is offered and row 0 is preselected.
            // With a SIM, every configured item is offered with row 1 preselected, and row 0
            // stands for the SIM. The Google account name, if there is one, is appended last.
            if (!simCardAvailable) {
                items = new ArrayList<>(Collections.singleton(accounts[1]));
                positionSelected = 0;
            } else {
                items = new ArrayList<>(Arrays.asList(accounts));
                positionSelected = 1;
            }
            if (accountGoogleData != null) {
                items.add(accountGoogleData.name);
            }
            final AlertDialog.Builder AddDestinosBuilder = new AlertDialog.Builder(activity);
            AddDestinosBuilder.setTitle(activity.getString(R.string.import_site_contact_question));
            AddDestinosBuilder.setCancelable(false);
            AddDestinosBuilder.setSingleChoiceItems(items.toArray(new String[0]), positionSelected, (dialog, which) -> positionSelected = which);
            AddDestinosBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            AddDestinosBuilder.setPositiveButton("Aceptar", (dialog, which) -> {
                dialog.dismiss();
                // The SIM is used only when a SIM exists and row 0 is checked. The account is
                // passed only when the checked row's text equals the Google account name, and any
                // other row gives neither. For example, with a SIM and configured items a0 and a1
                // plus the account, row 0 gives the SIM, row 1 gives neither and row 2 gives the
                // account.
                addContact(activity, strDataVCardFormatContact, (simCardAvailable && positionSelected == 0), (accountGoogleData != null && accountGoogleData.name.equals(items.get(positionSelected))) ? accountGoogleData : null);
            });
            AddDestinosBuilder.create().show();
        }
    }

    public String parseUriContactDataToVCard(@NonNull final Activity activity, final Uri uri, final WebView webView) {
        String outputString = null;
        FileInputStream fileInputStream = null;
        AssetFileDescriptor fd = null;
        Cursor contactCursor = null;
        try {
            final ContentResolver contentResolver = activity.getContentResolver();
            contactCursor = contentResolver.query(uri, null, null, null, null);
            // Only the first row is read. The display name and lookup key come from it, and the
            // lookup key selects the contact's vCard through CONTENT_VCARD_URI.
            contactCursor.moveToFirst();
            final String displayName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));//Obtenemos el nombre del Contacto
            final String lookup = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            final Uri bufferUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookup);
            fd = contentResolver.openAssetFileDescriptor(bufferUri, "r");
            fileInputStream = fd.createInputStream();

            // The bytes are decoded with the platform default charset.
            outputString = new String(HelpersIO.getInstance().readInputStreamToBytesArray(fileInputStream));
            outputString = outputString.replaceAll("\n", "@");
            outputString = outputString.replaceAll("\r", "@");
            if (Helpers.getInstance().isEmptyString(outputString)) {
                throw new Exception("StrVCard is empty. No se han podido obtener los datos del contacto");
            }
            if (webView != null) {
                webView.loadUrl(String.format(Locale.getDefault(), __JAVASCRIPT_APP_TO_WEB__, escapeJavaScriptString(displayName), escapeJavaScriptString(outputString)), null);
            }

        } catch (Exception e) {
            Helpers.getInstance().sendExceptionToCrashlytics(e);
            Helpers.getInstance().showAlert(activity, activity.getString(R.string.error_contacts_title), activity.getString(R.string.error_parse_vcard_contacts_message), null, activity.getString(R.string.accept), false, null);
        } finally {
            // Each resource is closed in its own try, so a failing close neither skips the others
            // nor changes the returned string.
            if (contactCursor != null) {
                try {
                    contactCursor.close();
                } catch (Exception ignored) {
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (fd != null) {
                try {
                    fd.close();
                } catch (Exception ignored) {
                }
            }
        }
        return outputString;
    }

    // Escapa el texto para insertarlo dentro de una cadena JavaScript entre comillas simples.
    private static String escapeJavaScriptString(final String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added before a quote would be doubled again and the quote would end the literal. A null
        // value is returned unchanged, which String.format then prints as null.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void addProgressBar(@NonNull final Activity activity) {
    }

    private void removeProgressBar(@NonNull final Activity activity) {
    }

    @Nullable
    private AccountData getAccountGoogle(@NonNull final Activity activity) {
        // Returns null at once without the accounts permission. Otherwise the first account of
        // type com.google is returned and any others are ignored.
        if (HelpersPermisos.canAccessAccount(activity)) {
            final AccountManager am = AccountManager.get(activity);
            for (final Account ac : am.getAccounts()) {
                if (ac.type.equals("com.google")) {
                    return new AccountData(ac.name, ac.type);
                }
            }
        }
        return null;
    }

    private boolean checkIfSIMAvailable(@NonNull final Context context) {
        boolean result = false;
        try {
            @SuppressLint("ServiceCast") final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only SIM_STATE_READY counts. Absent, locked or unknown states, a missing service and
            // any exception all give false.
            result = telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (final Exception ignored) {
        }
        return result;
    }

    private void addContact(@NonNull final Activity activity, @NonNull final String strDataVCardFormatContact, final boolean simCard, @Nullable final AccountData accountData) {
        boolean exception = false;
        addProgressBar(activity);
        VCardReader vCardReader = null;

        try {
            // Matches the encoding produced by parseUriContactDataToVCard: each @@ pair becomes
            // the system line separator, while a single @ inside a value is kept.
            String strVCard = strDataVCardFormatContact.replaceAll("@@", System.lineSeparator());
            vCardReader = new VCardReader(strVCard);
            // The custom-field scribe is registered before readAll, so those Android-specific
            // properties are parsed rather than skipped.
            vCardReader.registerScribe(new AndroidCustomFieldScribe());
            final ContactOperations contactOperations;
            if (simCard) {
                contactOperations = new ContactOperations(activity);
            } else if (accountData == null) {
                contactOperations = new ContactOperations(activity, null, null);
            } else {
                contactOperations = new ContactOperations(activity, accountData.name, accountData.type);
            }
            final List<VCard> vCards = vCardReader.readAll();
            // Input with no vCard is treated as a failure and takes the same alert path as a parse
            // or insert error; when several vCards are present, each one is inserted.
            if (vCards.size() == 0) {
                throw new Exception("El array de vcard está vacío.");
            }
            for (VCard vCard : vCards) {
                contactOperations.insertContact(vCard);
            }
        } catch (Exception e) {
            exception = true;
            Helpers.getInstance().sendExceptionToCrashlytics(e);
            Helpers.getInstance().showAlert(activity, activity.getString(R.string.error_contacts_title), activity.getString(R.string.error_import_contacts_message), null, activity.getString(R.string.accept), false, null);
        } finally {
            if (vCardReader != null) {
                try {
                    vCardReader.close();
                } catch (Exception ignored) {
                }
            }

        }
        // Once the insert succeeds, it opens the contact with the highest id, the one just added.
        // If any step fails, a success toast is shown instead.
        if (!exception) {
            Cursor cursor = null;
            try {
                final ContentResolver contentResolver = activity.getContentResolver();
                cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts._ID);
                cursor.moveToLast();
                final String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                final Uri contactUri = ContactsContract.Contacts.lookupContact(contentResolver, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey));

                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(contactUri);
                if (Helpers.getInstance().checkResolveActivityIntent(activity, intent, false)) {
                    activity.startActivity(intent);
                } else {
                    throw new Exception("");
                }
            } catch (Exception e2) {
                Helpers.getInstance().showToast(activity, activity.getString(R.string.import_contacts_ok_message), Toast.LENGTH_LONG);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        removeProgressBar(activity);
    }
}
