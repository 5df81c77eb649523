package com.pelvito.core.modules.settings.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

/**
 * Preference category whose title takes the city hall's category colour once setParamGUI has been
 * called; it is applied each time the row is bound.
 */
public class CustomPreferenceCategory extends PreferenceCategory {
    private Integer colorCategory = null;

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParamGUI(int colorCategory) {
        this.colorCategory = colorCategory;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        CustomPreference.setTextColors(holder, colorCategory, null);
    }
}
