package com.pelvito.core.modules.settings.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

/**
 * List preference whose title and summary take the city hall's colours once setParamGUI has been
 * called; they are applied each time the row is bound.
 */
public class CustomListPreference extends ListPreference {
    private Integer colorTitle = null;
    private Integer colorText = null;

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParamGUI(int colorTitle, int colorText) {
        this.colorTitle = colorTitle;
        this.colorText = colorText;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        CustomPreference.setTextColors(holder, colorTitle, colorText);
    }
}
