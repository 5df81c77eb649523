/*
 * Fills a RecyclerView navigation drawer from a DrawerData array, styles each row with ParamData
 * colors, and shows a count badge for alert rows and cart rows. actualizarInfoItemsMenu supplies
 * the context, items and config, and setIdItemMenuSelected chooses the highlighted menu id; both
 * trigger a full rebind. Binding and clicks share the selected field, which holds the one row view
 * drawn as selected. A click moves the highlight only when MainActivity.itemClickLeftMenu accepts
 * the position. Text and background colors come from state lists, so the highlight follows the
 * view's selected state.
 */
package com.pelvito.core.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvito.core.MainActivity;
import com.pelvito.core.R;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersPicasso;
import com.pelvito.core.core.helpers.HelpersPreferences;
import com.pelvito.core.model.data.DrawerData;
import com.pelvito.core.model.data.ParamData;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    /**
     * Sentinel for "nothing highlighted": no row matches it unless some DrawerData has menu id -1.
     */
    public static final int __NO_ID_ITEM_SELECTED__ = -1;

    private Context context;
    /**
     * Null until actualizarInfoItemsMenu runs; getItemCount then reports 0, so no row is bound.
     */
    private DrawerData[] listDrawer = null;
    private ParamData paramDataConfig = null;
    private int idItemMenuSelected = __NO_ID_ITEM_SELECTED__;
    /**
     * Row view currently marked selected, shared across all binds so that highlighting a new row
     * can clear the previous one.
     */
    private View selected = null;

    /**
     * Builds the row text colors: the selected text color for the activated, pressed, selected and
     * checked states, and the normal text color otherwise. Needs paramDataConfig to be non-null,
     * which customGUI checks before calling it.
     */
    private ColorStateList createStateListColorText() {

        //
        // activated
        // pressed
        // selected
        // checked
        //

        int[][] states = new int[][] {
                new int[] { android.R.attr.state_activated},
                new int[] { android.R.attr.state_pressed},
                new int[] { android.R.attr.state_selected},
                new int[] { android.R.attr.state_checked},
                new int[] { }  // default
        };

        // ColorStateList returns the color of the first state set that matches, so the empty set
        // must stay last. Example: a pressed row matches the second set and gets the selected
        // color, while an idle row matches only the empty set and gets the normal color.
        int[] colors = new int[] {
                Helpers.getInstance().parserColor(context, paramDataConfig.getMenuColorTXTSel()),
                Helpers.getInstance().parserColor(context, paramDataConfig.getMenuColorTXTSel()),
                Helpers.getInstance().parserColor(context, paramDataConfig.getMenuColorTXTSel()),
                Helpers.getInstance().parserColor(context, paramDataConfig.getMenuColorTXTSel()),
                Helpers.getInstance().parserColor(context, paramDataConfig.getMenuColorTXT())
        };

        return new ColorStateList(states, colors);
    }

    private StateListDrawable createStateListDrawableItemsMenu() {

        //
        // activated
        // pressed
        // selected
        // checked
        //

        StateListDrawable stateListDrawable = new StateListDrawable();
        // One ColorDrawable is shared by all four states. With no default entry, a row in none of
        // these states draws no background.
        ColorDrawable colorDrawable = new ColorDrawable(Helpers.getInstance().parserColor(context, paramDataConfig.getMenuColorFondoSel()));

        stateListDrawable.addState(new int[] { android.R.attr.state_activated }, colorDrawable);
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, colorDrawable);
        stateListDrawable.addState(new int[] { android.R.attr.state_selected }, colorDrawable);
        stateListDrawable.addState(new int[] { android.R.attr.state_checked }, colorDrawable);

        return stateListDrawable;
    }

    /**
     * Applied on every bind, with new state lists each time. When paramDataConfig is null the row
     * keeps the colors from its layout.
     */
    private void customGUI(NavigationDrawerAdapter.ViewHolder viewHolder) {

        if(paramDataConfig != null) {
            ViewCompat.setBackground(viewHolder.itemView, createStateListDrawableItemsMenu());
            viewHolder.textView.setTextColor(createStateListColorText());

            viewHolder.imgTotal.setImageDrawable(new ColorDrawable(Helpers.getInstance().parserColor(context, paramDataConfig.getMenuColorBadge())));
            viewHolder.newsTotal.setTextColor(Helpers.getInstance().parserColor(context, paramDataConfig.getMenuColorBadgeTXT()));

            // The separator is hidden with GONE, so it takes no space when isMenuConLinea is
            // false.
            viewHolder.separatorLine.setVisibility(paramDataConfig.isMenuConLinea() ? View.VISIBLE : View.GONE);
            viewHolder.separatorLine.setBackgroundColor(Helpers.getInstance().parserColor(context, paramDataConfig.getMenuColorLinea()));
        }
    }

    //            ---------------------
    //            ITEMS MENU - CATORÍAS
    //            ---------------------

    public void actualizarInfoItemsMenu(Context context, DrawerData[] listDrawer, ParamData paramDataConfig) {
        // Rows read context and paramDataConfig during binding, so this must run before the drawer
        // is shown.
        this.context            = context;
        this.listDrawer         = listDrawer;
        this.paramDataConfig    = paramDataConfig;

        this.notifyDataSetChanged();
    }

    public void setIdItemMenuSelected(int idItemMenuSelected) {
        this.idItemMenuSelected = idItemMenuSelected;
        // A full rebind lets onBindViewHolder re-check every row against the new id.
        this.notifyDataSetChanged();
    }

    @Override
    @NonNull
    public NavigationDrawerAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item_row, parent, false);
        view.setTag(this);

        return new NavigationDrawerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        boolean hiddenTotal = true;

        holder.itemView.setTag(position);

        // The matching row becomes the only selected view, and the previous selected view is
        // cleared first.
        if(idItemMenuSelected == listDrawer[position].getIdMenu()) {
            //
            // La primera vez selected=null, idItemMenuSelected=__NO_ID_ITEM_SELECTED__
            // ~
            if(selected != null)
                selected.setSelected(false);

            selected = holder.itemView;
            selected.setSelected(true);
            idItemMenuSelected = listDrawer[position].getIdMenu();
        }
        else {
            // Recycled views can still carry the selected flag from an earlier row, so every
            // non-matching row is reset here.
            holder.itemView.setSelected(false);
        }

        switch(listDrawer[position].getTypeItemMenu()) {

            case TIPO_ITEM_MENU_CATEGORIAS :

                // The total is queried but the badge is always hidden for categories
                HelpersDataBase.getInstance().getTotalNewServices(-1, paramDataConfig.getIdMun());

                holder.imgTotal.setVisibility(View.INVISIBLE);
                holder.newsTotal.setText("");

                break;
            case TIPO_ITEM_MENU_ALERTAS:

                hiddenTotal                      = true;

                // The badge shows the stored notification count only when it is above zero. For
                // example, 3 shows "3" with the badge visible, while 0 hides the badge and clears
                // its text.
                int totalNotifications           = HelpersPreferences.getInstance().retrieveNotifications(context);

                if(totalNotifications > 0) {
                    hiddenTotal = false;
                    holder.newsTotal.setText(String.valueOf(totalNotifications));
                }

                if(hiddenTotal) {
                    holder.imgTotal.setVisibility(View.INVISIBLE);
                    holder.newsTotal.setText("");
                }
                else {
                    holder.imgTotal.setVisibility(View.VISIBLE);
                }
                break;
            default  :
                hiddenTotal                      = true;
                int totalNumCarrito              = 0;

                // Outside the category and alert types, only rows whose URL contains
                // "wanna_carrito" can show a badge, using the stored cart count under the same
                // rule as above zero.
                if(listDrawer[position].getUrl().contains("wanna_carrito")) {
                    totalNumCarrito = HelpersPreferences.getInstance().retrieveNumCarrito(context);

                    if(totalNumCarrito > 0) {
                        hiddenTotal = false;
                        holder.newsTotal.setText(String.valueOf(totalNumCarrito));
                    }
                }

                if(hiddenTotal) {
                    holder.imgTotal.setVisibility(View.INVISIBLE);
                    holder.newsTotal.setText("");
                }
                else {
                    holder.imgTotal.setVisibility(View.VISIBLE);
                }
                break;
        }

        holder.textView.setText(listDrawer[position].getTitle());

        // Picasso fits the icon to the ImageView bounds while keeping its aspect ratio.
        if(listDrawer[position].getIcon() != null)
            HelpersPicasso.getInstance().load(listDrawer[position].getIcon()).fit().centerInside().into(holder.imageView);

        customGUI(holder);

        // A new listener is installed on each bind. The click's context must be a MainActivity for
        // the cast. The highlight moves only when itemClickLeftMenu returns true; otherwise the
        // current selection stays.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View v, int position, boolean isLongClick) {

                if( ((MainActivity)v.getContext()).itemClickLeftMenu(position) ) {
                    idItemMenuSelected = listDrawer[position].getIdMenu();
                    if(selected != null)
                        selected.setSelected(false);

                    v.setSelected(true);
                    selected = v;
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return listDrawer != null ? listDrawer.length : 0;
    }

    /**
     * Caches the row's child views and forwards clicks and long clicks to clickListener with the
     * holder's binding adapter position.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView textView, newsTotal;
        private ImageView imageView, imgTotal;
        private View separatorLine;
        private ItemClickListener clickListener;

        ViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.rowText);
            imageView = itemView.findViewById(R.id.rowIcon);
            imgTotal                = itemView.findViewById(R.id.rowNew);
            newsTotal               = itemView.findViewById(R.id.rowNewTotal);
            separatorLine           = itemView.findViewById(R.id.separator_line_item_left_menu);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getBindingAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getBindingAdapterPosition(),true);
            // Returning true consumes the long press, so a plain click does not also fire for the
            // same touch.
            return true;
        }

        void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }
    }

    /**
     * Callback set on each holder by onBindViewHolder. Long and short clicks reach the same
     * method, told apart by isLongClick.
     */
    private interface ItemClickListener {
        void onClick(View view, int position, boolean isLongClick);
    }
}
