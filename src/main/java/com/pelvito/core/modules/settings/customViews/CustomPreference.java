package com.pelvito.core.modules.settings.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * Preference whose title and summary take the city hall's colours once setParamGUI has been
 * called; they are applied each time the row is bound.
 */
public class CustomPreference extends Preference {
    private Integer colorTitle = null;
    private Integer colorText = null;

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParamGUI(int colorTitle, int colorText) {
        this.colorTitle = colorTitle;
        this.colorText = colorText;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        setTextColors(holder, colorTitle, colorText);
    }

    /**
     * Colours the bound row's title and summary; a null colour leaves that text as it is.
     */
    static void setTextColors(PreferenceViewHolder holder, Integer colorTitle, Integer colorText) {
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (title != null && colorTitle != null) {
            title.setTextColor(colorTitle);
        }
        if (summary != null && colorText != null) {
            summary.setTextColor(colorText);
        }
    }
}
