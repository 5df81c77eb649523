/*
 * Abstract base for a main activity: subclasses assign the fragment manager and implement native
 * fragment replacement, and callers can check whether a tagged fragment is shown.
 */
package com.pelvito.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelvito.core.modules.natives.NativeFragmentBase;

public abstract class MainActivityBase extends ActivityBase {
    protected FragmentManager fragmentManager;

    public abstract <T extends NativeFragmentBase> void replaceNativeFragment(Class<T> pClazz, Bundle extras, boolean reopenMainMenu, boolean animated);

    public boolean isFragmentVisible(Class<?> fragmentClazz, String tag) {
        Fragment frgt = fragmentManager.findFragmentByTag(tag);
        // isInstance is false for null, so an unknown tag returns false before isVisible is
        // reached.
        return (fragmentClazz.isInstance(frgt) && frgt.isVisible());
    }
}
