package com.pelvito.core.modules.natives;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelvito.core.MainActivity;
import com.pelvito.core.MainActivityBase;

/**
 * Fragmento padre para implementar los fragment nativos.
 */
public abstract class NativeFragmentBase extends Fragment {

    /**
     * Tag estandar para el texto del log.
     */
    public static final String TAG_FIRMA_MOBILE_SERVICES = "NativeMainFIMO";

    /**
     * Actividad principal padre.
     */
    protected MainActivityBase contextActivity;


    /**
     * Must run only on a host activity that is a MainActivityBase, or the cast below throws
     * ClassCastException. contextActivity stays null until this method runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Options menu participation is requested before super.onCreate, so it is in place for the
        // first menu pass.
        this.setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        contextActivity = (MainActivityBase) this.getActivity();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Cerramos el drawer
        if (contextActivity.isMainActivity()) {
            ((MainActivity) contextActivity).cerrarMenuLateral();
        }
    }

    /**
     * Obliga a todos los fragments a implementar un método para actualizar su pantalla.
     *
     * @param isFragmentSelected Se lo hemos reemplazado y mostado desde el menú así implementamos algunas cosas.
     */
    public abstract void updateGUI(boolean isFragmentSelected);

}
