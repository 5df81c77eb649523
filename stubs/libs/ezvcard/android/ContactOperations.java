/*
 * Stand-in for ez-vcard-android's ezvcard.android.ContactOperations (that library is on no served
 * artifact), written from its callers: inserts a vCard into the device's contacts, as a new raw
 * contact of the given account (none: the device's default), through the contacts provider.
 */
package ezvcard.android;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.util.ArrayList;
import java.util.List;

public class ContactOperations {
    private final Context context;
    private final String accountName;
    private final String accountType;

    public ContactOperations(Context context) {
        this(context, null, null);
    }

    public ContactOperations(Context context, String accountName, String accountType) {
        this.context = context;
        this.accountName = accountName;
        this.accountType = accountType;
    }

    /**
     * Name, phones, emails, postal addresses, organization and title, web sites, notes and the
     * X-ANDROID-CUSTOM rows of the vCard, written in one batch.
     */
    public void insertContact(VCard vcard) throws RemoteException, OperationApplicationException {
        // Unlike ez-vcard-android's ContactOperations, which also turns nicknames,
        // instant-messaging handles, birthdays, photos and grouped properties into data rows, this
        // stub writes only the kinds named above, so a vCard's other properties are dropped on
        // insert.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .build());

        ContentValues values = new ContentValues();
        FormattedName formattedName = vcard.getFormattedName();
        if (formattedName != null) {
            values.put(CommonDataKinds.StructuredName.DISPLAY_NAME, formattedName.getValue());
        }
        StructuredName name = vcard.getStructuredName();
        if (name != null) {
            values.put(CommonDataKinds.StructuredName.GIVEN_NAME, name.getGiven());
            values.put(CommonDataKinds.StructuredName.FAMILY_NAME, name.getFamily());
            values.put(CommonDataKinds.StructuredName.MIDDLE_NAME, join(name.getAdditionalNames()));
            values.put(CommonDataKinds.StructuredName.PREFIX, join(name.getPrefixes()));
            values.put(CommonDataKinds.StructuredName.SUFFIX, join(name.getSuffixes()));
        }
        addData(operations, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, values);

        for (Telephone telephone : vcard.getTelephoneNumbers()) {
            values = new ContentValues();
            values.put(CommonDataKinds.Phone.NUMBER, telephone.getText() != null ? telephone.getText()
                    : (telephone.getUri() != null ? telephone.getUri().getNumber() : null));
            values.put(CommonDataKinds.Phone.TYPE, phoneType(telephone.getTypes()));
            addData(operations, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, values);
        }

        for (Email email : vcard.getEmails()) {
            values = new ContentValues();
            values.put(CommonDataKinds.Email.ADDRESS, email.getValue());
            values.put(CommonDataKinds.Email.TYPE, email.getTypes().contains(EmailType.WORK) ? CommonDataKinds.Email.TYPE_WORK
                    : email.getTypes().contains(EmailType.HOME) ? CommonDataKinds.Email.TYPE_HOME : CommonDataKinds.Email.TYPE_OTHER);
            addData(operations, CommonDataKinds.Email.CONTENT_ITEM_TYPE, values);
        }

        for (Address address : vcard.getAddresses()) {
            values = new ContentValues();
            values.put(CommonDataKinds.StructuredPostal.STREET, address.getStreetAddress());
            values.put(CommonDataKinds.StructuredPostal.POBOX, address.getPoBox());
            values.put(CommonDataKinds.StructuredPostal.CITY, address.getLocality());
            values.put(CommonDataKinds.StructuredPostal.REGION, address.getRegion());
            values.put(CommonDataKinds.StructuredPostal.POSTCODE, address.getPostalCode());
            values.put(CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry());
            values.put(CommonDataKinds.StructuredPostal.TYPE, address.getTypes().contains(AddressType.WORK) ? CommonDataKinds.StructuredPostal.TYPE_WORK
                    : address.getTypes().contains(AddressType.HOME) ? CommonDataKinds.StructuredPostal.TYPE_HOME : CommonDataKinds.StructuredPostal.TYPE_OTHER);
            addData(operations, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, values);
        }

        values = new ContentValues();
        Organization organization = vcard.getOrganization();
        if (organization != null && !organization.getValues().isEmpty()) {
            values.put(CommonDataKinds.Organization.COMPANY, organization.getValues().get(0));
            if (organization.getValues().size() > 1) {
                values.put(CommonDataKinds.Organization.DEPARTMENT, organization.getValues().get(1));
            }
        }
        for (Title title : vcard.getTitles()) {
            values.put(CommonDataKinds.Organization.TITLE, title.getValue());
        }
        addData(operations, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, values);

        for (Url url : vcard.getUrls()) {
            values = new ContentValues();
            values.put(CommonDataKinds.Website.URL, url.getValue());
            addData(operations, CommonDataKinds.Website.CONTENT_ITEM_TYPE, values);
        }

        for (Note note : vcard.getNotes()) {
            values = new ContentValues();
            values.put(CommonDataKinds.Note.NOTE, note.getValue());
            addData(operations, CommonDataKinds.Note.CONTENT_ITEM_TYPE, values);
        }

        for (AndroidCustomFieldScribe.AndroidCustomField field : vcard.getProperties(AndroidCustomFieldScribe.AndroidCustomField.class)) {
            List<String> fieldValues = field.getValues();
            values = new ContentValues();
            // data1 to data15 are the generic columns of ContactsContract.Data.
            for (int i = 1; i < fieldValues.size() && i <= 15; i++) {
                if (!fieldValues.get(i).isEmpty()) {
                    values.put("data" + i, fieldValues.get(i));
                }
            }
            if (!fieldValues.isEmpty()) {
                addData(operations, fieldValues.get(0), values);
            }
        }

        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
    }

    /**
     * A data row of the raw contact inserted first in the batch; rows with no value are left out.
     */
    private static void addData(List<ContentProviderOperation> operations, String mimeType, ContentValues values) {
        if (values.size() == 0) {
            return;
        }
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValues(values)
                .build());
    }

    private static int phoneType(List<TelephoneType> types) {
        if (types.contains(TelephoneType.CELL)) {
            return CommonDataKinds.Phone.TYPE_MOBILE;
        }
        if (types.contains(TelephoneType.FAX)) {
            return types.contains(TelephoneType.HOME) ? CommonDataKinds.Phone.TYPE_FAX_HOME : CommonDataKinds.Phone.TYPE_FAX_WORK;
        }
        if (types.contains(TelephoneType.PAGER)) {
            return CommonDataKinds.Phone.TYPE_PAGER;
        }
        if (types.contains(TelephoneType.WORK)) {
            return CommonDataKinds.Phone.TYPE_WORK;
        }
        if (types.contains(TelephoneType.HOME)) {
            return CommonDataKinds.Phone.TYPE_HOME;
        }
        return CommonDataKinds.Phone.TYPE_OTHER;
    }

    private static String join(List<String> parts) {
        return parts.isEmpty() ? null : String.join(" ", parts);
    }
}
