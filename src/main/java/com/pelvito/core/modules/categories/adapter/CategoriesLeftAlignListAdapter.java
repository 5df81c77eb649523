/*
 * Builds each row of a category list whose cells use the left-aligned layout, reusing recycled
 * views through a ViewHolder stored as the view's tag. For each position it reads the item from
 * the base class's stateList and shows or hides the title, subtitle and service-count badge. It
 * then loads or clears the image, optionally animates the row, and finally paints the row with
 * colours from paramData. The list, isHotCityHall and withAnimation are set through the base
 * class's updateCategories.
 */
package com.pelvito.core.modules.categories.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pelvito.core.R;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.modules.categories.model.item.CategoriesItemList;

import java.util.ArrayList;

public class CategoriesLeftAlignListAdapter extends CategoriesListAdapterBase
{
    /**
     * This layout is both handed to the base constructor and inflated here, so the ids looked up
     * below must be present in it.
     */
    private static final int __LEFT_ALIGN_LAYOUT_RESOURCE__ = R.layout.cell_left_align_category_or_service;
    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        // Recycled rows carry the previous item's state, so each field is set in both branches
        // below.
        ViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(__LEFT_ALIGN_LAYOUT_RESOURCE__, null);
            holder = new ViewHolder();
            // Unlike the centered variant, no contentText container is cached here, so title and
            // subtitle are shown or hidden independently.
            holder.title = convertView.findViewById(R.id.item_cat_serv_title);
            holder.subTitle = convertView.findViewById(R.id.item_cat_serv_subtitle);
            holder.badge = convertView.findViewById(R.id.item_cat_serv_badge);
            holder.badgeText = convertView.findViewById(R.id.item_cat_serv_badge_text);
            holder.badgeCircleImage = convertView.findViewById(R.id.item_cat_serv_badge_circle_image);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        CategoriesItemList currCategorie = stateList.get(position);

        // TITULO
        if (!Helpers.getInstance().isEmptyString(currCategorie.getTitle()) && !currCategorie.getTitle().equals("#"))
        {
            holder.title.setText(currCategorie.getTitle());
            holder.title.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.title.setText("");
            holder.title.setVisibility(View.GONE);
        }
        // SUBTITULO
        if(!Helpers.getInstance().isEmptyString(currCategorie.getSubTitle()))
        {
            holder.subTitle.setText(currCategorie.getSubTitle());
            holder.subTitle.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.subTitle.setText("");
            holder.subTitle.setVisibility(View.GONE);
        }
        // BADGE (OCULTO POR DEFECTO)
        if (currCategorie.getTotalServices() > 0 && !isHotCityHall)
        {
            // The count appears only when it is above zero and isHotCityHall is false. For
            // example, 0 services or a true flag both leave the badge hidden.
            holder.badgeText.setText(String.valueOf(currCategorie.getTotalServices()));
            holder.badge.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.badgeText.setText("");
            // INVISIBLE keeps the badge's space reserved, unlike GONE.
            holder.badge.setVisibility(View.INVISIBLE);
        }
        // IMAGEN
        if (currCategorie.getImage() != null && !"".equals(currCategorie.getImage()))
        {
            // Runs only for a non-null, non-empty image.
            loadImage(convertView, currCategorie);
        }
        else
        {
            clearImage(convertView);
        }

        // ANIMACION
        if (withAnimation)
        {
            // Moving forward (for example, from 7 to 8) uses up_from_bottom. Moving back or
            // staying at the same position uses down_from_top.
            Animation anim = AnimationUtils.loadAnimation(getContext(),
                    (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            convertView.startAnimation(anim);
        }

        // CONFIGURACION DE COLORES
        customGUI(convertView);

        // Stored after the comparison so that the next getView call judges its direction relative
        // to this row.
        lastPosition = position;
        return convertView;
    }

    public CategoriesLeftAlignListAdapter(Context context, ArrayList<CategoriesItemList> categoriesList, ParamData paramData)
    {
        super(context, __LEFT_ALIGN_LAYOUT_RESOURCE__, categoriesList, paramData);
    }

    /**
     * This is skipped entirely when paramData is null. It relies on the tag set in getView and
     * builds a fresh background for each bind.
     */
    private void customGUI(View convertView)
    {
        if (paramData != null)
        {
            ViewCompat.setBackground(convertView, createStateListDrawableCategories());

            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.title.setTextColor(Helpers.getInstance().parserColor(context, paramData.getMppalColorTIT()));
            holder.subTitle.setTextColor(Helpers.getInstance().parserColor(context, paramData.getMppalColorTXT()));
            holder.badgeCircleImage.setImageDrawable(new ColorDrawable(Helpers.getInstance().parserColor(context, paramData.getMppalColorBadge())));
            holder.badgeText.setTextColor(Helpers.getInstance().parserColor(context, paramData.getMppalColorBadgeTXT()));
        }
    }
}
