/*
 * Colours are nullable Integers that stay null until setParamGUI runs. setTextColors and the tint
 * step skip any null colour, so an unconfigured row keeps the theme's look. Binding lets the
 * superclass fill the row first and then overrides its colours, so colours set later show only
 * once the row binds again.
 */
package com.pelvito.core.modules.settings.customViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.widget.CompoundButtonCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

/**
 * Checkbox preference whose title, summary and check take the city hall's colours once
 * setParamGUI has been called; they are applied each time the row is bound.
 */
public class CustomCheckBoxPreference extends CheckBoxPreference {
    private Integer colorTitle = null;
    private Integer colorText = null;
    private Integer colorCheck = null;

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParamGUI(int colorTitle, int colorText, int colorCheck) {
        this.colorTitle = colorTitle;
        this.colorText = colorText;
        this.colorCheck = colorCheck;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        CustomPreference.setTextColors(holder, colorTitle, colorText);
        View checkbox = holder.findViewById(android.R.id.checkbox);
        // The instanceof test also covers a layout without android.R.id.checkbox, where
        // findViewById returns null.
        if (checkbox instanceof CompoundButton && colorCheck != null) {
            // ColorStateList.valueOf gives one colour for every state, so checked and unchecked
            // boxes share the same tint.
            CompoundButtonCompat.setButtonTintList((CompoundButton) checkbox, ColorStateList.valueOf(colorCheck));
        }
    }
}
