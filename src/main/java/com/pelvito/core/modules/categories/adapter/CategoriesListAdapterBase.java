/*
 * Holds what the two alignment adapters share: the item list, paramData, the animation and badge
 * flags, and the last position built. getCount and getItem answer from stateList. updateCategories
 * swaps that list's contents and the flags, then calls notifyDataSetChanged so the subclasses'
 * getView runs again. Helpers build the pressed and selected background and load or clear a row's
 * image through HelpersPicasso.
 */
package com.pelvito.core.modules.categories.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvito.core.R;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersPicasso;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.modules.categories.model.item.CategoriesItemList;

import java.util.ArrayList;

/**
 * Shared state and helpers for both alignment adapters. Rows and items are read from stateList,
 * not from the ArrayAdapter's own list.
 */
public class CategoriesListAdapterBase extends ArrayAdapter<CategoriesItemList>
{
    protected Context context;
    /**
     * This field is package-private so the subclasses in this package read it directly.
     */
    ArrayList<CategoriesItemList> stateList;
    protected ParamData paramData;
    /**
     * It starts at 0, so the first row built (position 0) is not greater and uses the
     * down_from_top animation.
     */
    int lastPosition;
    /**
     * This is false until updateCategories sets it.
     */
    boolean isHotCityHall;
    protected boolean withAnimation;

    protected static class ViewHolder
    {
        TextView title;
        TextView subTitle;
        LinearLayout contentText;
        RelativeLayout badge;
        TextView badgeText;
        ImageView badgeCircleImage;
    }

    /**
     * StateListDrawable uses the first state set that matches, so the empty set goes last as the
     * fallback. Pressed and selected share one colour. It requires paramData to be non-null, which
     * both callers check first.
     */
    StateListDrawable createStateListDrawableCategories()
    {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int [] {android.R.attr.state_pressed}, new ColorDrawable(Helpers.getInstance().parserColor(context, paramData.getMppalColorFondoSel())));
        drawable.addState(new int [] {android.R.attr.state_selected}, new ColorDrawable(Helpers.getInstance().parserColor(context, paramData.getMppalColorFondoSel())));
        drawable.addState(new int [] {}, new ColorDrawable(Helpers.getInstance().parserColor(context, paramData.getMppalColorFondo())));

        return drawable;
    }

    void loadImage(View currentView, CategoriesItemList currentCategorie)
    {
        // fit sizes the image to the ImageView's bounds, centerInside keeps the whole image inside
        // them, and the placeholder shows until the load finishes.
        HelpersPicasso.getInstance().load(currentCategorie.getImage())
                .fit()
                .centerInside()
                .placeholder(R.drawable.manita_carga)
                .into((ImageView) currentView.findViewById(R.id.item_cat_serv_img));
    }

    void clearImage(View currentView)
    {
        // A recycled row keeps the image, or the pending load, of the item it showed before.
        ImageView image = currentView.findViewById(R.id.item_cat_serv_img);
        // Cancelling stops an earlier pending load from filling this row after it has been reused.
        HelpersPicasso.getInstance().cancelRequest(image);
        image.setImageDrawable(null);
    }

    CategoriesListAdapterBase(Context context, int layFile, ArrayList<CategoriesItemList> list, ParamData paramData)
    {
        super(context, layFile, list);
        this.context = context;
        this.paramData = paramData;
        // A separate copy is made, so changing the caller's list later does not change the rows.
        this.stateList = new ArrayList<>();
        this.stateList.addAll(list);
    }

    public void updateCategories(ArrayList<CategoriesItemList> categoriesList, boolean isHotCityHall, boolean withAnimation, ParamData paramData)
    {
        // The same list object is refilled, not replaced. lastPosition is not reset.
        this.stateList.clear();
        this.stateList.addAll(categoriesList);
        this.paramData = paramData;
        this.isHotCityHall = isHotCityHall;
        this.withAnimation = withAnimation;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return stateList.size();
    }

    @Override
    public CategoriesItemList getItem(int position)
    {
        return stateList.get(position);
    }

    public void setWithAnimation(boolean withAnimation)
    {
        // No notifyDataSetChanged is called here, so the change applies only when getView next
        // runs.
        this.withAnimation = withAnimation;
    }
}
