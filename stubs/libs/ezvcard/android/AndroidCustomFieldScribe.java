/*
 * Stand-in for ez-vcard-android's ezvcard.android.AndroidCustomFieldScribe (that library is on no
 * served artifact), written from its callers: registered on a VCardReader, it reads Android's own
 * vCard lines "X-ANDROID-CUSTOM:<mimetype>;<data1>;<data2>;..." into AndroidCustomField
 * properties, which ContactOperations inserts as data rows of that mimetype.
 */
package ezvcard.android;

import com.github.mangstadt.vinnie.io.VObjectPropertyValues;

import ezvcard.VCardDataType;
import ezvcard.VCardVersion;
import ezvcard.io.ParseContext;
import ezvcard.io.scribe.VCardPropertyScribe;
import ezvcard.io.text.WriteContext;
import ezvcard.parameter.VCardParameters;
import ezvcard.property.ListProperty;

public class AndroidCustomFieldScribe extends VCardPropertyScribe<AndroidCustomFieldScribe.AndroidCustomField> {

    /**
     * Values: the mimetype of the data row, then its data1, data2, ... columns.
     */
    public static class AndroidCustomField extends ListProperty<String> {
    }

    public AndroidCustomFieldScribe() {
        super(AndroidCustomField.class, "X-ANDROID-CUSTOM");
    }

    @Override
    protected VCardDataType _defaultDataType(VCardVersion version) {
        return VCardDataType.TEXT;
    }

    @Override
    protected String _writeText(AndroidCustomField property, WriteContext context) {
        return VObjectPropertyValues.writeSemiStructured(property.getValues(), false, context.isIncludeTrailingSemicolons());
    }

    @Override
    protected AndroidCustomField _parseText(String value, VCardDataType dataType, VCardParameters parameters, ParseContext context) {
        AndroidCustomField property = new AndroidCustomField();
        property.getValues().addAll(VObjectPropertyValues.parseSemiStructured(value));
        return property;
    }
}
