/*
 * Android UI fragment whose updateGUI override does nothing, whatever the flag passed.
 */
package com.pelvito.core.natives.biid_sdk.fragments;

import com.pelvito.core.modules.natives.NativeFragmentBase;

public class NativeMainFragment extends NativeFragmentBase {


    @Override
    public void updateGUI(boolean updateNavigationBar) {
        // empty
    }

}
