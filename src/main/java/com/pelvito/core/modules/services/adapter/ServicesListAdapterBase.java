package com.pelvito.core.modules.services.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_TipoCandado;
import com.pelvito.core.core.enumerados.WS_TipoSecurity;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersPicasso;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.modules.services.model.item.ServicesItemList;
import com.pelvito.core.natives.biid_sdk.helpers.NativeHelper;

import java.util.ArrayList;

/**
 * Shared base for the service list adapters. Rows, items and the count come from stateList, a
 * private copy, not from the list given to ArrayAdapter.
 */
public class ServicesListAdapterBase extends ArrayAdapter<ServicesItemList> {

  /**
   * Estado de animación
   */
  protected boolean withAnimation;
  /**
   * Context
   */
  protected Context context;
  /**
   * DataConfiguracion
   */
  protected ParamData paramData;
  // Lista de servicios
  ArrayList<ServicesItemList> stateList;
  /**
   * Indica si se muestra el spot especial de caliente ayuntamiento
   */
  boolean isHotCityHall;
  /**
   * Posición anterior
   */
  int lastPosition;
  /**
   * The lock state offered for services that need security: hidden, as in ParamData, until
   * updateServicios sets it.
   */
  private WS_TipoCandado tipoCandado = WS_TipoCandado.TIPO_CANDADO_OCULTO;

  /**
   * Constructor
   *
   * @param context
   * @param layout
   * @param servicesItemLists
   */
  ServicesListAdapterBase(Context context, @LayoutRes int layout, ArrayList<ServicesItemList> servicesItemLists, ParamData paramData) {
    // ArrayAdapter keeps the caller's list, while stateList holds a separate copy. Later updates
    // change only the copy.
    super(context, layout, servicesItemLists);

    this.context = context;
    this.paramData = paramData;


    this.stateList = new ArrayList<>();

    this.stateList.addAll(servicesItemLists);
  }

	/*
   *
	 *      CUSTOM GUI
	 *
	 */

  /**
   * Comprobar que estado del servicio según la seguridad y el contenido
   *
   * @param tipoCandado
   * @param security
   * @return
   */
  private WS_TipoCandado getTypeCandadoSecurity(WS_TipoCandado tipoCandado, WS_TipoSecurity security) {
    switch (security) {

      // A service that needs no security always gets the hidden lock, whatever tipoCandado is.
      case SECURITY_NO_REQUERIDO:
        return WS_TipoCandado.TIPO_CANDADO_OCULTO;

      default:
        // Only when the use_biid_sdk resource is true can an open lock turn closed, if the
        // NativeHelper check for this security level fails. Every other state is returned
        // unchanged.
        if (this.context.getResources().getBoolean(R.bool.use_biid_sdk)) {

          if (tipoCandado == WS_TipoCandado.TIPO_CANDADO_ABIERTO) {

            if (!NativeHelper.getInstance().verificarEstadoUsuarioRequeridoAntesDeVerContenidoServicio(security))
              return WS_TipoCandado.TIPO_CANDADO_CERRRADO;
            else
              return WS_TipoCandado.TIPO_CANDADO_ABIERTO;
          }
        }

        return tipoCandado;
    }
  }

  /**
   * Crear el estado de selección para el servicio
   *
   * @return
   */
  StateListDrawable createStateListDrawableServices() {
    // StateListDrawable uses the first matching entry, so the empty default state must be added
    // last.
    StateListDrawable lstStates = new StateListDrawable();

    // This reads paramData without a check; callers only invoke it when paramData is not null.
    ColorDrawable colorSelected = new ColorDrawable(Helpers.getInstance().parserColor(context, paramData.getMopcColorFondoSel()));
    lstStates.addState(new int[]{android.R.attr.state_pressed}, colorSelected);
    lstStates.addState(new int[]{android.R.attr.state_selected}, colorSelected);
    lstStates.addState(new int[]{}, new ColorDrawable(Helpers.getInstance().parserColor(context, paramData.getMopcColorFondo())));

    return lstStates;
  }

  /**
   * Marcar ese elemento como leido
   *
   * @param posicion
   */
  public void detallesServicioLeido(int posicion) {
    // Setting loaded to 0 removes the new-service icon, which loadImgNewService shows only when
    // loaded is 1. An out-of-range position throws.
    this.stateList.get(posicion).setLoaded(0);

    // Refrescar la lista sin animación. The flag gets its value back once the list has been laid
    // out again: the relayout that notifyDataSetChanged asks for runs before a message posted now.
    final boolean animation = withAnimation;
    withAnimation = false;
    notifyDataSetChanged();
    new Handler(Looper.getMainLooper()).post(() -> withAnimation = animation);
  }

  /**
   * Cargar la imagen con Picasso
   *
   * @param convertView
   * @param servicesItemList
   */
  void loadImage(View convertView, ServicesItemList servicesItemList) {
    ImageView iv = convertView.findViewById(R.id.item_cat_serv_img);
    // The placeholder shows while loading. fit() waits until the view is measured before resizing.
    HelpersPicasso.getInstance().load(servicesItemList.getImage()).fit().centerInside().placeholder(R.drawable.manita_carga).into(iv);
  }

  void clearImage(View convertView) {
    // A recycled row keeps the image, or the pending load, of the service it showed before.
    ImageView iv = convertView.findViewById(R.id.item_cat_serv_img);
    HelpersPicasso.getInstance().cancelRequest(iv);
    iv.setImageDrawable(null);
  }

  /**
   * Imagen de Nuevo Servicio
   *
   * @param imgNewService
   * @param servicesItemList
   */
  void loadImgNewService(ImageView imgNewService, ServicesItemList servicesItemList) {

    /** Visualizar icono de Nuevo servicio **/
    if (servicesItemList.getLoaded() == 1) {
      imgNewService.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.new_service));
      imgNewService.setVisibility(View.VISIBLE);
    }
    else {
      imgNewService.setImageDrawable(null);
      // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift.
      imgNewService.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * icono abierto o cerrado para el caso de que se use el sdk y el servicio requiera cierta/s validacion/es
   *
   * @param imgView
   * @param servicesItemList
   */
  void loadImgSecurity(ImageView imgView, ServicesItemList servicesItemList) {

    // Holders whose layout has no security image get null from findViewById and are skipped.
    if (imgView != null) {
      switch (getTypeCandadoSecurity(tipoCandado, servicesItemList.getEnumSecurity())) {
        case TIPO_CANDADO_ABIERTO:
          imgView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.security_open));
          imgView.setVisibility(View.VISIBLE);
          break;

        case TIPO_CANDADO_CERRRADO:
          imgView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.security_lock));
          imgView.setVisibility(View.VISIBLE);
          break;

        default:
          imgView.setImageDrawable(null);
          // INVISIBLE keeps the icon's space reserved, as for the new-service icon.
          imgView.setVisibility(View.INVISIBLE);
          break;
      }
    }
  }

  /**
   * This replaces the list contents by copying, then stores the configuration, lock state and
   * animation flag used by later getView calls, and refreshes.
   */
  public void updateServicios(ArrayList<ServicesItemList> servicesItemLists, boolean isHotCityHall, WS_TipoCandado tipoCandado, boolean withAnimation, ParamData paramData) {
    this.stateList.clear();
    this.stateList.addAll(servicesItemLists);

    this.paramData = paramData;
    this.isHotCityHall = isHotCityHall;
    this.withAnimation = withAnimation;
    this.tipoCandado = tipoCandado;

    notifyDataSetChanged();
  }

  /**
   * Contador
   *
   * @return Contador
   */
  @Override
  public int getCount() {
    return this.stateList.size();
  }

  @Override
  public ServicesItemList getItem(int position) {
    return this.stateList.get(position);
  }

	/*
   *
	 *
	 *      CLASES
	 *
	 */
  /**
   * Holder view
   */
  protected static class ViewHolder {
    /**
     * contentText is set only by the center-aligned adapter and is null in other holders.
     */
    TextView title;
    TextView subTitle;
    LinearLayout contentText;
    ImageView imgNewService;
    ImageView imgSecurity;
  }
}
