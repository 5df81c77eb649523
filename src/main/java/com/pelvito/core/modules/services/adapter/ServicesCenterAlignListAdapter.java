/*
 * Binds services to centered rows: getView reuses or inflates a cell, keeps its views in a
 * ViewHolder tag, fills title, subtitle, lock and new-service icons and the image, optionally
 * animates the row, then applies configured colors. The list, lock state, animation flag and
 * configuration live in the base adapter, and updateServicios replaces them together. lastPosition
 * carries over between calls and picks the animation direction.
 */
package com.pelvito.core.modules.services.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pelvito.core.R;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.modules.services.model.item.ServicesItemList;

import java.util.ArrayList;

/**
 * Adapter para la lista de servicios con alineamiento al centro
 */
public class ServicesCenterAlignListAdapter extends ServicesListAdapterBase {

	/**
	 * Used both for the base constructor and for inflating in getView, so both refer to the same
	 * cell layout.
	 */
	private final static int __CENTER_ALIGN_LAYOUT_RESOURCE__ = R.layout.cell_center_align_category_or_service;

	/**
	 * Constructor
	 *
	 * @param context
	 * @param servicesItemLists
	 */
	public ServicesCenterAlignListAdapter(Context context, ArrayList<ServicesItemList> servicesItemLists, ParamData paramData) {
		super(context, __CENTER_ALIGN_LAYOUT_RESOURCE__, servicesItemLists, paramData);
	}

	/**
	 * Aplica color de fondo según estado (seleccionar y pulsar) y los colores de título y subtítulo de la configuración
	 *
	 * @param convertView
	 */

	private void customGUI(View convertView) {
		// With no configuration, a recycled row keeps the colors from its previous binding.
		if (paramData != null) {

			ViewCompat.setBackground(convertView, createStateListDrawableServices());

			// Reads the holder from the tag, so this must run after getView has stored it.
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
			convertView = inflater.inflate(__CENTER_ALIGN_LAYOUT_RESOURCE__, null);
			holder = new ViewHolder();
			holder.contentText = convertView.findViewById(R.id.item_cat_serv_content_text);
			holder.title = convertView.findViewById(R.id.item_cat_serv_title);
			holder.subTitle = convertView.findViewById(R.id.item_cat_serv_subtitle);
			holder.imgSecurity = convertView.findViewById(R.id.item_cat_serv_img_security);
			holder.imgNewService = convertView.findViewById(R.id.item_cat_serv_img_new_service);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads from the base adapter's own copy, which updateServicios refills.
		ServicesItemList servicesItem = stateList.get(position);

		/* Titulo */
		if (!Helpers.getInstance().isEmptyString(servicesItem.getTitle()) && !servicesItem.getTitle().equals("#")) {
			holder.title.setText(servicesItem.getTitle());
			holder.title.setVisibility(View.VISIBLE);
		} else {
			// Both an empty title and the marker "#" end here; GONE removes the view from layout,
			// which the container check below relies on.
			holder.title.setText("");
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

		
		/*Si ambos textos son invisibles oculto contenedor del texto*/
		if(holder.title.getVisibility() == View.GONE && holder.subTitle.getVisibility() == View.GONE) {
			// Reached only when both texts were set GONE above, e.g. title "#" with an empty
			// subtitle.
			holder.contentText.setVisibility(View.GONE);
		} else{
			holder.contentText.setVisibility(View.VISIBLE);
		}

		/** Imagen de seguridad **/
		loadImgSecurity(holder.imgSecurity, servicesItem);
		loadImgNewService(holder.imgNewService, servicesItem);

		/* Imagen */
		if (servicesItem.getImage() != null && !"".equals(servicesItem.getImage())) {
			// Until the image arrives, Picasso shows a placeholder. A null or "" image goes to
			// clearImage, which cancels any pending load so a recycled row does not keep the
			// previous service's picture.
			loadImage(convertView, servicesItem);
		} else {
			clearImage(convertView);
		}

		if (withAnimation) {
			// Direction comes from the previous call: with lastPosition 4, position 5 uses
			// up_from_bottom and position 2 uses down_from_top. The first row drawn, at 0,
			// compares with the field's initial 0 and gets down_from_top.
			Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
			convertView.startAnimation(animation);
		}

		customGUI(convertView);

		// Saved after binding so the next call can compare against it.
		lastPosition = position;

		return convertView;
	}
}
