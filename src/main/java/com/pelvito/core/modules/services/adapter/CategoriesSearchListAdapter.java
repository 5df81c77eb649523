package com.pelvito.core.modules.services.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.pelvito.core.R;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersPicasso;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.modules.categories.model.item.CategoriesItemList;

import java.util.ArrayList;

/**
 * Rows and the count come from the private categories list, not from ArrayAdapter's own storage,
 * so items must be supplied through updateCategorires.
 */
public class CategoriesSearchListAdapter extends ArrayAdapter<CategoriesItemList> {

    // Context
    private Context context;

    // Configuración
    private ParamData paramDataConfig;

    // Categorías
    private ArrayList<CategoriesItemList> categories;

    /**
     * Contructor
     */
    public CategoriesSearchListAdapter(@NonNull Context context, int textViewResourceId, ParamData paramDataConfig) {
        // The base adapter gets no list, so its internal storage stays empty; getView inflates
        // its row itself and does not use the resource id given here.
        super(context, textViewResourceId);

        this.context = context;

        this.paramDataConfig = paramDataConfig;

        categories = new ArrayList<>();
    }

    /**
     * Crear lista de estados de la celda para el color del texto
     *
     * @return lista con los colores de los estados de la celda
     */
    private ColorStateList createStateListColorText() {

        /*
         * Construir las distintos estados que puede tener la celda
         * - Activado
         * - Pulsado
         * - Seleccionado
         * - Chequeado
         * - Por defecto
         */
        int[][] states = {
                {android.R.attr.state_activated},
                {android.R.attr.state_pressed},
                {android.R.attr.state_selected},
                {android.R.attr.state_checked},
                new int[]{}
        };

        // Definir los colores para cada estado
        int[] colors = new int[]{
                Helpers.getInstance().parserColor(context, this.paramDataConfig.getMenuColorTXTSel()),
                Helpers.getInstance().parserColor(context, this.paramDataConfig.getMenuColorTXTSel()),
                Helpers.getInstance().parserColor(context, this.paramDataConfig.getMenuColorTXTSel()),
                Helpers.getInstance().parserColor(context, this.paramDataConfig.getMenuColorTXTSel()),
                Helpers.getInstance().parserColor(context, this.paramDataConfig.getMenuColorTXT())
        };

        // ColorStateList takes the first entry whose states match, so any of activated, pressed,
        // selected or checked gives the selected text colour. The empty state matches everything
        // and must stay last.
        return new ColorStateList(states, colors);
    }

    /**
     * Crear lis de estados de la celda del menu derecho
     *
     * @return lista con los colores de los estados del item de la celda del menu derecho
     */
    private StateListDrawable createStateListDrawableRightMenu() {

        // Lista de estados del fondo
        StateListDrawable states = new StateListDrawable();

        // Color del fondo del estado seleccionado, es el mismo para todos
        ColorDrawable colorSelected =
                new ColorDrawable(Helpers.getInstance().parserColor(context, this.paramDataConfig.getMenuColorFondoSel()));

        /*
         * Construir los distintos estados que puede tener la celda
         * - Activado
         * - Pulsado
         * - Seleccionado
         * - Chequeado
         */
        states.addState(new int[]{android.R.attr.state_activated}, colorSelected);
        // There is no empty-state entry, so a row in none of these states draws no background.
        states.addState(new int[]{android.R.attr.state_pressed}, colorSelected);
        states.addState(new int[]{android.R.attr.state_selected}, colorSelected);
        states.addState(new int[]{android.R.attr.state_checked}, colorSelected);

        return states;
    }

    /**
     * Aplicar configuración visual
     *
     * @param convertView vista
     */
    private void customGUI(View convertView) {

        // With no configuration, a recycled row keeps the background and colours from its last
        // styling.
        if (this.paramDataConfig != null) {

            ViewCompat.setBackground(convertView, createStateListDrawableRightMenu());

            // The tag must already hold the ViewHolder, so this may only run after getView has
            // attached it.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.title.setTextColor(createStateListColorText());

            holder.SeparatorLine.setVisibility(this.paramDataConfig.isMenuConLinea() ? View.VISIBLE : View.GONE);
            // The line colour is applied even when the line is hidden, so it is correct if a later
            // configuration shows it.
            holder.SeparatorLine.setBackgroundColor(Helpers.getInstance().parserColor(context, this.paramDataConfig.getMenuColorLinea()));
        }
    }

    /**
     * Cargar imagen de la categoría
     *
     * @param convertView vista
     */
    private void loadImage(View convertView, CategoriesItemList categoriesItemList, int position) {

        // Obtener el elemento de la imagen
        ImageView iv = convertView.findViewById(R.id.imageView3);
        // A recycled row may still wait for the former item's image, which would land over this one.
        HelpersPicasso.getInstance().cancelRequest(iv);

        // Si es el item de "Ir a todas"
        if (position == 0) {

            // Cargar imagen local
            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_categoriastodas));
            // Si hay imagen
        } else if (!Helpers.getInstance().isEmptyString(categoriesItemList.getImage())) {

            // Cargar imagen con Picasso
            HelpersPicasso.getInstance().load(categoriesItemList.getImage()).fit().centerInside().into(iv);
            // No hay imagen
        } else {

            // Cargar imagen local
            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.manita_carga));
        }
    }

    /**
     * Obtener la vista del elemento de la lista
     *
     * @param position    posición del elemento
     * @param convertView vista
     * @param parent      padre
     * @return vista del elemento
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        ViewHolder holder;

        // No establecida
        if (convertView == null) {

            // Obtener el elemento visual
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent without attaching keeps the row's layout params;
            // ListView adds the row itself.
            convertView = inflater.inflate(R.layout.right_drawer_categories_row, parent, false);

            // Crear nuevo
            holder = new ViewHolder();

            // Título
            holder.title = convertView.findViewById(R.id.menurow_counter);

            // Separador
            holder.SeparatorLine = convertView.findViewById(R.id.separator_line_item_right_menu);

            // Guardar en el Tag de la vista
            convertView.setTag(holder);
            // Ya establecida
        } else {

            // Usar el objeto como estaba
            holder = (ViewHolder) convertView.getTag();
        }

        // Obtener el elemento
        CategoriesItemList categoriesItemList = this.categories.get(position);

        // Asignar valores a la vista
        // Título
        holder.title.setText(categoriesItemList.getTitle().equals("#") ? "" : categoriesItemList.getTitle());
        // The item goes on the title view's tag because the row's own tag holds the ViewHolder.
        holder.title.setTag(categoriesItemList);

        // Cargar imagen de la categoría
        loadImage(convertView, categoriesItemList, position);

        // Aplicar configuración visual
        customGUI(convertView);

        return convertView;
    }

    /**
     * Devolver la cantidad de elementos
     *
     * @return cantidad de elementos
     */
    @Override
    public int getCount() { return this.categories.size(); }

    @Override
    public CategoriesItemList getItem(int position) { return this.categories.get(position); }

    /**
     * Actualizar la lista de categorías
     *
     * @param categories lista nueva de categorías
     * @param paramData configuración nueva
     */
    public void updateCategorires(ArrayList<CategoriesItemList> categories, ParamData paramData) {

        // The caller's list is copied, so later changes to it show only after another update. A
        // null list throws here, before the configuration is replaced.
        this.categories.clear();
        this.categories.addAll(categories);

        // A null configuration makes customGUI skip all styling from now on.
        this.paramDataConfig = paramData;

        // Listeners are notified only after both the list and the configuration are in place, so
        // rebuilt rows use both.
        notifyDataSetChanged();
    }

    /*
     *
     *
     *      CLASES
     *
     *
     */
    /**
     * Vista de la celda
     */
    private class ViewHolder {

        TextView title;

        View SeparatorLine;
    }
}
