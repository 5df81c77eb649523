package com.pelvito.core.custom;

import com.pelvito.core.core.enumerados.MODO_INSTALACION;
import com.pelvito.core.core.enumerados.TypeGuiIdentification;

/**
 * Build-time switches. Being static final constants, their values are compiled into the classes
 * that read them, so changing one needs a full rebuild.
 */
public class Customization {

    // Establece si la app tendrá el idioma por defecto (true), independientemente de la configuración del móvil
    public static final boolean __FORCE_LANGUAGE__ = false;

    // Idioma por defecto
    public static final String __IDIOMA_POR_DEFECTO__ = "es";

    // Establece si se quiere visualizar el botón de busqueda de servicios
    public static final boolean __VISUALIZAR_BOTON_BUSQUEDA_SERVICIOS__ = false;

    // Establece si se quiere visualizar la imagen del nuevo servicio
    public static final boolean __VISUALIZAR_IMAGEN_NUEVO_SERVICIO__ = false;

    // Tipo de la interfaz gráfica para identificación nativa
    public static final TypeGuiIdentification __TYPE_GUI_IDENTIFICATION__ =
                      TypeGuiIdentification.WITH_TEXT_WITH_SAVE_CREDENTIALS;

    // Establece el modo de instalación: automático, vía municipio (StartActivity) o vía código (StartWithCodeActivity)
    public static final MODO_INSTALACION __MODO_INSTALACION__ = MODO_INSTALACION.__MODO_INSTALACION_VIA_MUNICIPIO__;

}
