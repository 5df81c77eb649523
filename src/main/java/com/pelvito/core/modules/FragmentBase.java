/*
 * Base fragment that casts its host to MainActivity in onCreate and keeps it in contextActivity
 * for subclasses, then asks it to close the side menu on every resume.
 */
package com.pelvito.core.modules;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelvito.core.MainActivity;

public class FragmentBase extends Fragment {
    protected MainActivity contextActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        contextActivity = (MainActivity)getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreate having already filled contextActivity.
        contextActivity.cerrarMenuLateral();
    }
}
