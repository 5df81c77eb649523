package com.pelvito.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvito.core.R;
import com.pelvito.core.model.data.ProvinceData;

/**
 * Shows provinces from an array. The superclass gets no items, so the count and the row text come
 * only from provincesData.
 */
public class SpinnerProvincesAdapter extends ArrayAdapter<String> {

    private static class ViewHolder {
        TextView provinceSelectedTextView;
    }

    private Context                     context;
    private ProvinceData[]              provincesData;
    private int 						backgroundColor;
    private int 						textColor;

    public SpinnerProvincesAdapter(Context context, ProvinceData[] objects, int backgroundColor, int textColor) {
        // Only the layout id is passed; no item list.
        super(context, R.layout.change_cityhall);

        this.context            = context;
        this.provincesData     = objects;
        this.backgroundColor    = backgroundColor;
        this.textColor          = textColor;
    }

    /**
     * The tag must already hold a ViewHolder, so call this after setTag.
     */
    private void customGUI(View convertView) {
        convertView.setBackgroundColor(backgroundColor);

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.provinceSelectedTextView.setTextColor(textColor);

    }

    /**
     * Drop-down rows use their own layout and do not get the colors from customGUI.
     */
    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

        ViewHolder viewHolder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_item_province_selected, parent, false);

            // Creamos el ViewHulder
            viewHolder = new ViewHolder();
            viewHolder.provinceSelectedTextView = convertView.findViewById(R.id.province_selected);

            // guardo el holder en el tag para recuperarlo mas tarde
            convertView.setTag(viewHolder);

        } else {
            // recuperamos el ViewHolder fomr el tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Seteamos los datos del ProvinceData en el view
        viewHolder.provinceSelectedTextView.setText(provincesData[position].getName());

        return convertView;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.change_cityhall, parent, false);

            // Creamos el ViewHulder
            viewHolder = new ViewHolder();
            viewHolder.provinceSelectedTextView = convertView.findViewById(R.id.title_province_or_cityhall);

            // guardo el holder en el tag para recuperarlo mas tarde
            convertView.setTag(viewHolder);

        } else {
            // recuperamos el ViewHolder fomr el tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Seteamos los datos del ProvinceData en el view
        viewHolder.provinceSelectedTextView.setText(provincesData[position].getName());
        // Runs after the tag is set. Colors are applied on every call, so reused views pick up
        // colors from updateProvincesData.
        customGUI(convertView);

        return convertView;
    }

    public void updateProvincesData(ProvinceData[] objects, int backgroundColor, int textColor) {
        // The array and both colors are replaced together before the redraw.
        this.provincesData     = objects;
        this.backgroundColor    = backgroundColor;
        this.textColor          = textColor;

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array throws here. An empty one gives zero rows.
        return provincesData.length;
    }
}
