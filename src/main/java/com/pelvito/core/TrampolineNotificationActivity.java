/*
 * Hands the intent that launched it to the notification action helper, then finishes at once so no
 * screen of its own remains.
 */
package com.pelvito.core;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvito.core.core.helpers.HelpersActionNotification;

public class TrampolineNotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelpersActionNotification.getInstance().action(this, getIntent());
        this.finish();
    }
}
