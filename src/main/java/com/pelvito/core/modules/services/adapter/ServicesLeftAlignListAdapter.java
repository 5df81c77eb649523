/*
 * Binds services to left-aligned rows. getView reuses or inflates a cell and caches its views in a
 * ViewHolder tag. It then fills the texts, lock and new-service icons and the image, animates when
 * the base flag is set, and colors the row from the configuration. List, lock state, flag and
 * configuration come from the base adapter, which updateServicios refills.
 */
package com.pelvito.core.modules.services.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pelvito.core.R;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.modules.services.model.item.ServicesItemList;

import java.util.ArrayList;

/**
 * Adapter for services list
 */
public class ServicesLeftAlignListAdapter extends ServicesListAdapterBase {

	/**
	 * Passed to the base constructor and inflated in getView, so both use this cell.
	 */
	private final static int __LEFT_ALIGN_LAYOUT_RESOURCE__ = R.layout.cell_left_align_category_or_service;

	/**
	 * Constructor
	 *
	 * @param context              Contexto
	 * @param servicesItemLists    Lista de servicios
	 * @param paramData            Configuración
	 */
	public ServicesLeftAlignListAdapter(Context context, ArrayList<ServicesItemList> servicesItemLists, ParamData paramData) {
		super(context, __LEFT_ALIGN_LAYOUT_RESOURCE__, servicesItemLists, paramData);
	}

	/**
	 * Aplica color de fondo según estado (seleccionar y pulsar) y los colores de título y subtítulo de la configuración
	 *
	 * @param convertView
	 */

	private void customGUI(View convertView) {
		// Skipped when no configuration is set; a recycled row then keeps its earlier background
		// and text colors.
		if (paramData != null) {

			ViewCompat.setBackground(convertView, createStateListDrawableServices());

			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.title.setTextColor(Helpers.getInstance().parserColor(context, paramData.getMopcColorTIT()));
			holder.subTitle.setTextColor(Helpers.getInstance().parserColor(context, paramData.getMopcColorTXT()));
		}
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(__LEFT_ALIGN_LAYOUT_RESOURCE__, null);
			holder = new ViewHolder();
			holder.title = convertView.findViewById(R.id.item_cat_serv_title);
			holder.subTitle = convertView.findViewById(R.id.item_cat_serv_subtitle);
			holder.imgSecurity = convertView.findViewById(R.id.item_cat_serv_img_security);
			holder.imgNewService = convertView.findViewById(R.id.item_cat_serv_img_new_service);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Position indexes the base adapter's own copy of the services.
		ServicesItemList servicesItem = this.stateList.get(position);

        /* Titulo */
		if (!Helpers.getInstance().isEmptyString(servicesItem.getTitle()) && !servicesItem.getTitle().equals("#")) {
			holder.title.setText(servicesItem.getTitle());
			holder.title.setVisibility(View.VISIBLE);
		} else {
			holder.title.setText("");
			// An empty title or the marker "#" hides the view entirely.
			holder.title.setVisibility(View.GONE);
		}

        /* Subtitulo */
		if (!Helpers.getInstance().isEmptyString(servicesItem.getSubTitle())) {
			holder.subTitle.setText(servicesItem.getSubTitle());
			holder.subTitle.setVisibility(View.VISIBLE);
		} else {
			holder.subTitle.setText("");
			holder.subTitle.setVisibility(View.GONE);
		}

		/** Imagen de seguridad **/
		loadImgSecurity(holder.imgSecurity, servicesItem);
		loadImgNewService(holder.imgNewService, servicesItem);

		/* Imagen */
		if (servicesItem.getImage() != null && !"".equals(servicesItem.getImage())) {
			// A null or "" image goes to clearImage, which cancels any pending Picasso load so a
			// recycled row does not show the former service's picture.
			loadImage(convertView, servicesItem);
		} else {
			clearImage(convertView);
		}

		if (withAnimation) {
			// Compares with the previous call: after position 7, position 8 slides up_from_bottom
			// and position 3 uses down_from_top.
			Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
			convertView.startAnimation(animation);
		}

		customGUI(convertView);

		// Stored after binding, for the next call's direction check.
		lastPosition = position;

		return convertView;
	}
}
